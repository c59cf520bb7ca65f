package be.pellatix.tracking.consent

import be.pellatix.tracking.TrackingResponseListener
import be.pellatix.tracking.base.model.TrackingConsent
import be.pellatix.tracking.base.model.TrackingResponse
import net.pellatix.privacy.privacygate.consentprovider.ConsentProvider

/**
 * Holds two consent sources; a set provider always takes precedence over the stored
 * TrackingConsent, and setting one never clears the other.
 */
class ConsentManager(private val responseListener: TrackingResponseListener?) : ConsentReader {

    private var trackingConsent: TrackingConsent? = null
    private var consentProvider: ConsentProvider? = null

    override fun getConsentContext(): Map<String, Boolean> {

        // Without a provider the stored TrackingConsent is used, then an empty map when neither
        // exists.
        consentProvider?.let { provider ->
            provider.trackingConsents.mapPrivacyConsentSchemeToNewest()?.let {
                return it
            }
        }

        trackingConsent?.let {
            return it.toConsentMap()
        }

        return emptyMap()
    }

    /**
     * Checks whether there is any consent information available.
     *
     * Consent information may come from [TrackingConsent] and the value
     * of [setProvider]. It is not required for a [ConsentProvider]
     * to be set for this method to return `true`. A consent update by itself
     * is enough.
     *
     * @return Whether there is consent information available.
     */
    override fun isConsentSet(): Boolean = trackingConsent != null || consentProvider != null

    /**
     * Checks whether the user has granted the provided [permission].
     *
     * The [ConsentProvider] set through [setProvider] is asked first; without one,
     * the information from [TrackingConsent] is used.
     *
     * @param permission A permission key.
     *
     * @return `true` if this permission has been granted,
     * `false` otherwise or if the information is invalid.
     */
    override fun hasCustomPermission(permission: String): Boolean {
        // Once a provider is set, its answer is final, even when it says false and the stored
        // TrackingConsent would grant the permission.
        consentProvider?.let {
            return it.hasCustomPermission(permission)
        }

        // Keys are those of toConsentMap, such as "is_marketing"; any other key yields false.
        return trackingConsent?.toConsentMap()?.get(permission) ?: false
    }

    /**
     * Checks whether the user has granted the provided [permission].
     *
     * The [ConsentProvider] set through [setProvider] is asked first; without one,
     * the information from [TrackingConsent] is used.
     *
     * @param permission A permission key.
     *
     * @return `true` if this permission has been granted,
     * `false` otherwise or if the information is invalid.
     */
    override fun isCustomPurposeAllowed(permission: String): Boolean {
        consentProvider?.let {
            return it.isCustomPurposeAllowed(permission)
        }

        return trackingConsent?.toConsentMap()?.get(permission) ?: false
    }

    override fun getTrackingConsent(permission: String): Boolean {
        // Unlike hasCustomPermission, this reads the provider's map remapped to the current
        // scheme.
        return getConsentContext()[permission] ?: false
    }

    /**
     * Calculates whether Snowplow is allowed based on the most recent user consent information.
     *
     * @return Whether Snowplow should be allowed or not.
     */
    override fun isSnowplowAllowed(): Boolean {
        // With a provider, only the "identifiable-snowplow" permission decides; the category flags
        // below are ignored.
        consentProvider?.let {
            return it.hasCustomPermission("identifiable-snowplow")
        }

        // Without a provider, every listed category must be granted; a single false, or no consent
        // at all, disables Snowplow.
        return trackingConsent?.let {
            it.functional &&
                    it.analytics &&
                    it.personalisation &&
                    it.marketing &&
                    it.socialMediaCookies &&
                    it.deviceLocation &&
                    it.nonPersonalisedAds &&
                    it.contentRecommendation &&
                    it.targetedAdvertising
        } ?: false
    }

    /**
     * Stores a valid consent object.
     *
     * @param trackingConsent A consent object.
     */
    fun setConsent(trackingConsent: TrackingConsent) {
        // Listeners are notified on every call, even when the new consent equals the previous one.
        this.trackingConsent = trackingConsent
        responseListener?.onEvent(TrackingResponse.Info.ConsentChanged)
    }

    fun setProvider(consentProvider: ConsentProvider) {
        // Replaces any earlier provider; from now on it shadows the stored TrackingConsent in
        // every query.
        this.consentProvider = consentProvider
        responseListener?.onEvent(TrackingResponse.Info.ConsentChanged)
    }
}
