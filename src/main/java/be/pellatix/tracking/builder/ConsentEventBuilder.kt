/*
 * Builds the Snowplow consent context from the reader's current consent, tagged with the
 * configured consent schema.
 */
package be.pellatix.tracking.builder

import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.consent.ConsentReader
import be.pellatix.tracking.consent.consentDefaultsMap

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

import org.json.JSONObject

internal object ConsentEventBuilder {
    fun build(
        consentReader: ConsentReader,
        snowplowConfig: TrackingConfig.Snowplow,
    ): SelfDescribingJson {
        val consentContext = consentReader.getConsentContext()
        // Empty consent falls back to the defaults map wrapped in a JSONObject; otherwise the
        // reader's context goes through as is.
        val payload: Any = if (consentContext.isEmpty()) {
            JSONObject(consentDefaultsMap)
        } else {
            consentContext
        }
        return SelfDescribingJson(
            snowplowConfig.schema.jsonConsent,
            payload,
        )
    }
}
