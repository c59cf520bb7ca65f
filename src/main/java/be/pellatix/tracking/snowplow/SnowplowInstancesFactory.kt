/*
 * Thin wrappers that construct Snowplow configuration objects and the tracker, gathered in one
 * object so SnowplowInitializer can be handed a substitute in tests.
 */
package be.pellatix.tracking.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.FocalMeterConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.PlatformContextRetriever
import com.snowplowanalytics.snowplow.util.TimeMeasure
import java.util.concurrent.TimeUnit

object SnowplowInstancesFactory {

    /**
     * Events are always sent with HTTP POST to the given endpoint.
     */
    fun createNetworkConfiguration(endpoint: String): NetworkConfiguration {
        return NetworkConfiguration(endpoint, HttpMethod.POST)
    }

    /**
     * appId is the only value set here; callers chain the builder-style setters on the result.
     */
    fun createTrackerConfiguration(appId: String): TrackerConfiguration =
        TrackerConfiguration(appId)

    /**
     * Whole minutes become TimeMeasure values; for example, foregroundMinutes 30 gives a 30-minute
     * foreground timeout. The Int is widened to Long first.
     */
    fun createSessionConfiguration(
        foregroundMinutes: Int,
        backgroundMinutes: Int,
    ): SessionConfiguration {
        val foreground = TimeMeasure(foregroundMinutes.toLong(), TimeUnit.MINUTES)
        val background = TimeMeasure(backgroundMinutes.toLong(), TimeUnit.MINUTES)

        return SessionConfiguration(
            foregroundTimeout = foreground,
            backgroundTimeout = background,
        )
    }

    fun createPlatformContextRetriever(): PlatformContextRetriever = PlatformContextRetriever()

    /**
     * processUserId is passed through unchanged; SnowplowInitializer supplies a function that maps
     * the Snowplow user id to a salted hash.
     */
    fun createFocalMeterConfigurationFactory(
        kantarEndpoint: String,
        processUserId: (initial: String) -> String,
    ): FocalMeterConfiguration = FocalMeterConfiguration(
        kantarEndpoint = kantarEndpoint,
        processUserId = processUserId,
    )

    /**
     * The array is passed as the vararg parameter, so its order is the order Snowplow receives.
     */
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        config: Array<Configuration>
    ): TrackerController = Snowplow.createTracker(
        context = context,
        namespace = namespace,
        network = network,
        configurations = config,
    )
}
