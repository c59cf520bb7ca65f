package net.pellatix.pipoidcsdk.model

/**
 * The redirect URI of the client's logins; the login screen's intent filter matches it.
 */
class CallbackUri(private val clientId: String) {
    override fun toString() = "$clientId://oidc/callback"
}
