/*
 * Models a token refresh as either new tokens decoded by Moshi or a Failure that pairs an
 * OidcErrorCode with a message. Each Failure subclass fixes its own error code, so callers can
 * branch on the type or read errorCode.
 */
package net.pellatix.pipoidcsdk.client.oidc

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Wraps the token refresh response: new tokens, or the OAuth error mapped to a failure.
 */
sealed interface RefreshResponse {

    /**
     * Moshi generates the adapter; all three fields are non-null, so a body missing any of them
     * fails to decode instead of producing a Success.
     */
    @JsonClass(generateAdapter = true)
    data class Success(
        @Json(name = "access_token") val accessToken: String,
        @Json(name = "refresh_token") val refreshToken: String,
        @Json(name = "userinfo_token") val userinfoToken: String,
    ) : RefreshResponse

    /**
     * exception is open so NetworkFailure can narrow it to a non-null value; the other subclasses
     * pass it on or leave it null.
     */
    sealed class Failure(val errorCode: OidcErrorCode, val message: String, open val exception: Exception? = null) : RefreshResponse {
        /**
         * The message is fixed, so the cause can only be read from exception.
         */
        class NetworkFailure(override val exception: Exception) :
            Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        /**
         * This subclass and the next three take their message from the caller and add no
         * exception.
         */
        class InvalidGrantException(message: String) : Failure(OidcErrorCode.INVALID_GRANT, message)

        class InvalidClientException(message: String) : Failure(OidcErrorCode.INVALID_CLIENT_ID, message)

        class UnauthorizedClientException(message: String) : Failure(OidcErrorCode.UNAUTHORIZED_CLIENT, message)

        class InvalidRequestException(message: String) : Failure(OidcErrorCode.INVALID_REQUEST, message)

        /**
         * The catch-all case; the exception is optional, for errors that come without one.
         */
        class UnknownException(message: String, exception: Exception? = null) :
            Failure(OidcErrorCode.UNKNOWN_ERROR, message, exception)
    }
}
