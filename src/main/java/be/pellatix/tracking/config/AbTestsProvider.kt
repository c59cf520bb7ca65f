package be.pellatix.tracking.config

/**
 * Provides the active A/B tests, mapped from test id to variant.
 */
interface AbTestsProvider {
    /**
     * Keys are test ids and values are variants, each pair becomes one A/B test context entry.
     */
    fun getAbTests(): Map<String, String>
}
