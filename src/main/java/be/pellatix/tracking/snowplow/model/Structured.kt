package be.pellatix.tracking.snowplow.model

import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.util.optionalDoubleValue
import be.pellatix.tracking.util.optionalStringValue
import be.pellatix.tracking.util.stringValue

/**
 * A Snowplow structured event whose fields are read from parameters and fall back to the
 * configured defaults when a key is absent.
 */
internal data class Structured(
    override val parameters: Map<String, Any>,
    val config: TrackingConfig.Snowplow,
) : SnowplowEvent() {
    companion object {
        private const val ACTION_KEY = "setAction"
        private const val CATEGORY_KEY = "setCategory"
        private const val GIGYA_ID_KEY = "gigyaId"
        private const val LABEL_KEY = "setLabel"
        private const val PROPERTY_KEY = "setProperty"
        private const val VALUE_KEY = "setValue"
    }

    /**
     * An empty string is kept as is, because replaceEmpty is off; only a missing key uses the
     * default.
     */
    val category = parameters.stringValue(
        key = CATEGORY_KEY,
        default = config.defaultValues.eventCategory,
    )
    val action = parameters.stringValue(
        key = ACTION_KEY,
        default = config.defaultValues.eventAction,
    )
    val label = parameters.optionalStringValue(
        key = LABEL_KEY,
        default = config.defaultValues.eventLabel,
    )
    val property = parameters.optionalStringValue(
        key = PROPERTY_KEY,
        default = config.defaultValues.eventProperty,
    )
    /**
     * A number (a NUMBER cast of a whole value arrives as an Int) or a numeric String is accepted,
     * so "2.5" gives 2.5; anything else, or an unparsable string, falls back to the default.
     */
    val value = parameters.optionalDoubleValue(
        key = VALUE_KEY,
        default = config.defaultValues.eventValue,
    )
    /**
     * Only the gigyaId entry goes to the user context, and when that key is absent the map is
     * empty.
     */
    val userContext: Map<String, Any> =
        parameters.filterKeys {
            it == GIGYA_ID_KEY
        }
}
