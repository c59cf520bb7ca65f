package be.pellatix.tracking.snowplow

import be.pellatix.tracking.snowplow.model.SnowplowEvent
import be.pellatix.tracking.util.toJsonElement
import be.pellatix.tracking.util.toList
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts GTM parameters to a serialised Snowplow context, and an event's "…Context" parameters
 * back to Snowplow entities.
 */
class SnowplowContextConverter(
    private val snowplowErrorBuilder: SnowplowErrorBuilder,
) {

    /**
     * {"schema": <the "schema" parameter>, "data": <every other parameter, cast values unwrapped>},
     * or null without a schema.
     */
    fun buildContext(parameters: Map<String, Any?>): String? {
        // A missing or non-string schema gives null instead of a context without a schema.
        val schema = parameters[SCHEMA_KEY] as? String ?: return null
        // Every parameter except the schema goes into data, passed through JSON text so it can be
        // unwrapped as a JSONObject.
        val data = JSONObject(parameters.filterKeys { it != SCHEMA_KEY }.toJsonElement().toString())
        // For example, {schema=s, section=news} gives {"schema":"s","data":{"section":"news"}}.
        return JSONObject()
            .put(SCHEMA_KEY, schema)
            .put(DATA_KEY, SnowplowTypeUnwrapper.unwrapJSONObject(data))
            .toString()
    }

    /**
     * Each context parameter holds one serialised context or an array of them. One that can't be
     * read adds an error instead; a blank one adds nothing.
     */
    fun extractContexts(event: SnowplowEvent): Pair<List<SelfDescribingJson>, List<SnowplowErrorBuilder.Error>> {
        val contexts = mutableListOf<SelfDescribingJson>()
        val errors = mutableListOf<SnowplowErrorBuilder.Error>()
        // Blank parameters are skipped before parsing, so they add neither a context nor an error.
        event.customContexts.filter { it.isNotBlank() }.forEach { raw ->
            try {
                // Trimmed so that whitespace before "[" still lets the parameter be read as an
                // array.
                val json = raw.trim()
                val objects = if (json.startsWith("[")) JSONArray(json).toList() else listOf(JSONObject(json))
                contexts += objects.map {
                    // An array item that is not an object fails the whole parameter, and contexts
                    // already read from that parameter are dropped.
                    val context = it as? JSONObject ?: throw JSONException("Not a context: $it")
                    // A context without schema or data also throws JSONException, which is caught
                    // below.
                    SelfDescribingJson(
                        context.getString(SCHEMA_KEY),
                        SnowplowTypeUnwrapper.unwrapJSONObject(context.getJSONObject(DATA_KEY)),
                    )
                }
            } catch (e: JSONException) {
                // Adds one error per unreadable parameter, with the event's method and all its
                // parameters, while the other parameters still convert.
                errors += snowplowErrorBuilder.build(
                    SnowplowErrorBuilder.ErrorType.Context,
                    event.parameters[SnowplowEvent.METHOD_KEY] as? String,
                    event.parameters,
                )
            }
        }
        return contexts to errors
    }

    private companion object {
        const val SCHEMA_KEY = "schema"
        const val DATA_KEY = "data"
    }
}
