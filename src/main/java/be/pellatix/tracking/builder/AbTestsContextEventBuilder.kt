/*
 * Turns a test-id-to-variant map into a Snowplow self-describing context under the configured A/B
 * test schema.
 */
package be.pellatix.tracking.builder

import be.pellatix.tracking.config.TrackingConfig

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

internal object AbTestsContextEventBuilder {
    fun build(
        experiments: Map<String, String>,
        snowplowConfig: TrackingConfig.Snowplow,
    ): SelfDescribingJson {
        // One object per entry; an empty map gives an empty variations list.
        val data = experiments.map { mapOf("testId" to it.key, "variant" to it.value) }
        val payload = mapOf(
            "variations" to data
        )
        return SelfDescribingJson(
            snowplowConfig.schema.abTestContext,
            payload,
        )
    }
}
