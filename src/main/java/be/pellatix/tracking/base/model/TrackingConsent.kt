/*
 * Holds one on/off consent flag for each of nine tracking categories as one immutable value.
 */
package be.pellatix.tracking.base.model

import be.pellatix.tracking.base.annotation.DocumentedCode
import be.pellatix.tracking.base.annotation.InDocumentation

@InDocumentation([
    DocumentedCode.CLASS_NAME,
    DocumentedCode.CONSTRUCTOR
])
/**
 * As a data class, equal flags mean equal consents, and copy can change one flag.
 */
data class TrackingConsent(
    val contentRecommendation: Boolean,
    val socialMediaCookies: Boolean,
    val analytics: Boolean,
    val deviceLocation: Boolean,
    val functional: Boolean,
    val marketing: Boolean,
    val nonPersonalisedAds: Boolean,
    val personalisation: Boolean,
    val targetedAdvertising: Boolean
)
