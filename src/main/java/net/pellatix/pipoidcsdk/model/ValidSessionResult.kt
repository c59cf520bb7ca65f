/*
 * Models a session check's outcome as a closed set of cases: a success carrying the access token,
 * userinfo token and userinfo, or a failure whose subtype fixes its error code. NetworkFailure and
 * UnknownException still carry tokens and userinfo, so callers can keep using them.
 */
package net.pellatix.pipoidcsdk.model

import java.util.Date

import net.pellatix.pipoidcsdk.client.oidc.OidcErrorCode

sealed interface ValidSessionResult {
    data class Success(
        val accessToken: String,
        val userinfoToken: String,
        val userinfo: Userinfo,
    ) : ValidSessionResult

    /**
     * Subtypes pass the error code, message and exception up through this constructor; those
     * overriding message or exception expose their own values.
     */
    sealed class Failure(
        val errorCode: OidcErrorCode,
        open val message: String?,
        open val exception: Exception?,
    ) : ValidSessionResult {
        /**
         * The message embeds backoffUntil through Date.toString, and exception is always null.
         */
        data class RateLimitExceeded(
            val backoffUntil: Date,
        ) : Failure(
            errorCode = OidcErrorCode.RATE_LIMIT_EXCEEDED,
            message = "Failed token call due to rateLimitExceeded. wait until $backoffUntil and try again.}",
            exception = null,
        )

        data class NetworkFailure(
            val accessToken: String,
            val userinfoToken: String,
            val userinfo: Userinfo,
            override val exception: Exception?,
        ) : Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        data class UnknownException(
            val accessToken: String,
            val userinfoToken: String,
            val userinfo: Userinfo,
            override val message: String?,
            override val exception: Exception?,
        ) : Failure(OidcErrorCode.UNKNOWN_ERROR, message, exception)

        /**
         * Plain class, not a data class, so instances compare by identity.
         */
        class NotLoggedIn : Failure(
            errorCode = OidcErrorCode.NOT_LOGGED_IN,
            message = "no valid accessToken found",
            exception = null,
        )
    }
}
