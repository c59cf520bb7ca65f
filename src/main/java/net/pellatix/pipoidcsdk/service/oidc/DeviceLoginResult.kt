/*
 * Result of one device-flow token request: Success ends the login with tokens and Userinfo, a
 * Failure ends it with a fixed OidcErrorCode, and Continue asks for another poll.
 */
package net.pellatix.pipoidcsdk.service.oidc

import net.pellatix.pipoidcsdk.client.oidc.OidcErrorCode
import net.pellatix.pipoidcsdk.model.Userinfo

sealed interface DeviceLoginResult {

    data class Success(
        val accessToken: String,
        val userinfoToken: String,
        val userinfo: Userinfo
    ) : DeviceLoginResult

    sealed class Failure(
        val errorCode: OidcErrorCode,
        val message: String,
        open val exception: Exception?
    ) :
        DeviceLoginResult {

        class NetworkFailure(override val exception: Exception) :
            Failure(
                errorCode = OidcErrorCode.NO_NETWORK,
                message = "Network connection failure",
                exception = exception,
            )

        /**
         * ExpiredToken and AccessDenied carry no exception, so code reading exception must handle
         * null for them.
         */
        class ExpiredToken
            : Failure(
                errorCode = OidcErrorCode.DEVICE_FLOW_USER_CODE_EXPIRED,
                message = "Expired Token",
                exception = null,
            )

        class AccessDenied
            : Failure(
                errorCode = OidcErrorCode.DEVICE_FLOW_TOKEN_ACCESS_DENIED,
                message = "Access denied",
                exception = null,
            )

        class UnknownException(message: String, exception: Exception?) :
            Failure(
                errorCode = OidcErrorCode.UNKNOWN_ERROR,
                message = message,
                exception = exception
            )
    }

    /**
     * Continue is not a failure: in the device flow, authorization_pending means keep polling and
     * slow_down means poll at a longer interval.
     */
    sealed interface Continue : DeviceLoginResult {
        object AuthorizationPending : Continue
        object SlowDown : Continue
    }
}
