/*
 * Implements the STANDARD authentication provider. It sends authenticate and validate-user
 * requests through the given AuthenticateApi, creates the login and buy fragments, and resets
 * stored user and tracking state when a session is cleared. Both requests call a relative endpoint
 * path whose extra query value comes from buildExtraParameter. That method joins a prefix read
 * from app resources with the caller's extra string.
 */
package com.velrotor.reader.model.network

import android.os.Build
import androidx.fragment.app.Fragment
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.BuyFragment
import io.reactivex.Single

open class StandardAuthenticationProvider : AuthenticationProvider {

    override fun getProviderName(): AuthenticationProvider.ProviderName {
        return AuthenticationProvider.ProviderName.STANDARD
    }

    override fun authenticate(
            authenticateApi: AuthenticateApi,
            customer: String?,
            catalog: Int?,
            div: String?,
            deviceId: String?,
            intent: String?,
            argument: String?,
            extra: String?
    ): Single<AuthenticateResponseKt> {
        val androidRelease = Build.VERSION.RELEASE
        val userAgent = User.getUserAgent()
        // The extra value is inserted into the path as built, not encoded here. The device's
        // Android release string and the user agent are sent along with the caller's arguments.
        return authenticateApi.authenticate("authenticate.php?extra=${buildExtraParameter(extra)}", customer, catalog, div, deviceId, intent, argument, userAgent, androidRelease)
    }

    override fun createLoginFragment(): Fragment? {
        return StandardLoginFragment()
    }

    override fun createBuyFragment(): Fragment? {
        return BuyFragment()
    }

    override fun clearSession() {
        // User and session tracking are reset first, then the stored user becomes User.DEFAULT
        // with empty user data, and every registered tracker is reinitialized last.
        val preferences = UserPreferences.getInstance()
        TrackingUtilities.resetUserTracking()
        TrackingUtilities.resetSessionTracking()
        preferences.setUser(User.DEFAULT)
        preferences.setUserData("")
        for (tracker: AbstractTracker in TrackingUtilities.getTrackers()) {
            tracker.reinitialize()
        }
    }

    override fun validateUser(
            authenticateApi: AuthenticateApi,
            customer: String?,
            catalog: String?,
            div: String?,
            deviceId: String?,
            extra: String?
    ): Single<ValidateUserResponse> {
        // All config values are sent as one comma-separated string, so values a and b become
        // "a,b"; with no values the string is empty.
        val configValue = UserConfig.getConfigValues().joinToString(",")
        val userAgent = User.getUserAgent()
        return authenticateApi.validateUser("validate_user.php?extra=${buildExtraParameter(extra)}", configValue, customer, catalog, div, deviceId, userAgent)
    }

    /**
     * Builds and returns the extra querystring parameter to AUTHENTICATE requests.
     * @return unencoded extra parameter values
     */
    open fun buildExtraParameter(extra: String?): String {

        // Create the parameter prefix:
        val extraPrefix = ContextHolder.getInstance().getAppResources().getString(R.string.url_authenticate_extra)
        val extraBuilder = StringBuilder()
        // Each non-empty piece gets a leading ampersand unless it already has one. So prefix "x=1"
        // and extra "&y=2" give "&x=1&y=2", and an empty prefix with a null extra gives an empty
        // string.
        if (extraPrefix.count() > 0) {
            if (!extraPrefix.startsWith("&")) {
                extraBuilder.append("&")
            }
            extraBuilder.append(extraPrefix)
        }

        // Add the "extra" parameter referred by calling code as well:
        if (extra != null && !extra.isEmpty())  {
            if (!extra.startsWith("&")) {
                extraBuilder.append("&")
            }
            extraBuilder.append(extra)
        }

        // Return the querystring parameter:
        return extraBuilder.toString()
    }

}
