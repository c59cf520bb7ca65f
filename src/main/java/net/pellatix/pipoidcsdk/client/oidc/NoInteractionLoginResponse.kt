/*
 * Models the result of a login attempt made without user interaction: either an authorization
 * code, or a failure carrying an OidcErrorCode, a description and an optional exception. The
 * nested failure subtypes each pass a fixed code up to Failure.
 */
package net.pellatix.pipoidcsdk.client.oidc

internal sealed interface NoInteractionLoginResponse {
    data class Success(val code: String) : NoInteractionLoginResponse

    sealed class Failure(
        val error: OidcErrorCode,
        open val errorDescription: String,
        open val exception: Exception?,
    ) : NoInteractionLoginResponse {
        data class UnknownException(
            val message: String,
            override val exception: Exception? = null,
        ) : Failure(OidcErrorCode.UNKNOWN_ERROR, message, exception)

        data class NetworkFailure(
            override val exception: Exception,
        ) : Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        /**
         * Maps to LOGIN_REQUIRED and never carries an exception.
         */
        data class NoSessionException(
            override val errorDescription: String,
        ) : Failure(OidcErrorCode.LOGIN_REQUIRED, errorDescription, null)
    }
}
