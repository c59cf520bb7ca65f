package net.pellatix.pipoidcsdk.client.oidc

import com.squareup.moshi.JsonClass

/**
 * Outcome of a logout call; Success has no fields, so an empty body is enough.
 */
sealed interface LogoutResponse {
    /**
     * Response for a successfully executed logout.
     */
    @JsonClass(generateAdapter = true)
    class Success: LogoutResponse

    /**
     * Logout failure; errorCode and message are set by each subclass, and only the network case
     * always carries an exception.
     */
    sealed class Failure(val errorCode: OidcErrorCode, val message: String, open val exception: Exception? = null): LogoutResponse {

        /**
         * Network failure exception, which most likely failed because of timeout or network connectivity.
         */
        class NetworkFailure(override val exception: Exception): Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        /**
         * Unknown failure.
         */
        class UnknownException(message: String, exception: Exception? = null): Failure(OidcErrorCode.UNKNOWN_ERROR,
            message, exception)
    }
}
