/*
 * Outcome of exchanging an authorization code: Success holds the tokens and Userinfo, while each
 * Failure subclass pins its own OidcErrorCode so callers can branch on type or on errorCode.
 */
package net.pellatix.pipoidcsdk.service.oidc

import net.pellatix.pipoidcsdk.client.oidc.OidcErrorCode
import net.pellatix.pipoidcsdk.model.Userinfo

sealed interface CodeExchangeResult {

    data class Success(
        val accessToken: String,
        val refreshToken: String,
        val userinfoToken: String,
        val userinfo: Userinfo
    ) : CodeExchangeResult

    sealed class Failure(
        open val errorCode: OidcErrorCode,
        open val message: String,
        open val exception: Exception?
    ) :
        CodeExchangeResult {

        /**
         * Overrides exception as non-null, so a network failure always carries its cause; the
         * message is fixed.
         */
        class NetworkFailure(override val exception: Exception) :
            Failure(
                errorCode = OidcErrorCode.NO_NETWORK,
                message = "Network connection failure",
                exception = exception,
            )

        class UnknownException(message: String, exception: Exception?) :
            Failure(
                errorCode = OidcErrorCode.UNKNOWN_ERROR,
                message = message,
                exception = exception
            )
    }
}
