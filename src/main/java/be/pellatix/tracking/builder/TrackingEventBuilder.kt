/*
 * Converts a raw string map into a TrackingEvent subtype chosen by its "method" entry, passing the
 * unwrapped non-null values along as parameters.
 */
package be.pellatix.tracking.builder

import be.pellatix.tracking.base.model.TrackingEvent
import be.pellatix.tracking.snowplow.SnowplowTypeUnwrapper

/**
 * Builds a TrackingEvent from a raw payload, picking the event type from its "method" entry.
 */
object TrackingEventBuilder : Builder<Map<String, String>, TrackingEvent> {

    override fun build(param: Map<String, String>): TrackingEvent {
        val method = param[METHOD]
        // Entries the unwrapper maps to null are dropped rather than kept with null values.
        val parameters = SnowplowTypeUnwrapper.unwrapMapString(param).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

        // Example: method "screen_view" yields PageView; a missing or unknown method, like
        // "click", falls back to Structured, same as "event".
        return when (method) {
            METHOD_DEEP_LINK -> TrackingEvent.DeepLink(parameters)
            METHOD_UNSTRUCTURED_EVENT -> TrackingEvent.Unstructured(parameters)
            METHOD_PAGE_VIEW, METHOD_SCREEN_VIEW -> TrackingEvent.PageView(parameters)
            METHOD_STRUCTURED_EVENT, METHOD_CUSTOM_EVENT -> TrackingEvent.Structured(parameters)
            else -> TrackingEvent.Structured(parameters)
        }
    }

    /**
     * Key read from the payload to choose the event type.
     */
    private const val METHOD = "method"
    private const val METHOD_DEEP_LINK = "deep_link"
    private const val METHOD_PAGE_VIEW = "page_view"
    private const val METHOD_SCREEN_VIEW = "screen_view"
    private const val METHOD_STRUCTURED_EVENT = "structured_event"
    private const val METHOD_CUSTOM_EVENT = "event"
    private const val METHOD_UNSTRUCTURED_EVENT = "unstructured_event"
}
