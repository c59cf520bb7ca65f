package be.pellatix.tracking.snowplow.model

import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.util.stringValue

/**
 * A self-describing event whose payload is every parameter except context lists, the schema and
 * "method".
 */
internal data class Unstructured(
    override val parameters: Map<String, Any>,
    val config: TrackingConfig.Snowplow,
) : SnowplowEvent() {
    companion object {
        private const val SCHEMA_KEY = "schema"
    }

    /**
     * The event's custom data.
     *
     * Will contain all parameters that are not context lists and that are not [schema] or "method".
     */
    val customData =
        parameters.filterKeys {
            // Keys ending in "Context" hold context lists and are kept out of the payload.
            !it.endsWith(CONTEXT_KEY_SUFFIX)
        }.filterKeys { key ->
            key !in listOf(SCHEMA_KEY, METHOD_KEY)
        }

    /** The schema value, or a generic error schema if missing. */
    val schema =
        parameters.stringValue(
            key = SCHEMA_KEY,
            default = config.schema.trackingError,
            replaceEmpty = true,
        )
}
