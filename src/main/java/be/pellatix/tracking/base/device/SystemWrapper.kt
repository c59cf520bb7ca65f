package be.pellatix.tracking.base.device

/**
 * Small wrapper around Java `System` properties.
 */
internal class SystemWrapper {
    /**
     * Read once at construction. It is null when the system sets no http.agent property.
     */
    val userAgent: String? = System.getProperty("http.agent")
}
