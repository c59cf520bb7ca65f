/*
 * Models the Snowplow events: Creator turns each TrackingEvent subtype into the matching subclass
 * with the given Snowplow config, and the base class reads the method and custom contexts from the
 * shared parameters.
 */
package be.pellatix.tracking.snowplow.model

import be.pellatix.tracking.base.model.TrackingEvent
import be.pellatix.tracking.config.TrackingConfig

sealed class SnowplowEvent {
    abstract val parameters: Map<String, Any?>

    /**
     * Throws if the method entry is missing, null or not a String.
     */
    val method: String
        get() = parameters[METHOD_KEY] as String

    /**
     * Recomputed on each read: keeps String values of keys such as userContext, skipping any other
     * values.
     */
    val customContexts: List<String>
        get() = parameters
            .filterKeys { it.endsWith(CONTEXT_KEY_SUFFIX) }
            .values
            .mapNotNull { it as? String }

    object Creator {
        fun create(
            trackingEvent: TrackingEvent,
            snowplowConfig: TrackingConfig.Snowplow,
        ): SnowplowEvent = when (trackingEvent) {
            is TrackingEvent.PageView -> PageView(trackingEvent.parameters, snowplowConfig)
            is TrackingEvent.Structured -> Structured(trackingEvent.parameters, snowplowConfig)
            is TrackingEvent.Unstructured -> Unstructured(trackingEvent.parameters, snowplowConfig)
            is TrackingEvent.DeepLink -> DeepLink(trackingEvent.parameters, snowplowConfig)
        }
    }

    companion object {
        const val CONTEXT_KEY_SUFFIX = "Context"
        const val METHOD_KEY = "method"
    }
}
