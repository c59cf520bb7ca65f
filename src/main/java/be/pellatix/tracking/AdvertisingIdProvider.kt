package be.pellatix.tracking

/**
 * Supplies the advertising id that Snowplow's platform context reads each time it needs it.
 */
interface AdvertisingIdProvider {
    /**
     * May return null. It is asked on every read, so a changed id is seen.
     */
    fun getAdvertisingId(): String?
}
