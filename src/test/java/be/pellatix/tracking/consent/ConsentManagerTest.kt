/*
 * Checks ConsentManager's two sources of consent: a TrackingConsent set directly, and a
 * ConsentProvider, whose answers take precedence once set. Each change is announced once as
 * ConsentChanged to the listener. The tests read the result through the consent context map, the
 * single-purpose queries and isSnowplowAllowed.
 */
package be.pellatix.tracking.consent

import be.pellatix.tracking.RecordingListener
import be.pellatix.tracking.base.model.TrackingConsent
import be.pellatix.tracking.base.model.TrackingResponse
import net.pellatix.privacy.privacygate.consentprovider.ConsentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Plain JUnit, no Robolectric; ConsentManager needs no Android framework here.
 */
class ConsentManagerTest {
    private val listener = RecordingListener()
    /**
     * The listener records each ConsentChanged the manager announces.
     */
    private val manager = ConsentManager(listener)

    /**
     * A fake provider: trackingConsents is given as is, and both permission checks look in one set
     * of strings.
     */
    private class Provider(
        override val trackingConsents: Map<String, Boolean>,
        private val permissions: Set<String>,
    ) : ConsentProvider {
        override val dpgConsentString: String? = null
        override val dpgAdvertisingConsentString: String? = null
        override val tcString: String? = null
        override val customPermissionsString: String? = null
        override val consentId: String? = null
        // Plain membership test on the permission name.
        override fun hasCustomPermission(permission: String) = permission in permissions
        // Purposes are stored with a "purpose:" prefix, so isCustomPurposeAllowed("ads") looks for
        // "purpose:ads".
        override fun isCustomPurposeAllowed(purpose: String) = "purpose:$purpose" in permissions
    }

    @Test
    fun trackingConsentSetsTheAnswersAndIsAnnounced() {
        // Before any consent, the manager reports unset, gives an empty context and answers false
        // for every purpose.
        assertFalse(manager.isConsentSet())
        assertEquals(emptyMap<String, Boolean>(), manager.getConsentContext())
        assertFalse(manager.getTrackingConsent("is_analytics"))

        // Nine positional flags with only the first and sixth true; the assertions below show
        // which keys that yields.
        manager.setConsent(TrackingConsent(true, false, false, false, false, true, false, false, false))
        // Exactly one response, and it is ConsentChanged.
        assertEquals(listOf<TrackingResponse>(TrackingResponse.Info.ConsentChanged), listener.snapshot())
        assertTrue(manager.isConsentSet())
        val context = manager.getConsentContext()
        assertEquals(true, context["has_given_consent"])
        assertEquals(true, context["is_analytics"])
        assertEquals(true, context["is_marketing"])
        assertEquals(true, context["is_online_gambling_ads"])
        assertEquals(false, context["is_social_media"])
        // Without a provider, custom permissions are answered from the consent that was set.
        assertTrue(manager.hasCustomPermission("is_marketing"))
        assertFalse(manager.isCustomPurposeAllowed("unknown"))
        // This partial consent is not enough for Snowplow, while the all-true consent below is.
        assertFalse(manager.isSnowplowAllowed())

        manager.setConsent(TrackingConsent(true, true, true, true, true, true, true, true, true))
        assertTrue(manager.isSnowplowAllowed())
    }

    @Test
    fun providerTakesPrecedenceAndItsOldSchemeIsMapped() {
        // Full consent first, so any false answer afterwards must come from the provider.
        manager.setConsent(TrackingConsent(true, true, true, true, true, true, true, true, true))
        // The provider uses older key names; the assertions expect "marketing" to become
        // is_marketing, and "advertising1" not to appear in the context.
        manager.setProvider(Provider(mapOf("marketing" to true, "analytics" to false, "advertising1" to true), setOf("purpose:ads")))
        // Two announcements: one for setConsent and one for setProvider.
        assertEquals(2, listener.snapshot().count { it == TrackingResponse.Info.ConsentChanged })

        val context = manager.getConsentContext()
        assertEquals(true, context["is_marketing"])
        // is_analytics stays true even though the provider says false.
        assertEquals("analytics is always on", true, context["is_analytics"])
        // False although the direct consent said true, because the provider's answers replace it.
        assertEquals(false, context["is_social_media"])
        assertFalse(context.containsKey("advertising1"))
        assertTrue(manager.getTrackingConsent("is_marketing"))
        assertFalse(manager.getTrackingConsent("is_device_location"))
        // The provider has no is_social_media permission, and the direct consent is not used as a
        // fallback.
        assertFalse("the provider's answer is final", manager.hasCustomPermission("is_social_media"))
        // Checked through the fake's "purpose:ads" entry.
        assertTrue(manager.isCustomPurposeAllowed("ads"))
        // The provider lacks the Snowplow permission, so the full direct consent does not count.
        assertFalse(manager.isSnowplowAllowed())

        // A provider with an empty consent map but the "identifiable-snowplow" permission is
        // enough for Snowplow.
        manager.setProvider(Provider(emptyMap(), setOf("identifiable-snowplow")))
        assertTrue(manager.isSnowplowAllowed())
    }
}
