/*
 * Checks how stored consent groups map to the TrackingConsent that ConsentPreferencesHelper
 * builds, one case for each tested combination of groups.
 */
package com.velrotor.areader.analytics

import be.pellatix.tracking.base.model.TrackingConsent
import com.velrotor.reader.base.preferences.ConsentPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DPGTrackingSDKTest {

    private fun consentFor(vararg groups: String): TrackingConsent {
        // Clearing first means each call sees only the groups it names; each name becomes a
        // consent_group_<name> key set to true, so "analytics" writes consent_group_analytics.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("consent_preferences", 0).edit().clear()
        groups.forEach { prefs.putBoolean("consent_group_$it", true) }
        prefs.commit()
        return DPGTrackingSDK.ConsentPreferencesHelper(ConsentPreferences.instance()).trackingConsent
    }

    @Test
    fun consentGroupsMapToTheTrackingConsent() {
        // With no group stored, only the fifth and seventh flags are true. Each group alone turns
        // on one named flag, while tracking and targeting together turn on every flag except
        // analytics.
        val base = TrackingConsent(false, false, false, false, true, false, true, false, false)
        assertEquals(base, consentFor())
        assertEquals(base.copy(analytics = true), consentFor("analytics"))
        assertEquals(base.copy(personalisation = true), consentFor("tracking"))
        assertEquals(base.copy(marketing = true), consentFor("targeting"))
        val all = TrackingConsent(true, true, true, true, true, true, true, true, true)
        assertEquals(all.copy(analytics = false), consentFor("tracking", "targeting"))
        assertEquals(all, consentFor("analytics", "tracking", "targeting"))
    }
}
