/*
 * Wraps the device context, converted to a map, in a Snowplow self-describing context under the
 * configured tracking SDK schema.
 */
package be.pellatix.tracking.builder

import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.deviceContext.DeviceContext

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

internal object DeviceContextEventBuilder {
    fun build(
        deviceContext: DeviceContext,
        snowplowConfig: TrackingConfig.Snowplow,
    ): SelfDescribingJson {
        return SelfDescribingJson(snowplowConfig.schema.trackingSdk, deviceContext.toMap())
    }
}
