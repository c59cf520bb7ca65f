// Stand-in for the Snowplow Android tracker's events (not served here): only the members this
// project calls.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import org.json.JSONObject

abstract class Event {
    val entities = mutableListOf<SelfDescribingJson>()

    fun entities(entities: List<SelfDescribingJson>) = apply { this.entities += entities }

    /** The event's own fields, as sent. */
    abstract fun payload(): JSONObject
}

/**
 * No screen id is sent, whereas the Snowplow tracker's ScreenView always carries a generated UUID
 * id.
 */
class ScreenView(val name: String) : Event() {
    var type: String? = null
    override fun payload(): JSONObject = JSONObject().put("event", "screen_view").put("name", name).put("type", type)
}

class Structured(val category: String, val action: String) : Event() {
    var label: String? = null
    var property: String? = null
    var value: Double? = null
    override fun payload(): JSONObject = JSONObject().put("event", "structured").put("category", category)
        .put("action", action).put("label", label).put("property", property).put("value", value)
}

class SelfDescribing(val schema: String, val payload: Map<String, Any?>) : Event() {
    override fun payload(): JSONObject =
        JSONObject().put("event", "self_describing").put("data", SelfDescribingJson(schema, payload).toJson())
}

class DeepLinkReceived(val url: String) : Event() {
    var referrer: String? = null
    fun referrer(referrer: String?) = apply { this.referrer = referrer }
    override fun payload(): JSONObject = JSONObject().put("event", "deep_link_received").put("url", url).put("referrer", referrer)
}
