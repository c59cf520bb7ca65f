package net.pellatix.pipoidcsdk.client.oidc

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Wraps the code exchange endpoint response, which may either succeed or fail.
 */
sealed interface CodeExchangeResponse {

    /**
     * The body of the response that will be returned by the code exchange endpoint in case of success,
     * which should contain tokens.
     */
    @JsonClass(generateAdapter = true)
    data class Success(
        @Json(name = "access_token") val accessToken: String,
        @Json(name = "refresh_token") val refreshToken: String,
        @Json(name = "userinfo_token") val userinfoToken: String,
        @Json(name = "id_token") val idToken: String,
    ) : CodeExchangeResponse

    /**
     * Represents either an HTTP failure, or another type of error that can occur when calling the code exchange endpoint.
     */
    sealed class Failure(open val errorCode: OidcErrorCode, open val message: String, open val exception: Exception? = null) : CodeExchangeResponse {

        /**
         * Network failure exception, which most likely failed because of timeout or network connectivity.
         */
        class NetworkFailure(override val exception: Exception) :
            Failure(OidcErrorCode.NO_NETWORK, "Network connection failure", exception)

        /**
         * Unknown failure.
         */
        class UnknownException(message: String, exception: Exception? = null) :
            Failure(OidcErrorCode.UNKNOWN_ERROR, message, exception)
    }
}
