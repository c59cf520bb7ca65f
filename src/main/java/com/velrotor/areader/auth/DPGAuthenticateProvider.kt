package com.velrotor.areader.auth

import com.velrotor.areader.DGPPrefs
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.model.network.StandardAuthenticationProvider
import io.reactivex.Single

//class is used instead of normal default authentication provider
class DPGAuthenticateProvider : StandardAuthenticationProvider() {

    /**
     * Lazy so the preferences are first looked up on use rather than when the provider is built.
     */
    private val dgpPrefs : DGPPrefs by lazy { DGPPrefs.instance }
    private val userPrefs: UserPreferences by lazy { UserPreferences.getInstance() }
    override fun authenticate(authenticateApi: AuthenticateApi, customer: String?, catalog: Int?, email: String?, deviceId: String?, intent: String?, argument: String?, extra: String?): Single<AuthenticateResponseKt> {
        val customEmail = userPrefs.getString("user_data_custom_email")
        // Don't override if user has not set any E-mail.
        val mail = if (customEmail.isNullOrBlank()) email else customEmail

        return super.authenticate(authenticateApi, customer, catalog, mail, deviceId, intent, argument, extra)
    }

    //added extra params to be used instead of standard authentication provider
    override fun buildExtraParameter(extra: String?): String {
        var extraParameter : String = super.buildExtraParameter(extra)
        val accessToken = dgpPrefs.accessToken
        // A stored token adds master_uid rather than the token itself, and clearing it sends
        // master_uid on the next build only if a new token is stored.
        if (!accessToken.isNullOrBlank()) {
            extraParameter += String.format("&master_uid=%s", userPrefs.getMasterUid())
            // the stored access token is only used once
            dgpPrefs.accessToken = null
        } else {
            // Only checked when no token is stored, so a request never carries both ids; with
            // neither, the base extra is returned unchanged.
            val gigyaId = userPrefs.getString("gigya_uid")
            if (!gigyaId.isNullOrBlank()) {
                extraParameter += String.format("&gigya_uid=%s", gigyaId)
            }
        }
        return extraParameter
    }
}
