/*
 * Backs the login screen's state: launchCustomTabs either publishes a Custom Tabs intent aimed at
 * the login URL or reports that no Custom Tabs browser exists, and handleDeepLink turns the
 * redirect URI into a LoginResult. The activity observes state and acts on each value.
 * handleDeepLink reads the code verifier from the SavedStateHandle, so the activity's extras must
 * carry it under CODE_VERIFIER_KEY before a redirect arrives. Result handling runs on
 * PipOidc.scope, and a non-cancel result is passed to PipOidc.onCustomTabLoginResult before
 * LOGIN_COMPLETE is published.
 */
package net.pellatix.pipoidcsdk.chrometabs

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.net.URL
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.pellatix.pipoidcsdk.PipOidc
import net.pellatix.pipoidcsdk.model.LoginResult

/**
 * Steps of the login screen; ChromeTabViewModel sets every one of them, and IDLE is only its
 * starting value.
 */
enum class ChromeTabLoginState {
    IDLE,
    CHROME_TABS_READY,
    CHROME_TABS_INIT_ERROR,
    DEEPLINK_HANDLING,
    LOGIN_COMPLETE,
    LOGIN_CANCELED,
}

/**
 * Only CHROME_TABS_READY carries a real launchIntent; every other state keeps the empty default
 * Intent.
 */
data class ChromeTabViewState(
    val state: ChromeTabLoginState,
    val launchIntent: Intent = Intent(),
)

/**
 * Drives PipLoginActivity. Its SavedStateHandle holds the activity's extras, the code verifier among
 * them.
 */
internal class ChromeTabViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Each update replaces the whole ChromeTabViewState, so observers always get a state together
     * with its own intent.
     */
    private val _state = MutableStateFlow(ChromeTabViewState(ChromeTabLoginState.IDLE))
    val state: StateFlow<ChromeTabViewState> = _state.asStateFlow()

    /**
     * colorRes is a colour resource, resolved against the given context to tint the Custom Tab
     * toolbar.
     */
    fun launchCustomTabs(context: Context, loginUrl: URL, @ColorRes colorRes: Int) {
        // A null package means no installed browser offers Custom Tabs, so no intent is built and
        // the activity is told through CHROME_TABS_INIT_ERROR instead.
        if (CustomTabsClient.getPackageName(context, null) == null) {
            _state.value = ChromeTabViewState(ChromeTabLoginState.CHROME_TABS_INIT_ERROR)
            return
        }
        // Set as the default colour scheme, so this toolbar colour applies unless a
        // scheme-specific one is also set.
        val colors = CustomTabColorSchemeParams.Builder().setToolbarColor(ContextCompat.getColor(context, colorRes)).build()
        // Takes the plain Intent out of CustomTabsIntent so the activity can start it itself; the
        // URL goes through its string form to become the intent's data Uri.
        val launchIntent = CustomTabsIntent.Builder().setDefaultColorSchemeParams(colors).build().intent
            .setData(Uri.parse(loginUrl.toString()))
        _state.value = ChromeTabViewState(ChromeTabLoginState.CHROME_TABS_READY, launchIntent)
    }

    fun handleDeepLink(uri: Uri) {
        // Published synchronously, before the coroutine starts, so the screen shows work in
        // progress at once.
        _state.value = ChromeTabViewState(ChromeTabLoginState.DEEPLINK_HANDLING)
        // Read on the calling thread; if the extra is missing this is null and is passed on to
        // loginResultOf as it is.
        val codeVerifier = savedStateHandle.get<String>(CODE_VERIFIER_KEY)
        // Launched in PipOidc.scope rather than viewModelScope, so the work's lifetime follows
        // that scope and not this view model's.
        PipOidc.scope.launch {
            val result = PipOidc.loginResultOf(uri, codeVerifier)
            // A cancel is kept local: PipOidc is not told, and the activity only sees
            // LOGIN_CANCELED.
            if (result is LoginResult.Failure.LoginCanceled) {
                _state.value = ChromeTabViewState(ChromeTabLoginState.LOGIN_CANCELED)
            } else {
                // Reported before LOGIN_COMPLETE is set, so when the activity reacts to
                // completion, PipOidc already holds the result.
                PipOidc.onCustomTabLoginResult(result)
                _state.value = ChromeTabViewState(ChromeTabLoginState.LOGIN_COMPLETE)
            }
        }
    }

    private companion object {
        /**
         * Must match the name of the extra the login activity is started with, since the
         * SavedStateHandle is filled from those extras.
         */
        const val CODE_VERIFIER_KEY = "codeVerifier"
    }
}
