/*
 * Outcome of a logout attempt, split into Success, Failure and CanceledByUser; NotLoggedIn is a
 * Success, so callers treating any Success as logged out need no extra case.
 */
package net.pellatix.pipoidcsdk.service.oidc

import net.pellatix.pipoidcsdk.client.oidc.OidcErrorCode

sealed interface LogoutResult {

    sealed class Success : LogoutResult {
        data object Ok : Success()
        data object NotLoggedIn : Success()
    }

    sealed class Failure(
        val errorCode: OidcErrorCode,
        val message: String,
        val exception: Exception?
    ) :
        LogoutResult {

        class NetworkFailure(exception: Exception) :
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

    /**
     * Sits outside both Success and Failure, so a when that checks only those two will not cover
     * it.
     */
    data object CanceledByUser : LogoutResult
}
