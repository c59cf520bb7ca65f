/*
 * Converts loosely typed values, including org.json ones, into kotlinx JsonElement trees,
 * recursing through arrays, lists and maps, with map keys turned into strings. Strings become
 * booleans, parsed JSON when their shape passes the bracket checks below, or plain string
 * primitives; any other object is encoded with a serializer looked up from its runtime class.
 */
package be.pellatix.tracking.util

import kotlin.reflect.full.createType
import kotlin.text.RegexOption
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer
import org.json.JSONArray
import org.json.JSONObject

internal fun Any?.toJsonElement(): JsonElement {
    // Kotlin null and the org.json NULL sentinel both become JsonNull.
    if (this == null || this == JSONObject.NULL) return JsonNull

    return when (this) {
        is JsonElement -> this
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is String -> asJsonElement(value = this)
        is Array<*> -> JsonArray(map { it.toJsonElement() })
        is List<*> -> JsonArray(map { it.toJsonElement() })
        is Map<*, *> ->
            JsonObject(
                entries.associate { entry ->
                    entry.key.toString() to entry.value.toJsonElement()
                },
            )
        else -> {
            // Manually constructed an actual KType instance with this input type
            val serializer = serializer(type = this::class.createType())
            // Encode this input as a JSON element
            Json.encodeToJsonElement(serializer, this)
        }
    }
}

/**
 * Reads indices 0 until length, so a three-item array reads 0, 1, 2; nested values stay org.json
 * objects.
 */
internal fun JSONArray.toList() = (0 until length()).map { i: Int -> get(i) }

/**
 * The strict boolean check runs first and is case-sensitive: "true" becomes a boolean, "True"
 * stays text.
 */
private fun asJsonElement(value: String): JsonElement {
    // Check for 'true' or 'false'
    value.toBooleanStrictOrNull()?.let { return JsonPrimitive(it) }

    // Try to parse as JSON, but only if the JSON looks 'valid' according to use
    if (value.looksLikeJsonContent()) {
        // Text that looks like JSON but fails to parse, such as "{oops}", ends up as a string
        // primitive.
        try {
            return Json.decodeFromString(JsonElement.serializer(), value)
        } catch (e: IllegalArgumentException) {
            // Not valid JSON, fall through to JsonPrimitive
        }
    }

    return JsonPrimitive(value)
}

private fun String.looksLikeJsonContent() = looksLikeJsonArray() || looksLikeJsonObject()

private fun String.looksLikeJsonObject() = startsWith("{") && endsWith("}")

private fun String.looksLikeJsonArray() =
    startsWith("[") && endsWith("]") && removeSurrounding("[", "]").looksLikeJsonArrayContent()

/**
 * Ignoring case, the content must start with true, false, a digit, a quote, [ or {, so "[1,2]"
 * parses while "[abc]" stays text; "[]" has empty content and passes.
 */
private fun String.looksLikeJsonArrayContent() =
    if (isEmpty()) {
        true
    } else {
        "^(?:true|false|[0-9\"]|\\[|\\{).*".toRegex(
            RegexOption.IGNORE_CASE,
        ).matches(this)
    }
