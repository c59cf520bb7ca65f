package be.pellatix.tracking.consent

/**
 * Read side of consent state; implementations answer false rather than fail when no information
 * exists.
 */
interface ConsentReader {

    /**
     * Keys follow the TrackingConsent scheme, such as "is_analytics"; an empty map means no
     * consent information is available.
     */
    fun getConsentContext(): Map<String, Boolean>

    /**
     * Checks whether the user has granted the provided [permission].
     *
     * The consent provider is asked first if one is set; otherwise the
     * information from [TrackingConsent] is used.
     *
     * @param permission A permission key.
     *
     * @return `true` if this permission has been granted,
     * `false` otherwise or if the information is invalid.
     */
    fun hasCustomPermission(permission: String): Boolean
    /**
     * Checks whether the user has granted the provided [permission].
     *
     * The consent provider is asked first if one is set; otherwise the
     * information from [TrackingConsent] is used.
     *
     * @param permission A permission key.
     *
     * @return `true` if this permission has been granted,
     * `false` otherwise or if the information is invalid.
     */
    fun isCustomPurposeAllowed(permission: String): Boolean

    /**
     * Checks whether the user has granted the provided consent [permission],
     * based on the map returned by [getConsentContext].
     *
     * @param permission A permission key.
     *
     * @return `true` if this permission has been granted, `false` otherwise,
     * or if no consent information is available.
     */
    fun getTrackingConsent(permission: String): Boolean

    /**
     * Checks whether there is any consent information available.
     *
     * Consent information may come from [TrackingConsent] and from a
     * consent provider. It is not required for a [ConsentProvider]
     * to be set for this method to return `true`. A consent update by itself
     * is enough.
     *
     * @return Whether there is consent information available.
     */
    fun isConsentSet(): Boolean


    /**
     * Calculates whether Snowplow is allowed based on the most recent user consent information.
     *
     * @return Whether Snowplow should be allowed or not.
     */
    fun isSnowplowAllowed(): Boolean
}
