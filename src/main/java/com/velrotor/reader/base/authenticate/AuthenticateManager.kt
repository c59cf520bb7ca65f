package com.velrotor.reader.base.authenticate

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Holds the current auth provider; a request to change it is emitted on the swap stream, and the
 * Application decides which provider that name gets.
 */
class AuthenticateManager {

    /**
     * Null until setAuthProvider is called.
     */
    var authProvider: AuthenticationProvider? = null
        private set

    /**
     * A PublishSubject only reaches subscribers present at the moment of a request, and earlier
     * requests are not replayed.
     */
    private val swapAuthProviderSubject = PublishSubject.create<AuthenticationProvider.ProviderName>()

    fun setAuthProvider(provider: AuthenticationProvider) {
        authProvider = provider
    }

    fun requestAuthProviderSwap(providerName: AuthenticationProvider.ProviderName) {
        swapAuthProviderSubject.onNext(providerName)
    }

    fun getSwapAuthProviderStream(): Observable<AuthenticationProvider.ProviderName> = swapAuthProviderSubject
}
