package be.pellatix.tracking.googletagmanager.casters

import android.util.Log
import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * JsonParseCasterProvider
 *
 * Parses the input to a JSON object.
 *
 * - The input is parsed from raw JSON to an object using JsonElement.
 * - If parsing fails, the value is null.
 * - The result is wrapped in a [CastObject] with the type set to [CastType.JSON_PARSED].
 *
 * Example usage:
 * input = "{\"key\":\"value\"}"
 * → value = { "key": "value" }
 * → CastObject(value = { "key": "value" }, type = JSON_PARSED)
 */
class JsonParseCasterProvider : CustomVariableProvider {
    private val tag = "JsonParseCasterProvider"

    override fun getValue(params: Map<String, Any>): String {
        val inputString = params["input"]?.toString()

        val parsedJson: JsonElement = try {
            // Null, empty or whitespace-only input maps to JSON null without attempting a parse,
            // so no warning is logged for it.
            if (inputString.isNullOrBlank()) {
                JsonNull
            } else {
                // Any valid JSON is accepted, including bare numbers, strings and arrays, not only
                // objects.
                Json.parseToJsonElement(inputString)
            }
        } catch (e: Exception) {
            // A malformed input is logged and replaced by JSON null, so this provider never throws
            // for bad JSON.
            Log.w(tag, "WARNING: Failed to parse JSON string: \"$inputString\". Reason: ${e.localizedMessage}")
            JsonNull
        }

        val wrapped = CastObject(
            value = parsedJson,
            type = CastType.JSON_PARSED
        )

        return Json.encodeToString(wrapped)
    }
}
