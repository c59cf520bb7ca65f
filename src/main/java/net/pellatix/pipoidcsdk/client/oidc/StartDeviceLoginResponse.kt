/*
 * Models the device-flow start as either the codes and verification links decoded by Moshi or a
 * Failure with an OidcErrorCode. InvalidClientId builds its message from the rejected client id.
 */
package net.pellatix.pipoidcsdk.client.oidc

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Wraps the device authorize response: the codes and links to show, or a failure.
 */
sealed interface StartDeviceLoginResponse {

    @JsonClass(generateAdapter = true)
    data class Success(
        @Json(name = "device_code") val deviceCode: String,
        @Json(name = "user_code") val userCode: String,
        @Json(name = "verification_uri") val verificationUri: String,
        @Json(name = "verification_uri_complete") val verificationUriComplete: String,
        @Json(name = "expires_in") val expiresIn: Int,
        val interval: Int,
    ) : StartDeviceLoginResponse

    /**
     * Same shape as RefreshResponse.Failure: exception is open so NetworkFailure can narrow it to
     * non-null.
     */
    sealed class Failure(val errorCode: OidcErrorCode, val message: String, open val exception: Exception? = null) : StartDeviceLoginResponse {
        /**
         * The message embeds the id, so the client id "abc" gives "Invalid clientId: abc"; the id
         * is also kept as a property.
         */
        class InvalidClientId(val clientId: String) :
            Failure(OidcErrorCode.INVALID_CLIENT_ID, "Invalid clientId: $clientId")

        /**
         * The message is fixed; the cause is in exception.
         */
        class NetworkFailure(override val exception: Exception) :
            Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        /**
         * Catch-all; the exception is optional.
         */
        class UnknownException(message: String, exception: Exception? = null) :
            Failure(OidcErrorCode.UNKNOWN_ERROR, message, exception)
    }
}
