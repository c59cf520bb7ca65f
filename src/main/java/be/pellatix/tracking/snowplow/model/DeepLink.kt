/*
 * Holds a deep-link event's parameters and reads its two URL fields from them.
 */
package be.pellatix.tracking.snowplow.model

import be.pellatix.tracking.config.TrackingConfig

data class DeepLink(
    override val parameters: Map<String, Any?>,
    val config: TrackingConfig.Snowplow
) : SnowplowEvent() {

    val referrerUrl = parameters[REFERRER_URL_KEY] as? String
    /**
     * Unlike referrerUrl, a missing or non-String value gives an empty string, never null.
     */
    val deepLinkUrl = parameters[DEEP_LINK_URL_KEY] as? String ?: ""

    companion object {
        private const val DEEP_LINK_URL_KEY = "deep_link_url"
        private const val REFERRER_URL_KEY = "referrer_url"
    }
}
