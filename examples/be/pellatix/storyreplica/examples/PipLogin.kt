/*
 * Runs a PIP login without a browser: PipOidc is pointed at the server at standin.url, and
 * PipLoginActivity is started with a login URL carrying a PKCE challenge and the matching
 * verifier. The test then acts as the custom tab, fetching the address the screen started and
 * delivering the redirect's Location to the screen as a new intent, and resumes the screen. It
 * waits for PipOidc.loginResult and, only on success, calls the publisher's authenticate endpoint
 * through DPGAuthenticateProvider.
 */
package be.pellatix.storyreplica.examples

import android.content.Intent
import android.net.Uri
import android.util.Base64
import be.pellatix.storyreplica.R
import com.velrotor.areader.auth.DPGAuthenticateProvider
import com.velrotor.reader.base.authenticate.AuthenticateApi
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import net.pellatix.pipoidcsdk.PipOidc
import net.pellatix.pipoidcsdk.chrometabs.PipLoginActivity
import net.pellatix.pipoidcsdk.chrometabs.installCustomTabsBrowser
import net.pellatix.pipoidcsdk.model.CallbackUri
import net.pellatix.pipoidcsdk.model.LoginResult
import net.pellatix.pipoidcsdk.ui.Appearance
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Logs in through PipLoginActivity against the sign-in stand-in (stubs/signin), doing the browser's
 * part of the custom tab: it follows the login URL and hands the redirect back to the screen. Then
 * the app authenticates with the publisher's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PipLogin {
    /**
     * Defaults to a local port when the standin.url property is unset; it must end in "/" because
     * paths such as "oidc/" are appended directly.
     */
    private val standIn = System.getProperty("standin.url", "http://127.0.0.1:8099/")

    @Test
    fun login() {
        val app = RuntimeEnvironment.getApplication()
        val clientId = app.getString(R.string.pip_client_id)
        // Must run before the screen starts, because parameters and restClient are lateinit and
        // loginResultOf reads both.
        PipOidc.init({
            this.clientId = clientId
            baseUrl = "${standIn}oidc/"
        }, app)

        installCustomTabsBrowser(app)

        val verifier = "verifier-${System.nanoTime()}"
        // S256 challenge: the SHA-256 digest of the verifier's bytes in URL-safe Base64, with no
        // padding and no line breaks.
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        val loginUrl = URL(
            "${standIn}oidc/authorize?client_id=$clientId&response_type=code&code_challenge=$challenge" +
                "&code_challenge_method=S256&redirect_uri=${Uri.encode(CallbackUri(clientId).toString())}"
        )
        val screen = Robolectric.buildActivity(PipLoginActivity::class.java, PipLoginActivity.createIntent(app, Appearance.DEFAULT, loginUrl, verifier)).setup()
        settle()
        // The intent the screen started for the custom tab; its data string is the address fetched
        // below.
        val tab = shadowOf(screen.get()).nextStartedActivity
        println("Custom tab opens: ${tab.dataString}")

        // the browser's part: the login page redirects to the callback URI, which opens the screen again
        screen.pause().stop()
        settle()
        try {
            val page = URL(tab.dataString).openConnection() as HttpURLConnection
            // Redirects are not followed, so the Location header (the callback URI) can be read
            // and handed to the screen.
            page.instanceFollowRedirects = false
            val status = page.responseCode
            val redirect = page.getHeaderField("Location")
            println("Browser gets HTTP $status, sent to: $redirect")
            screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
        } catch (e: IOException) {
            println("Browser can't load the login page (${e.message}): the user closes the tab")
        }
        // Resumes the screen in the lifecycle order that follows stop, as when the browser hands
        // control back.
        screen.restart().start().resume()
        settle()

        val result = awaitValue("login result") { PipOidc.loginResult.value }
        println("LoginResult: " + when (result) {
            is LoginResult.Success -> result.toString()
            is LoginResult.Failure -> "${result.javaClass.simpleName} (${result.errorCode.errorCode}): ${result.message}"
        })

        if (result is LoginResult.Success) {
            val api = AuthenticateApi.create("${standIn}publisher/")
            val answer = DPGAuthenticateProvider().authenticate(api, "storynieuws", null, null, "device-1", null, null, null).blockingGet()
            println("Publisher's authenticate.php: $answer")
        }
    }
}
