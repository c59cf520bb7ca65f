package be.pellatix.tracking.consent

import be.pellatix.tracking.base.model.TrackingConsent

/**
 * Defaults map for TrackingConsent consent types.
 */
val consentDefaultsMap: Map<String, Any> = mapOf(
   "has_given_consent" to false,
   "is_functional" to true,
   "is_analytics" to true,
   "is_personalisation" to false,
   "is_marketing" to false,
   "is_social_media" to false,
   "is_targeted_advertising" to false,
   "is_non_personalised_ads" to false,
   "is_device_location" to false,
   "is_online_gambling_ads" to false
)

/**
 * Mapping from 1.0.5 consent scheme in [PrivacyGate] to the 2.0.1 [TrackingConsent] equivalent consent types.
 */
val consentSchemeMapping_1_0_5_to_2_0_1: Map<String, String?> = mapOf(
   "functional" to "is_functional",
   "analytics" to "is_analytics",
   "personalisation" to "is_personalisation",
   "marketing" to "is_marketing",
   "socialMedia" to "is_social_media",
   "targetedAdvertising" to "is_targeted_advertising",
   "nonPersonalisedAds" to "is_non_personalised_ads",
   "advertising1" to null,
   "advertising2" to null,
   "advertising3" to null,
   "advertising4" to null,
   "advertising7" to null,
   "advertising9" to null,
   "advertising10" to null,
   "deviceLocation" to "is_device_location",
   "onlineGamblingAds" to "is_online_gambling_ads"
)


/**
 * Returns a map representation of the [TrackingConsent].
 *
 * `is_online_gambling_ads` is taken from `contentRecommendation`.
 */
fun TrackingConsent.toConsentMap(): Map<String, Boolean> {
   // "has_given_consent", "is_functional" and "is_analytics" are always true here, whatever the
   // object holds; "is_online_gambling_ads" mirrors contentRecommendation.
   return mapOf(
      "has_given_consent" to true,
      "is_functional" to true,
      "is_analytics" to true,
      "is_personalisation" to personalisation,
      "is_marketing" to marketing,
      "is_social_media" to socialMediaCookies,
      "is_targeted_advertising" to targetedAdvertising,
      "is_non_personalised_ads" to nonPersonalisedAds,
      "is_device_location" to deviceLocation,
      "is_online_gambling_ads" to contentRecommendation
   )
}

/**
 * Maps an old [PrivacyGate] consent scheme to the current TrackingConsent scheme.
 */
fun Map<String, Boolean>.mapPrivacyConsentSchemeToNewest(): Map<String, Boolean>? {
   // Never returns null despite the nullable type; an empty input still yields every mapped key
   // plus the three forced true ones.
   val mappedConsent = mutableMapOf<String, Boolean>().apply {
      for ((oldConsentType, granted) in this@mapPrivacyConsentSchemeToNewest) {
         // Old keys mapped to null (the "advertisingN" entries) and unknown keys are dropped.
         consentSchemeMapping_1_0_5_to_2_0_1[oldConsentType]?.let { newConsentType ->
            put(newConsentType, granted)
         }
      }

      // Fill missing consent types from the source map, defaulting to false
      for (newConsentType in consentSchemeMapping_1_0_5_to_2_0_1.values) {
         // Lets a source already using new-scheme names pass through, e.g. {"is_marketing": true}
         // keeps true, while absent types become false.
         if (newConsentType != null && !containsKey(newConsentType)) {
            put(newConsentType, this@mapPrivacyConsentSchemeToNewest[newConsentType] ?: false)
         }
      }

      //Ensure we keep the required keys in the mapped consent, just in case.
      put("has_given_consent",true)
      // Forced after mapping, so a source value of false for functional or analytics is
      // overwritten.
      put("is_functional", true)
      put("is_analytics", true)
   }
   return mappedConsent
}
