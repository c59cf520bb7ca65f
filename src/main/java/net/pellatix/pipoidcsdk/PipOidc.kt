package net.pellatix.pipoidcsdk

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.pellatix.pipoidcsdk.client.oidc.CodeExchangeResponse
import net.pellatix.pipoidcsdk.client.oidc.OidcRestClient
import net.pellatix.pipoidcsdk.model.CallbackUri
import net.pellatix.pipoidcsdk.model.LoginResult
import net.pellatix.pipoidcsdk.service.MissingWebViewPackageException

/**
 * Entry point of the PIP OIDC SDK.
 */
object PipOidc {
    /**
     * Set only by init. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var parameters: PipParameters
        private set

    internal lateinit var restClient: OidcRestClient
        private set

    /**
     * Outlives the login screen, so a code exchange started there still reports its result.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts as null and holds only the latest result, so a new login replaces the previous one.
     */
    private val _loginResult = MutableStateFlow<LoginResult?>(null)

    /**
     * The result of the last login, for the SDK's caller.
     */
    val loginResult: StateFlow<LoginResult?> = _loginResult.asStateFlow()

    fun init(block: PipParameters.() -> Unit, context: Context) {
        val pipParameters = PipParameters().apply(block)
        // The app's own versionName is passed to the rest client.
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        restClient = OidcRestClient(pipParameters.baseUrl, pipParameters.clientId, appVersion)
        // Assigned last, so if building the rest client throws, parameters keeps its previous
        // value.
        parameters = pipParameters
    }

    fun onCustomTabLoginResult(result: LoginResult) {
        _loginResult.value = result
    }

    /**
     * The login page in a WebView, for when no custom tab can open. Its redirect to the callback URI
     * ends the login as the custom tab's does, then onDone runs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun buildLoginWebView(activity: ComponentActivity, loginUrl: URL, codeVerifier: String, onDone: () -> Unit): WebView {
        // Without an installed WebView provider, this fails with the SDK's exception before any
        // WebView is constructed.
        if (WebView.getCurrentWebViewPackage() == null) throw MissingWebViewPackageException(null)
        val webView = try {
            WebView(activity)
        } catch (e: RuntimeException) {
            throw MissingWebViewPackageException(e)
        }
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Only URLs starting with the callback URI are intercepted, and every other URL
                // loads in the WebView.
                if (!request.url.toString().startsWith(CallbackUri(parameters.clientId).toString())) return false
                // Runs on the activity's main-thread scope, so it is canceled with the activity.
                // The exchange runs on IO, and onDone runs only after the result is published.
                activity.lifecycleScope.launch {
                    onCustomTabLoginResult(withContext(Dispatchers.IO) { loginResultOf(request.url, codeVerifier) })
                    onDone()
                }
                // Returning true keeps the WebView from loading the callback URI itself.
                return true
            }
        }
        webView.loadUrl(loginUrl.toString())
        return webView
    }

    /**
     * Reads the redirect to the callback URI: its code is exchanged for tokens; an access_denied
     * error means the user canceled.
     */
    internal fun loginResultOf(redirect: Uri, codeVerifier: String?): LoginResult {
        val code = redirect.getQueryParameter("code")
        val error = redirect.getQueryParameter("error")
        return when {
            // access_denied counts as a cancel even when a code is also present.
            error == "access_denied" -> LoginResult.Failure.LoginCanceled()
            // The message uses error_description first, then the bare error, then a fixed text. A
            // missing verifier fails the same way as a missing code.
            code == null || codeVerifier == null -> LoginResult.Failure.UnknownException(
                "Login failed: ${redirect.getQueryParameter("error_description") ?: error ?: "no code in the redirect"}", null
            )
            else -> when (val response = restClient.exchangeCodeForTokens(code, codeVerifier, CallbackUri(parameters.clientId).toString())) {
                is CodeExchangeResponse.Success -> LoginResult.Success(
                    response.accessToken, response.refreshToken, response.userinfoToken, response.idToken
                )
                is CodeExchangeResponse.Failure -> LoginResult.Failure.UnknownException(response.message, response.exception)
            }
        }
    }
}
