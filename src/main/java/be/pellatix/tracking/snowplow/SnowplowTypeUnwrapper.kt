package be.pellatix.tracking.snowplow

import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import org.json.JSONException
import org.json.JSONObject

object SnowplowTypeUnwrapper {

    /**
     * Replaces every value that holds a serialized CastObject by its unwrapped value.
     * Other values are kept as they are.
     */
    fun unwrapMapString(input: Map<String, String>): Map<String, Any?> =
        input.mapValues { (_, raw) ->
            val s = raw.trim()
            // A value that is not valid JSON, or valid JSON that is not a CastObject, yields null
            // here and the original untrimmed string is kept.
            val castObject = safeParseToJsonElement(s)
                ?.let(::tryDeserializeAsCastObject)
            if (castObject != null) unwrapCastObjectValue(castObject) else raw
        }

    /**
     * Unwraps the CastObjects nested in the given JSONObject, keeping numerics/booleans/null/arrays/objects.
     */
    @Throws(JSONException::class)
    fun unwrapJSONObject(input: JSONObject): JSONObject {
        val jsonString = input.toString()

        // An unparsable string gives null, which unwraps to null and becomes JsonNull, so the
        // JSONObject constructor below then throws JSONException.
        val jsonElement = safeParseToJsonElement(jsonString)
            .let(::unwrapJsonElement)
            .let(::toJsonElement)

        return JSONObject(jsonElement.toString())

    }

    /**
     * Tries the element itself first, then a string whose content is itself a serialized
     * CastObject; any decode failure gives null rather than throwing.
     */
    private fun tryDeserializeAsCastObject(elem: JsonElement): CastObject? =
        runCatching { Json.decodeFromJsonElement(CastObject.serializer(), elem) }
            .getOrNull()
            ?: (elem as? JsonPrimitive)?.takeIf { it.isString }
                ?.let { runCatching { Json.decodeFromJsonElement(CastObject.serializer(), Json.parseToJsonElement(it.content)) }.getOrNull() }

    private fun unwrapJsonElement(elem: JsonElement?): Any? =
        when (elem) {
            null, is JsonNull -> null
            is JsonObject -> unwrapJsonObject(elem)
            is JsonArray -> elem.map(::unwrapJsonElement)
            is JsonPrimitive -> unwrapPrimitive(elem)
        }

    private fun unwrapJsonObject(obj: JsonObject): Any? {
        val castObject = tryDeserializeAsCastObject(obj)
        // An object that decodes as a CastObject is replaced by its value, so its own fields are
        // not walked as a plain map.
        if (castObject != null) return unwrapCastObjectValue(castObject)
        return obj.mapValues { unwrapJsonElement(it.value) }
    }

    /**
     * Converts the value of a CastObject according to its type:
     *
     * - Arrays/SingleArrays: return the unwrapped elements as a list
     * - JSON_parsed: return unwrapped value (may be object, array, or primitive)
     * - JSON_string: return the JSON string as-is
     */
    private fun unwrapCastObjectValue(castObject: CastObject): Any? {
        val elem = castObject.value ?: return null
        return when (castObject.type) {
            CastType.NUMBER -> elem.unwrapNumber()
            CastType.BOOLEAN -> elem.jsonPrimitive.booleanOrNull
            CastType.ARRAY, CastType.SINGLE_ARRAY -> (elem as? JsonArray)?.map(::unwrapJsonElement)
            CastType.STRING -> elem.jsonPrimitive.contentOrNull ?: ""
            // Blank text and the literal text "null" both map to null, unlike STRING which turns a
            // missing value into an empty string.
            CastType.STRING_OR_NULL -> elem.jsonPrimitive.contentOrNull?.takeIf { it.isNotBlank() && it != "null" }
            CastType.JSON_PARSED -> elem.let(::unwrapJsonElement)
            CastType.JSON_STRING -> elem.jsonPrimitive.contentOrNull   // return raw JSON STRING
        }
    }

    private fun JsonElement.unwrapNumber(): Number? =
        jsonPrimitive.content.toDoubleOrNull()?.asIntIfWhole()

    /**
     * Whole values become Int, so 3.0 gives 3 while 3.5 stays Double; values beyond Int range
     * become Long.
     */
    private fun Double.asIntIfWhole(): Number = if (this % 1.0 == 0.0) (if (toInt().toDouble() == this) toInt() else toLong()) else this

    private fun unwrapPrimitive(elem: JsonPrimitive): Any? = when {
        // A JSON string holding the text "null" is treated as null; other strings keep their
        // quoted content without number or boolean parsing.
        elem.isString -> if (elem.content == "null") null else elem.content
        elem.booleanOrNull != null -> elem.boolean
        // Checked from narrowest to widest so 5 stays Int, 5000000000 becomes Long and 1.5 a Float;
        // a decimal that a Float can't hold exactly, such as 1234567.89, stays a Double.
        elem.intOrNull != null -> elem.int
        elem.longOrNull != null -> elem.long
        elem.floatOrNull?.takeIf { it.toDouble() == elem.double } != null -> elem.float
        elem.doubleOrNull != null -> elem.double
        else -> elem.contentOrNull
    }

    private fun toJsonElement(any: Any?): JsonElement = when (any) {
        null -> JsonNull
        is Map<*, *> -> buildJsonObject {
            // Map keys are cast to String; a non-string key throws ClassCastException.
            any.forEach { (k, v) ->
                put(k as String, toJsonElement(v))
            }
        }
        is List<*> -> buildJsonArray {
            any.forEach { add(toJsonElement(it)) }
        }
        is Array<*> -> buildJsonArray {
            any.forEach { add(toJsonElement(it)) }
        }
        is Number -> JsonPrimitive(any)
        is Boolean -> JsonPrimitive(any)
        is String -> JsonPrimitive(any)
        else -> JsonPrimitive(any.toString())
    }

    /**
     * Any parse failure yields null instead of an exception.
     */
    fun safeParseToJsonElement(json: String): JsonElement? =
        try {
            Json.parseToJsonElement(json)
        } catch (e: Exception) {
            null
        }
}
