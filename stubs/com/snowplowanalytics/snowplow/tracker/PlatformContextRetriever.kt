// Stand-in for the Snowplow Android tracker (not served here).
package com.snowplowanalytics.snowplow.tracker

/**
 * Reads the advertising id each time a platform context needs it.
 */
class PlatformContextRetriever {
    var androidIdfa: (() -> String?)? = null
}
