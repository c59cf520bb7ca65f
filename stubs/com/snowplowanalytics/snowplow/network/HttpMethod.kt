// Stand-in for the Snowplow Android tracker (not served here).
package com.snowplowanalytics.snowplow.network

enum class HttpMethod { GET, POST }
