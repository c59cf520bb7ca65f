// Stand-in for the Snowplow Android tracker (not served here).
package com.snowplowanalytics.snowplow.util

import java.util.concurrent.TimeUnit

data class TimeMeasure(val duration: Long, val unit: TimeUnit)
