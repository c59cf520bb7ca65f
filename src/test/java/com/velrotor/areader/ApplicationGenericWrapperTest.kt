/*
 * Checks in one test what the application object sets up when the process starts: which auth
 * provider the auth manager holds and how it answers swap requests, the login SDK's client id and
 * base URL from string resources, the list of trackers, and the consent state read from empty
 * consent preferences. It then runs the androidx startup content provider and an activity, and
 * pumps the main looper until the tracking SDK logs that its config is ready. Last, it stores
 * consent for all three groups and reinitialises the SDK. Each step reads state that the earlier
 * steps left in process-wide singletons, so the order matters.
 */
package com.velrotor.areader

import android.os.Looper
import androidx.startup.InitializationProvider
import be.pellatix.storyreplica.R
import be.pellatix.tracking.config.InitConfigHandler
import com.velrotor.areader.analytics.DPGTrackingSDK
import com.velrotor.areader.auth.DPGAuthenticateProvider
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.authenticate.AuthenticationProvider.ProviderName
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.model.network.StandardAuthenticationProvider
import net.pellatix.pipoidcsdk.PipOidc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The app's start, which happens once per process: this class runs in a JVM of its own (app/pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
class ApplicationGenericWrapperTest {

    @Test
    fun startSetsUpAuthPipAndTrackingSdkWithStoredConsent() {
        // The cast holds because Robolectric builds the application class named in the manifest,
        // so this is the same object that set up the auth manager at start.
        val app = RuntimeEnvironment.getApplication() as ApplicationGenericWrapper
        val manager = app.authenticateManager
        assertTrue(manager.authProvider is DPGAuthenticateProvider)
        // A CUSTOM name is expected to leave the app's provider in place, while STANDARD replaces
        // it with exactly StandardAuthenticationProvider, which is why the check compares classes
        // and does not use is.
        manager.requestAuthProviderSwap(ProviderName.CUSTOM("other"))
        assertTrue(manager.authProvider is DPGAuthenticateProvider)
        manager.requestAuthProviderSwap(ProviderName.STANDARD)
        assertEquals(StandardAuthenticationProvider::class.java, manager.authProvider!!.javaClass)

        assertEquals(app.getString(R.string.pip_client_id), PipOidc.parameters.clientId)
        assertEquals(app.getString(R.string.pip_base_url), PipOidc.parameters.baseUrl)
        assertEquals(listOf(DPGTrackingSDK), TrackingUtilities.getTrackers())

        // nothing stored in ConsentPreferences: only what needs no consent is on
        val consent = InitConfigHandler.INSTANCE!!.consentManager
        // Consent counts as set even though no group is stored; the analytics purpose is on and
        // marketing is off.
        assertTrue(consent.isConsentSet())
        assertFalse(consent.isSnowplowAllowed())
        assertTrue(consent.getTrackingConsent("is_analytics"))
        assertFalse(consent.getTrackingConsent("is_marketing"))

        // the process starts: the remote config can't be had here, so the shipped one is used
        Robolectric.setupContentProvider(InitializationProvider::class.java, "be.pellatix.storyreplica.androidx-startup")
        Robolectric.buildActivity(BaseKtActivity::class.java).setup()
        // Polls for up to ten seconds: each pass runs the queued main-thread work, then sleeps 10
        // ms so background work can log, and the assertion fails the test once the deadline
        // passes.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowLog.getLogsForTag("DPGTrackingSDK").none { it.msg.startsWith("InitConfig successfully initialized") }) {
            assertTrue("no SdkIsInitialised", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // every group checked, then the tracker is started again: everything is on
        app.getSharedPreferences("consent_preferences", 0).edit()
            .putBoolean("consent_group_analytics", true)
            .putBoolean("consent_group_tracking", true)
            .putBoolean("consent_group_targeting", true)
            .commit()
        DPGTrackingSDK.reinitialize()
        assertTrue(InitConfigHandler.INSTANCE!!.consentManager.isSnowplowAllowed())
    }
}
