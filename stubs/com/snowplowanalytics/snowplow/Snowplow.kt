// Stand-in for the Snowplow Android tracker, which is not served here: a small working replacement
// with only the members this project calls. Each tracked event is really sent, as JSON by HTTP POST
// to the collector endpoint, off the main thread.
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

/**
 * The context is ignored here, unlike the Snowplow tracker, which needs it.
 */
object Snowplow {
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        vararg configurations: Configuration,
    ): TrackerController = TrackerController(namespace, network, configurations.toList())
}
