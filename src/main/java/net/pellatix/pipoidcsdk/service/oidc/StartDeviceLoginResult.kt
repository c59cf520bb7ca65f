/*
 * Describes the outcome of starting a device login. A success holds the device code, polling
 * interval, expiry and the details to show the user. A failure is one of three cases, and each
 * fixes its own OidcErrorCode and message.
 */
package net.pellatix.pipoidcsdk.service.oidc

import net.pellatix.pipoidcsdk.client.oidc.OidcErrorCode
import net.pellatix.pipoidcsdk.client.oidc.StartDeviceLoginResponse

sealed interface StartDeviceLoginResult {
    data class Success(
        val deviceCode: String,
        val interval: Int,
        val expiresIn: Int,
        val deviceLoginScreenInfo: DeviceLoginScreenInfo
    ): StartDeviceLoginResult {
        /**
         * Builds a Success straight from the client's success response. The verification URI
         * complete, the verification URI and the user code go into DeviceLoginScreenInfo by
         * position, in that order.
         */
        constructor(deviceLoginResponse: StartDeviceLoginResponse.Success): this(
            deviceCode = deviceLoginResponse.deviceCode,
            interval = deviceLoginResponse.interval,
            expiresIn = deviceLoginResponse.expiresIn,
            deviceLoginScreenInfo = DeviceLoginScreenInfo(
                deviceLoginResponse.verificationUriComplete,
                deviceLoginResponse.verificationUri,
                deviceLoginResponse.userCode
            )
        )
    }

    /**
     * The properties are open so that a subclass can redeclare message or exception as its own
     * constructor property while the error code stays fixed.
     */
    sealed class Failure(
        open val errorCode: OidcErrorCode,
        open val message: String,
        open val exception: Exception?,
    ) : StartDeviceLoginResult {

        /**
         * Always has no exception, and puts the rejected clientId into the message.
         */
        data class InvalidClientId(val clientId: String) :
            Failure(OidcErrorCode.INVALID_CLIENT_ID, "Invalid clientId: $clientId", null)
        data class NetworkFailure(override val exception: Exception) :
            Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        /**
         * The only failure whose message comes from the caller.
         */
        data class UnknownException(override val message: String, override val exception: Exception?) :
            Failure(OidcErrorCode.UNKNOWN_ERROR, message, exception)
    }


}
