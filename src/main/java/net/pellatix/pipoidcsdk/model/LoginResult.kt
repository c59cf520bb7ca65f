/*
 * Models an interactive login as either four tokens or a Failure carrying an OidcErrorCode, a
 * message and an optional exception. ChromeTabViewModel treats LoginCanceled apart from every
 * other result.
 */
package net.pellatix.pipoidcsdk.model

import net.pellatix.pipoidcsdk.client.oidc.OidcErrorCode

/**
 * The outcome of an interactive login.
 */
sealed interface LoginResult {
    /**
     * Holds the four tokens a login yields; all of them are non-null.
     */
    data class Success(
        val accessToken: String,
        val refreshToken: String,
        val userinfoToken: String,
        val idToken: String,
    ) : LoginResult

    /**
     * Unlike RefreshResponse, exception has no default, so each subclass states it.
     */
    sealed class Failure(val errorCode: OidcErrorCode, val message: String, open val exception: Exception?) : LoginResult {

        /**
         * Catch-all case; the caller chooses the message and may pass a null exception.
         */
        class UnknownException(message: String, exception: Exception?) :
            Failure(OidcErrorCode.UNKNOWN_ERROR, message, exception)

        /**
         * Carries no exception; ChromeTabViewModel shows it as LOGIN_CANCELED instead of
         * forwarding it to PipOidc.
         */
        class LoginCanceled : Failure(OidcErrorCode.LOGIN_CANCELED, "Login canceled by the user", null)

        /**
         * Requires the exception that showed neither display path works, such as a
         * MissingWebViewPackageException.
         */
        class NoCustomTabOrWebViewException(override val exception: Exception) :
            Failure(OidcErrorCode.NO_WEB_VIEW_INSTALLED, "Neither a custom tab nor a WebView can show the login", exception)
    }
}
