package be.pellatix.tracking.base.model

/**
 * Sealed, so a when over the event type can cover all four kinds without an else branch.
 */
sealed class TrackingEvent {
    /**
     * Every event carries a parameter map, which may be empty; values are non-null since the map
     * type is Any, not Any?.
     */
    abstract val parameters: Map<String, Any>
    
    
    /**
     * When the user opens the app using a deep link URL
     * @param parameters is a map with the parameters of the deep link event
     */
    data class DeepLink(override val parameters: Map<String, Any>) : TrackingEvent()
    
    /**
     * When the page should be registered as visited/viewed
     * @param parameters is a map with optional parameters for the page view tracking
     */
    data class PageView(override val parameters: Map<String, Any>) : TrackingEvent()
    
    /**
     * When a structured analytical event should be tracked
     * @param parameters is a map with parameters required by the tracking adapter to send the event to a provider
     */
    data class Structured(override val parameters: Map<String, Any>) : TrackingEvent()
    
    /**
     * When an unstructured analytical event should be tracked
     * @param parameters is a map with parameters required by the tracking adapter to send the event to a provider
     */
    data class Unstructured(override val parameters: Map<String, Any>) : TrackingEvent()
}
