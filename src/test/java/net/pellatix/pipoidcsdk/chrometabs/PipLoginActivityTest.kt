/*
 * Drives PipLoginActivity through Robolectric, with a MockWebServer standing in for the token
 * endpoint. initSdk points PipOidc at the server and seeds loginResult with a "none yet" failure,
 * and awaitResult polls until that marker is replaced, so each test reads only the result its own
 * flow made. The custom tab tests install the fake browser and act out the browser's return by
 * delivering the callback URI as a new intent. The WebView test calls the WebView client's URL
 * override with the redirect instead. Missing extras, or neither custom tab nor WebView, are
 * expected to fail the login and finish the screen.
 */
package net.pellatix.pipoidcsdk.chrometabs

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.net.URL
import java.time.Duration
import java.util.concurrent.TimeUnit
import net.pellatix.pipoidcsdk.PipOidc
import net.pellatix.pipoidcsdk.model.CallbackUri
import net.pellatix.pipoidcsdk.model.LoginResult
import net.pellatix.pipoidcsdk.ui.Appearance
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWebView

/**
 * The login screen as its caller starts it, with the browser's part played by the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PipLoginActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer().apply { start() }
    private val loginUrl = URL(server.url("/authorize?client_id=storyreplica-android").toString())
    private val callback = CallbackUri("storyreplica-android").toString()
    private val tokens = """{"access_token":"a","refresh_token":"r","userinfo_token":"u","id_token":"i"}"""

    @Before
    fun initSdk() {
        PipOidc.init({
            clientId = "storyreplica-android"
            baseUrl = server.url("/").toString()
        }, context)
        // PipOidc holds the result for the whole process, so seeding a known failure lets
        // awaitResult tell a fresh result from one left by an earlier test.
        PipOidc.onCustomTabLoginResult(LoginResult.Failure.UnknownException("none yet", null))
        // By default there is no WebView package, so only the test that sets one takes the WebView
        // path.
        ShadowWebView.setCurrentWebViewPackage(null)
    }

    @After
    fun stop() = server.shutdown()


    /**
     * Five idles of 20 ms each move the main looper's clock on 100 ms in all, which runs delayed
     * posts as well as queued ones.
     */
    private fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    private fun start(intent: Intent = PipLoginActivity.createIntent(context, Appearance.DARK, loginUrl, "verifier-1")) =
        Robolectric.buildActivity(PipLoginActivity::class.java, intent).setup().also { settle() }

    private fun awaitResult(): LoginResult {
        val deadline = System.currentTimeMillis() + 10_000
        // Waits while the marker message is still there, for up to ten seconds, and fails the test
        // past the deadline.
        while ((PipOidc.loginResult.value as? LoginResult.Failure)?.message == "none yet") {
            assertTrue("no login result", System.currentTimeMillis() < deadline)
            settle()
        }
        return PipOidc.loginResult.value!!
    }

    /** The browser comes back with the redirect to the callback URI. */
    private fun ActivityController<PipLoginActivity>.redirect(query: String) {
        // Pausing and stopping first matches the tab covering the screen; the new intent then
        // arrives before the screen comes back to the front.
        pause().stop()
        newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$callback?$query")))
        restart().start().resume()
        settle()
    }

    @Test
    fun customTabLoginExchangesTheRedirectCodeForTokens() {
        installCustomTabsBrowser(context)
        val controller = start()
        // The started activity carries the login URL and the custom tabs session extra, which
        // shows the tab was opened through the fake browser's service.
        val tab = shadowOf(controller.get()).nextStartedActivity
        assertEquals(loginUrl.toString(), tab.dataString)
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))

        server.enqueue(MockResponse().setBody(tokens))
        controller.redirect("code=abc")
        assertEquals(LoginResult.Success("a", "r", "u", "i"), awaitResult())
        val form = server.takeRequest(1, TimeUnit.SECONDS)!!.body.readUtf8()
        // The token form must carry the code from the redirect, the verifier from the intent, and
        // the URL-encoded callback as redirect_uri.
        assertTrue(form, form.contains("code=abc") && form.contains("code_verifier=verifier-1") && form.contains("redirect_uri=" + Uri.encode(callback)))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun errorRedirectAndFailedExchangeFail() {
        installCustomTabsBrowser(context)
        start().redirect("error=server_error&error_description=broken")
        assertTrue((awaitResult() as LoginResult.Failure.UnknownException).message.contains("broken"))

        // Calling initSdk again seeds the marker anew, so the second flow's result is not mistaken
        // for the first.
        initSdk()
        server.enqueue(MockResponse().setResponseCode(400))
        start().redirect("code=abc")
        assertTrue(awaitResult() is LoginResult.Failure.UnknownException)

    }

    @Test
    fun missingExtrasCloseTheScreen() {
        // An intent with only loginUrl fails with a message naming CodeVerifier, and one with only
        // codeVerifier fails naming the Login URL; either way the screen finishes.
        val noVerifier = start(Intent(context, PipLoginActivity::class.java).putExtra("loginUrl", loginUrl))
        assertTrue((awaitResult() as LoginResult.Failure.UnknownException).message.contains("CodeVerifier"))
        assertTrue(noVerifier.get().isFinishing)

        initSdk()
        val noUrl = start(Intent(context, PipLoginActivity::class.java).putExtra("codeVerifier", "verifier-1"))
        assertTrue((awaitResult() as LoginResult.Failure.UnknownException).message.contains("Login URL"))
        assertTrue(noUrl.get().isFinishing)
    }

    /**
     * Walks the view tree depth-first and collects every WebView, so single() checks that exactly
     * one was added.
     */
    private fun View.webViews(): List<WebView> = when (this) {
        is WebView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).webViews() }
        else -> emptyList()
    }

    @Test
    fun withoutCustomTabTheWebViewLogsIn() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.webview" })
        val controller = start()
        val webView = controller.get().window.decorView.webViews().single()
        assertEquals(loginUrl.toString(), shadowOf(webView).lastLoadedUrl)

        server.enqueue(MockResponse().setBody(tokens))
        // A main-frame redirect to the callback with code=web. The client must claim it by
        // returning true, and the test expects the code to be exchanged for the queued tokens.
        val redirect = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("$callback?code=web")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        assertEquals(LoginResult.Success("a", "r", "u", "i"), awaitResult())
        settle()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun withNeitherCustomTabNorWebViewTheLoginFails() {
        // With no custom tab browser installed and no WebView package, the result is
        // NoCustomTabOrWebViewException.
        val controller = start()
        assertTrue(awaitResult() is LoginResult.Failure.NoCustomTabOrWebViewException)
        assertTrue(controller.get().isFinishing)
    }
}
