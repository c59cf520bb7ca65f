/*
 * Application entry point that sets up authentication, the login SDK and tracking at startup. Hilt
 * injects the module and tab factories, and registerAuthProvider installs the DPG provider.
 * onCreate listens for provider swap requests and switches to the standard provider when STANDARD
 * is requested. It then configures the PipOidc SDK from string and drawable resources, passing the
 * shared analytics delegate, and registers a custom tracker by class name.
 */
package com.velrotor.areader

import android.util.Log

import be.pellatix.storyreplica.R

import com.velrotor.areader.auth.DPGAuthenticateProvider
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.model.network.StandardAuthenticationProvider

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import net.pellatix.pipoidcsdk.PipOidc
import net.pellatix.pipoidcsdk.service.AnalyticsDelegate

@HiltAndroidApp
class ApplicationGenericWrapper : Hilt_ApplicationGenericWrapper() {

    @Inject
    lateinit var vlModuleFactory: VLModuleFactory

    @Inject
    lateinit var tabBarItemFactory: TabBarItemFactory

    private val DPG_TRACKER = "com.velrotor.areader.analytics.DPGTrackingSDK"

    private val DPG_SDK_API_KEY =
        "YOUR_DPG_SDK_API_KEY"

    val analyticsDelegateDPG: AnalyticsDelegate = DpgAnalyticsDelegate()

    override fun onCreate() {
        // Hilt performs field injection inside the generated base onCreate, so injected fields are
        // only usable after this call.
        super.onCreate()
        authenticateManager.getSwapAuthProviderStream().subscribe {
            // Only STANDARD triggers a swap; every other provider name leaves the current provider
            // in place.
            when (it) {
                is AuthenticationProvider.ProviderName.STANDARD -> authenticateManager.setAuthProvider(
                    StandardAuthenticationProvider()
                )
                else -> {}
            }
        }
        setupPipSdk()
        TrackingUtilities.setupCustomTrackerByName(this, DPG_TRACKER)
    }

    private fun setupPipSdk() {
        // Any failure during SDK setup is logged and swallowed, so startup continues without the
        // login SDK.
        try {
            PipOidc.init(
                {
                    this.clientId = resources.getString(R.string.pip_client_id)
                    this.baseUrl = resources.getString(R.string.pip_base_url)
                    this.countryCode = resources.getString(R.string.country_code)
                    this.analyticsDelegate = analyticsDelegateDPG
                    this.appSiteLogo = R.drawable.ic_article_teaser_no_image_play
                    this.appSiteName = resources.getString(R.string.app_name)
                    this.appSiteLogoDark = com.velrotor.reader.R.drawable.ic_narrated_article_black
                },
                this
            )

        } catch (e: Exception) {
            Log.e("DpgPipLogin", "Error during login webview creation " + e.message + " ")
        }
    }

    override fun registerAuthProvider() {
        authenticateManager.setAuthProvider(DPGAuthenticateProvider())
    }
}
