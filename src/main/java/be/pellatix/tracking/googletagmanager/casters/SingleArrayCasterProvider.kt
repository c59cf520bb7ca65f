package be.pellatix.tracking.googletagmanager.casters

import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import be.pellatix.tracking.util.toJsonElement
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonArray

/**
 * SingleArrayCasterProvider
 *
 * Wraps the given single value inside a serialized JSON array structure ([CastObject]).
 *
 * - If the input is a JSON array string (e.g. `"[ \"a\" ]"` or `"[{ \"a\" : \"b\" }]"`),
 *   the outer brackets will be removed before wrapping the inner value in an array.
 * - The resulting array will contain exactly one element.
 * - The output is a serialized [CastObject] with the type [CastType.SINGLE_ARRAY].
 *
 * Example usage:
 * input = "a"
 * → value = ["a"]
 * → CastObject(value = ["a"], type = SINGLE_ARRAY)
 *
 * input = "[ \"a\" ]"
 * → value = ["a"]
 * → CastObject(value = ["a"], type = SINGLE_ARRAY)
 *
 * input = "[{ \"a\" : \"b\" }]"
 * → value = [{ "a" : "b" }]
 * → CastObject(value = [{ "a" : "b" }], type = SINGLE_ARRAY)
 */
class SingleArrayCasterProvider : CustomVariableProvider {

    override fun getValue(params: Map<String, Any>): String {
        val input = params["input"]

        // Only string inputs are trimmed and stripped of one outer bracket pair: a JSON array of one
        // element gives that element, so "[ \"a\" ]" becomes "a"; other bracketed text keeps its
        // inner text. Non-string inputs pass through unchanged.
        val cleanedInput = (input as? String)?.trim()?.let { text ->
            runCatching { Json.parseToJsonElement(text).jsonArray.single() }.getOrNull() ?: text.removeSurrounding("[", "]")
        } ?: input

        // The result always holds exactly one element, even when the input is null.
        val value = JsonArray(listOf(cleanedInput.toJsonElement()))

        val wrapped = CastObject(
            value = value,
            type = CastType.SINGLE_ARRAY
        )

        return Json.encodeToString(wrapped)
    }
}
