package net.pellatix.pipoidcsdk

import androidx.annotation.DrawableRes
import net.pellatix.pipoidcsdk.service.AnalyticsDelegate

/**
 * The settings a caller gives PipOidc.init.
 */
class PipParameters {
    var clientId: String = ""
    var baseUrl: String = ""
    var countryCode: String = ""
    var analyticsDelegate: AnalyticsDelegate? = null
    @DrawableRes
    var appSiteLogo: Int = 0
    var appSiteName: String = ""
    @DrawableRes
    var appSiteLogoDark: Int = 0

    /**
     * Why a non-interactive login is made; sent to the login service by name.
     */
    enum class SdkLoginType {
        /**
         * The constant's name is what the login service receives, so renaming it changes the
         * request.
         */
        APP_TO_APP,
    }
}
