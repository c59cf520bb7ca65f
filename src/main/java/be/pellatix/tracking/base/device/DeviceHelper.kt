/*
 * Answers device questions for the tracking code. Build fields come from BuildWrapper, the user
 * agent comes from SystemWrapper, and the form factor is worked out from the Context the caller
 * passes in. The os value is a fixed constant.
 */
package be.pellatix.tracking.base.device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

internal class DeviceHelper(private val buildWrapper: BuildWrapper = BuildWrapper(),
                            private val systemWrapper: SystemWrapper = SystemWrapper()) {

    fun systemVersion(): String {
        return buildWrapper.sdkVersion
    }

    fun model(): String {
        return buildWrapper.model
    }

    fun manufacturer(): String {
        return buildWrapper.manufacturer
    }

    fun os(): String {
        return "ANDROID"
    }

    fun userAgent(): String {
        // A missing user agent yields an empty string instead of null.
        return systemWrapper.userAgent ?: ""
    }

    fun type(context: Context): String {
        // TV is tested before tablet, so a television whose smallest width is 600dp or more still
        // reports "tv".
        return when {
            isTv(context) -> "tv"
            isTablet(context) -> "tablet"
            else -> "phone"
        }
    }

    private fun isTablet(context: Context): Boolean {
        val smallestScreenWidth = context.resources.configuration.smallestScreenWidthDp
        return smallestScreenWidth >= 600 // A smallest width of 600dp or more counts as a tablet
    }

    private fun isTv(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
