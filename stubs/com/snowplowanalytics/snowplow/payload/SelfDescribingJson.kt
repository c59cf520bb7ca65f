// Stand-in for the Snowplow Android tracker (not served here).
package com.snowplowanalytics.snowplow.payload

import org.json.JSONObject

/**
 * A schema and its data (a map, a JSONObject or any JSON value).
 */
class SelfDescribingJson(val schema: String, val data: Any?) {
    fun toJson(): JSONObject = JSONObject().put("schema", schema).put("data", JSONObject.wrap(data) ?: JSONObject.NULL)
}
