package net.pellatix.pipoidcsdk.client.oidc

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Result of one device flow poll: keep polling, tokens received, or a terminal failure.
 */
sealed interface DevicePollResponse {
    /**
     * Results that are not final; the caller keeps polling, changing only the interval on
     * SlowDown.
     */
    sealed interface DeviceContinue : DevicePollResponse {
        /**
         * User has not yet responded to the user code challenge, continue polling the device flow endpoint.
         */
        object AuthorizationPending : DeviceContinue

        /**
         * The client is polling too fast, increase the interval used for polling the device flow endpoint.
         */
        object SlowDown : DeviceContinue
    }

    /**
     * Tokens received once the user approved the challenge; polling stops here.
     */
    @JsonClass(generateAdapter = true)
    data class Success(
        @Json(name = "access_token") val accessToken: String,
        @Json(name = "refresh_token") val refreshToken: String,
        @Json(name = "userinfo_token") val userinfoToken: String,
        @Json(name = "id_token") val idToken: String,
    ): DevicePollResponse

    /**
     * Ends polling; errorCode and message are fixed by each subclass, and only the network and
     * unknown cases carry an exception.
     */
    sealed class Failure(val errorCode: OidcErrorCode, val message: String, open val exception: Exception? = null): DevicePollResponse {

        /**
         * The user denied the challenge.
         */
        class AccessDenied: Failure(OidcErrorCode.DEVICE_FLOW_TOKEN_ACCESS_DENIED, "Access denied")

        /**
         * The user code has expired. A new code should be requested.
         */
        class ExpiredToken: Failure(OidcErrorCode.DEVICE_FLOW_USER_CODE_EXPIRED, "Expired Token")

        /**
         * Network failure exception, which most likely failed because of timeout or network connectivity.
         */
        class NetworkFailure(override val exception: Exception): Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        /**
         * Unknown failure.
         */
        class UnknownException(message: String, exception: Exception? = null) : Failure(OidcErrorCode.UNKNOWN_ERROR,
            message, exception)
    }
}
