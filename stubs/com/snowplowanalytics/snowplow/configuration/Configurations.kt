// Stand-in for the Snowplow Android tracker's configuration API (not served here): only the members
// this project calls.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.PlatformContextRetriever
import com.snowplowanalytics.snowplow.util.TimeMeasure

interface Configuration

class NetworkConfiguration(val endpoint: String, val method: HttpMethod) : Configuration

/**
 * The switches are kept as they are set; this replacement sends no automatic events or contexts.
 */
class TrackerConfiguration(var appId: String) : Configuration {
    val switches = mutableMapOf<String, Boolean>()
    var platformContextRetriever: PlatformContextRetriever? = null

    private fun set(name: String, value: Boolean) = apply { switches[name] = value }
    /**
     * Only recorded: entities and self-describing data always go out as plain JSON, while the
     * Snowplow tracker base64-encodes them when this is true, its default.
     */
    fun base64encoding(value: Boolean) = set("base64encoding", value)
    fun sessionContext(value: Boolean) = set("sessionContext", value)
    fun platformContext(value: Boolean) = set("platformContext", value)
    fun geoLocationContext(value: Boolean) = set("geoLocationContext", value)
    fun lifecycleAutotracking(value: Boolean) = set("lifecycleAutotracking", value)
    fun screenViewAutotracking(value: Boolean) = set("screenViewAutotracking", value)
    fun screenContext(value: Boolean) = set("screenContext", value)
    fun applicationContext(value: Boolean) = set("applicationContext", value)
    fun exceptionAutotracking(value: Boolean) = set("exceptionAutotracking", value)
    fun screenEngagementAutotracking(value: Boolean) = set("screenEngagementAutotracking", value)
    fun installAutotracking(value: Boolean) = set("installAutotracking", value)
    fun userAnonymisation(value: Boolean) = set("userAnonymisation", value)
    fun deepLinkContext(value: Boolean) = set("deepLinkContext", value)
}

class SessionConfiguration(val foregroundTimeout: TimeMeasure, val backgroundTimeout: TimeMeasure) : Configuration

class FocalMeterConfiguration(val kantarEndpoint: String, val processUserId: (String) -> String) : Configuration
