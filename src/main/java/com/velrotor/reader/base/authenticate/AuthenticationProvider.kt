/*
 * Contract for a sign-in provider: it receives the AuthenticateApi for each call and answers with
 * Singles, so the caller chooses when to subscribe.
 */
package com.velrotor.reader.base.authenticate

import androidx.fragment.app.Fragment
import io.reactivex.Single

/**
 * Signs the user in with the publisher's authentication service.
 */
interface AuthenticationProvider {

    /**
     * STANDARD is one object, while CUSTOM is a plain class, so two CUSTOM values with the same
     * name are not equal.
     */
    sealed class ProviderName {
        object STANDARD : ProviderName()
        class CUSTOM(val name: String) : ProviderName()
    }

    fun getProviderName(): ProviderName

    fun authenticate(
        authenticateApi: AuthenticateApi,
        customer: String?,
        catalog: Int?,
        div: String?,
        deviceId: String?,
        intent: String?,
        argument: String?,
        extra: String?
    ): Single<AuthenticateResponseKt>

    fun createLoginFragment(): Fragment?

    fun createBuyFragment(): Fragment?

    fun clearSession()

    fun validateUser(
        authenticateApi: AuthenticateApi,
        customer: String?,
        catalog: String?,
        div: String?,
        deviceId: String?,
        extra: String?
    ): Single<ValidateUserResponse>
}
