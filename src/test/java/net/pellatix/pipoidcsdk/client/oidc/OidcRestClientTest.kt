/*
 * Exercises OidcRestClient against a MockWebServer mounted at /oidc/: the non-interactive
 * authorize request, code exchange, logout, session check, token refresh and device login. Each
 * case queues a response with answer or redirect, makes the call, and where it matters reads back
 * the recorded request to check the query, headers or form sent. Results come back as sealed
 * response types, and the tests pin how HTTP statuses and OAuth error codes map to their
 * subclasses. The server keeps recorded requests in order, so some cases call request() only to
 * remove one before a later check reads the next.
 */
package net.pellatix.pipoidcsdk.client.oidc

import java.util.concurrent.TimeUnit
import net.pellatix.pipoidcsdk.PipParameters
import net.pellatix.pipoidcsdk.model.CallbackUri
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OidcRestClientTest {
    private val server = MockWebServer().apply { start() }
    /**
     * The third argument is the one sent as app-version on authorize.
     */
    private val client = OidcRestClient(server.url("/oidc/").toString(), "client-1", "19.36.0")
    private val callbackUri = CallbackUri("client-1")
    private val tokens = """{"access_token":"a","refresh_token":"r","userinfo_token":"u","id_token":"i"}"""

    @After
    fun stop() = server.shutdown()

    private fun answer(code: Int, body: String = "") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun request(): RecordedRequest = server.takeRequest(1, TimeUnit.SECONDS)!!

    /**
     * Passes the code challenge, extra query parameters, extra headers, callback, login type and
     * session id; each one shows up in the authorize request checked below.
     */
    private fun login() = client.nonInteractiveLogin(
        "challenge", hashMapOf("prompt_hint" to "x"), hashMapOf("X-Trace" to "t"), callbackUri, PipParameters.SdkLoginType.APP_TO_APP, "session-1"
    )

    /**
     * Queues a 302 whose Location is the callback with the given query; the client reads its
     * result from that query.
     */
    private fun redirect(query: String) =
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "$callbackUri?$query"))

    @Test
    fun nonInteractiveLoginReadsTheRedirect() {
        redirect("code=abc&state=s")
        assertEquals(NoInteractionLoginResponse.Success("abc"), login())
        val sent = request()
        val url = sent.requestUrl
        assertEquals("/oidc/authorize", url.encodedPath())
        assertEquals("client-1", url.queryParameter("client_id"))
        assertEquals("challenge", url.queryParameter("code_challenge"))
        assertEquals(callbackUri.toString(), url.queryParameter("redirect_uri"))
        assertEquals("APP_TO_APP", url.queryParameter("sdk_login_type"))
        assertEquals("session-1", url.queryParameter("app_to_app_session_id"))
        assertEquals("x", url.queryParameter("prompt_hint"))
        // The sdkVersion parameter comes from the client itself and not from the constructor.
        assertEquals("6.8.0", url.queryParameter("sdkVersion"))
        assertEquals("19.36.0", url.queryParameter("app-version"))
        assertEquals("t", sent.getHeader("X-Trace"))

        // login_required maps to NoSessionException with the decoded description, so "no+session"
        // becomes "no session"; another error code gives UnknownException with its description.
        redirect("error=login_required&error_description=no+session")
        assertEquals(NoInteractionLoginResponse.Failure.NoSessionException("no session"), login())
        redirect("error=temporarily_unavailable&error_description=later")
        assertEquals(NoInteractionLoginResponse.Failure.UnknownException("later"), login())
        // A 500 with no redirect gives UnknownException. Once the server is shut down, the call
        // cannot connect and is expected to return NetworkFailure, not throw.
        answer(500)
        assertTrue(login() is NoInteractionLoginResponse.Failure.UnknownException)
        server.shutdown()
        assertTrue(login() is NoInteractionLoginResponse.Failure.NetworkFailure)
    }

    @Test
    fun codeExchangeLogoutAndSessionCheck() {
        answer(200, tokens)
        assertEquals(CodeExchangeResponse.Success("a", "r", "u", "i"), client.exchangeCodeForTokens("code-1", "verifier-1", callbackUri.toString()))
        val form = request().body.readUtf8()
        assertTrue(form, form.contains("code=code-1") && form.contains("code_verifier=verifier-1") && form.contains("grant_type=authorization_code"))
        // For code exchange, a 400 with an OAuth error body gives UnknownException; request() then
        // removes that request, so the next read gets the logout call.
        answer(400, """{"error":"invalid_grant","error_description":"used"}""")
        assertTrue(client.exchangeCodeForTokens("code-1", "verifier-1", callbackUri.toString()) is CodeExchangeResponse.Failure.UnknownException)
        request()

        answer(200)
        assertTrue(client.logout("token-1") is LogoutResponse.Success)
        // logout sends the token as a Bearer Authorization header.
        assertEquals("Bearer token-1", request().getHeader("Authorization"))
        answer(500)
        assertTrue(client.logout("token-1") is LogoutResponse.Failure.UnknownException)
        request()

        // Every id goes as a repeated session_id parameter, and the client returns the list the
        // server answers with, here only "s1".
        answer(200, """["s1"]""")
        assertEquals(listOf("s1"), client.checkSessions(listOf("s1", "s2")))
        assertEquals(listOf("s1", "s2"), request().requestUrl.queryParameterValues("session_id"))
        answer(503)
        // On a 503, the client returns every id it asked about, unchanged.
        assertEquals(listOf("s1", "s2"), client.checkSessions(listOf("s1", "s2")))
    }

    @Test
    fun refreshMapsEachOAuthError() {
        answer(200, tokens)
        // A refresh success holds three tokens, so the id_token in the four-field body is not part
        // of it.
        assertEquals(RefreshResponse.Success("a", "r", "u"), client.refreshTokens("r0"))
        assertTrue(request().body.readUtf8().contains("grant_type=refresh_token"))
        // Each mapped error code picks its own failure class, and server_error gives
        // UnknownException; the code is the assertion message, so a failure says which case broke.
        val errors = mapOf(
            "invalid_grant" to RefreshResponse.Failure.InvalidGrantException::class,
            "invalid_client" to RefreshResponse.Failure.InvalidClientException::class,
            "unauthorized_client" to RefreshResponse.Failure.UnauthorizedClientException::class,
            "invalid_request" to RefreshResponse.Failure.InvalidRequestException::class,
            "server_error" to RefreshResponse.Failure.UnknownException::class,
        )
        errors.forEach { (error, type) ->
            answer(400, """{"error":"$error","error_description":"d"}""")
            assertEquals(error, type, client.refreshTokens("r0")::class)
        }
        // A 400 whose body is not an error object also gives UnknownException.
        answer(400, "[]")
        assertTrue(client.refreshTokens("r0") is RefreshResponse.Failure.UnknownException)
    }

    @Test
    fun deviceLoginStartsAndPolls() {
        answer(200, """{"device_code":"d","user_code":"U","verification_uri":"https://v","verification_uri_complete":"https://v?c=U","expires_in":600,"interval":5}""")
        assertEquals(StartDeviceLoginResponse.Success("d", "U", "https://v", "https://v?c=U", 600, 5), client.startDeviceLogin())
        answer(401, """{"error":"invalid_client","error_description":"unknown"}""")
        // A 401 invalid_client on device start gives InvalidClientId, which carries the client id
        // from the constructor.
        assertEquals("client-1", (client.startDeviceLogin() as StartDeviceLoginResponse.Failure.InvalidClientId).clientId)

        // authorization_pending and slow_down come back as continue states, while access_denied,
        // expired_token and unknown codes come back as failures; a 200 with tokens is a success
        // with all four.
        fun poll(error: String): DevicePollResponse {
            answer(400, """{"error":"$error","error_description":"d"}""")
            return client.pollDeviceLogin("d")
        }
        assertEquals(DevicePollResponse.DeviceContinue.AuthorizationPending, poll("authorization_pending"))
        assertEquals(DevicePollResponse.DeviceContinue.SlowDown, poll("slow_down"))
        assertTrue(poll("access_denied") is DevicePollResponse.Failure.AccessDenied)
        assertTrue(poll("expired_token") is DevicePollResponse.Failure.ExpiredToken)
        assertTrue(poll("other") is DevicePollResponse.Failure.UnknownException)
        answer(200, tokens)
        assertEquals(DevicePollResponse.Success("a", "r", "u", "i"), client.pollDeviceLogin("d"))
    }
}
