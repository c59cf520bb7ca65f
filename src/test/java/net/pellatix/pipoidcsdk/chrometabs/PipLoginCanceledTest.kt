package net.pellatix.pipoidcsdk.chrometabs

import android.os.Looper
import java.net.URL
import java.time.Duration
import net.pellatix.pipoidcsdk.PipOidc
import net.pellatix.pipoidcsdk.model.LoginResult
import net.pellatix.pipoidcsdk.ui.Appearance
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Leaving the custom tab without a redirect: the screen reports it from a recomposition. Compose keeps
 * the first test's frame clock for the whole JVM, so this class runs in a JVM of its own (app/pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PipLoginCanceledTest {

    @Test
    fun leavingTheCustomTabCancelsTheLogin() {
        val context = RuntimeEnvironment.getApplication()
        PipOidc.init({
            clientId = "storyreplica-android"
            // No request reaches this address, because the login ends before any code exchange.
            baseUrl = "http://127.0.0.1:9/"
        }, context)
        installCustomTabsBrowser(context)
        val settle = { repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } }

        val intent = PipLoginActivity.createIntent(context, Appearance.LIGHT, URL("http://127.0.0.1:9/authorize"), "verifier-1")
        val screen = Robolectric.buildActivity(PipLoginActivity::class.java, intent).setup()
        settle()
        // The custom tab was launched.
        assertTrue(shadowOf(screen.get()).nextStartedActivity != null)
        // Stopping and resuming with no new intent is leaving the tab without a redirect.
        screen.pause().stop()
        settle()
        screen.restart().start().resume()
        settle()
        // The cancel is reported from a recomposition, so each lifecycle step is followed by
        // settling the looper.
        assertTrue(PipOidc.loginResult.value is LoginResult.Failure.LoginCanceled)
        assertTrue(screen.get().isFinishing)
    }
}
