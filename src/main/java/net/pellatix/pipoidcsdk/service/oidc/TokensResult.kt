/*
 * Describes the outcome of a token request. A success holds an access token and a userinfo token.
 * A failure holds an error code, a message and an optional exception. The network and unknown
 * failures also carry an access token and a userinfo token next to the error.
 */
package net.pellatix.pipoidcsdk.service.oidc

import java.util.Date

import net.pellatix.pipoidcsdk.client.oidc.OidcErrorCode

sealed interface TokensResult {
    data class Success(
        val accessToken: String,
        val userinfoToken: String
    ) : TokensResult

    sealed class Failure(
        val errorCode: OidcErrorCode,
        val message: String,
        open val exception: Exception?,
    ) : TokensResult {


        /**
         * This is a plain class, not a data class, so two instances are not equal to each other.
         * It has no exception and reports NOT_LOGGED_IN.
         */
        class NoValidTokens : Failure(
            exception = null,
            message = "No valid tokens present. Login required.",
            errorCode = OidcErrorCode.NOT_LOGGED_IN
        )

        /**
         * The message includes backoffUntil, formatted by Date.toString.
         */
        data class RateLimitExceeded(val backoffUntil: Date) : Failure(
            exception = null,
            message = "Failed token call due to rateLimitExceeded. wait until $backoffUntil and try again.}",
            errorCode = OidcErrorCode.RATE_LIMIT_EXCEEDED
        )

        /**
         * exception overrides the open property as non-null and is also passed up to Failure.
         */
        class NetworkFailure(
            val accessToken: String,
            val userinfoToken: String,
            override val exception: Exception,
        ) : Failure(
            exception = exception,
            message = "Network connection failure",
            errorCode = OidcErrorCode.NO_NETWORK
        )

        /**
         * message and exception are plain parameters passed on to Failure and are not properties
         * of this class. They are read through Failure's members.
         */
        class UnknownException(
            val accessToken: String,
            val userinfoToken: String,
            message: String,
            exception: Exception?,
        ) : Failure(
            exception = exception,
            message = message,
            errorCode = OidcErrorCode.UNKNOWN_ERROR
        )
    }
}
