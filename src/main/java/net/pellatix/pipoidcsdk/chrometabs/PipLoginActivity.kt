/*
 * Runs a browser-based login from the URL, code verifier and appearance stored in its starting
 * intent, which createIntent builds. It asks the view model to prepare a custom tab and reacts in
 * Compose to each state the view model publishes. When the tab is ready it launches it, and if the
 * tab cannot start it shows a WebView login instead. The redirect deep link comes back through
 * onNewIntent and goes to the view model. Results go to PipOidc.onCustomTabLoginResult, and
 * mCustomTabsOpened lets onResume tell a return from the tab apart from the activity's first
 * resume.
 */
package net.pellatix.pipoidcsdk.chrometabs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import java.net.URL
import net.pellatix.pipoidcsdk.PipOidc
import net.pellatix.pipoidcsdk.R
import net.pellatix.pipoidcsdk.model.LoginResult
import net.pellatix.pipoidcsdk.service.MissingWebViewPackageException
import net.pellatix.pipoidcsdk.ui.Appearance

/**
 * This class manages the custom tab (Chrome Tabs) and the WebView shown when this custom tab
 * fails to open.
 */
internal class PipLoginActivity : AppCompatActivity() {
    private val viewModel by viewModels<ChromeTabViewModel>()
    /**
     * Set just before the tab is launched and cleared in onResume, so the close-and-report path
     * runs once per launch.
     */
    private var mCustomTabsOpened = false

    @Suppress("DEPRECATION", "deprecation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 33 added a typed getSerializableExtra, while older versions need the deprecated
        // untyped overload and a cast, which is why onCreate suppresses deprecation warnings.
        val loginUrl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(loginUrlKey, URL::class.java)
        } else {
            intent.getSerializableExtra(loginUrlKey) as URL?
        }
        // A missing URL or verifier is reported as a failure before any UI is set, so the caller
        // still receives a result.
        if (loginUrl == null) {
            PipOidc.onCustomTabLoginResult(LoginResult.Failure.UnknownException("Login URL is null when creating activity that manages the custom tab", null))
            finish()
            return
        }

        val codeVerifier = intent.getStringExtra(codeVerifierKey)
        if (codeVerifier == null) {
            PipOidc.onCustomTabLoginResult(LoginResult.Failure.UnknownException("CodeVerifier is null when creating activity that manages the custom tab", null))
            finish()
            return
        }

        supportActionBar?.hide()

        val appearance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(appearanceKey, Appearance::class.java)
        } else {
            intent.getSerializableExtra(appearanceKey) as Appearance
        } ?: Appearance.DEFAULT

        // The chosen color resource is passed both to the custom tab launch and to the WebView
        // fallback, so the two match.
        val loginBackgroundColor = if (appearance == Appearance.DARK) R.color.darkModeLoginBg else R.color.lightModeLoginBg

        // This block runs again whenever the view model state changes, and states not matched
        // below show nothing.
        setContent {
            val chromeTabState by viewModel.state.collectAsState()
            when {
                chromeTabState.state == ChromeTabLoginState.CHROME_TABS_READY -> {
                    // Right after this, onResume will be called because starting a new activity pauses ours.
                    // That will manage the possible scenario that the user cancelled the login.
                    mCustomTabsOpened = true
                    startActivity(chromeTabState.launchIntent)
                }
                chromeTabState.state == ChromeTabLoginState.LOGIN_COMPLETE -> finish()
                chromeTabState.state == ChromeTabLoginState.LOGIN_CANCELED -> {
                    PipOidc.onCustomTabLoginResult(LoginResult.Failure.LoginCanceled())
                    finish()
                }
                chromeTabState.state == ChromeTabLoginState.CHROME_TABS_INIT_ERROR -> {
                    // With no WebView package installed, neither a custom tab nor a WebView can
                    // show the login, so only that failure is reported before closing. The
                    // trailing lambda closes the activity when the WebView login ends.
                    val webView = try {
                        PipOidc.buildLoginWebView(this@PipLoginActivity, loginUrl, codeVerifier) { finish() }
                    } catch (e: MissingWebViewPackageException) {
                        PipOidc.onCustomTabLoginResult(LoginResult.Failure.NoCustomTabOrWebViewException(e))
                        finish()
                        return@setContent
                    }
                    (webView.parent as? ViewGroup)?.removeView(webView) // Avoid [java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.]

                    WebViewFallbackLogin(this@PipLoginActivity, webView, appearance, loginBackgroundColor)
                }
            }
        }

        // The result of preparing the tab arrives only through viewModel.state, which the
        // composition above handles.
        viewModel.launchCustomTabs(this.applicationContext, loginUrl, loginBackgroundColor)
    }

    override fun onResume() {
        super.onResume()
        // For example, launching the tab pauses this activity, and when the user closes the tab
        // the flag is still true here.
        if (mCustomTabsOpened) {
            setContent {
                val chromeTabState by viewModel.state.collectAsState()
                // If the deeplink isn't being processed or already processed, it means the user closed
                // the custom tab abruptly. We must treat this as a cancelled login so the receiving code
                // can act accordingly.
                if (!loginIsFinished(chromeTabState)) {
                    PipOidc.onCustomTabLoginResult(LoginResult.Failure.LoginCanceled())
                }
            }
            // The flag is cleared and the activity finishes whatever the state, so a completed
            // login also ends here.
            mCustomTabsOpened = false
            finish()
        }
    }

    /**
     * The login redirect returns to this running activity as a new intent, and an intent without
     * data is ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val responseUri = intent.data
        if (responseUri != null) {
            viewModel.handleDeepLink(responseUri)
        }
    }

    /**
     * DEEPLINK_HANDLING counts as finished, so a login still being completed is not reported as
     * canceled.
     */
    private fun loginIsFinished(chromeTabState: ChromeTabViewState): Boolean {
        return chromeTabState.state == ChromeTabLoginState.DEEPLINK_HANDLING || chromeTabState.state == ChromeTabLoginState.LOGIN_COMPLETE
    }

    companion object {
        private const val appearanceKey = "appearance"
        private const val codeVerifierKey = "codeVerifier"
        private const val loginUrlKey = "loginUrl"

        /**
         * Builds the only intent shape onCreate accepts: the URL and Appearance go in as
         * Serializable extras, read back under the same keys.
         */
        fun createIntent(
            context: Context,
            appearance: Appearance,
            loginUrl: URL,
            codeVerifier: String
        ): Intent {
            val intent = Intent(context, PipLoginActivity::class.java)
            intent.putExtra(appearanceKey, appearance)
            intent.putExtra(loginUrlKey, loginUrl)
            intent.putExtra(codeVerifierKey, codeVerifier)
            return intent
        }
    }
}
