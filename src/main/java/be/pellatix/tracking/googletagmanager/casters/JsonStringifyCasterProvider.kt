package be.pellatix.tracking.googletagmanager.casters

import android.util.Log
import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import be.pellatix.tracking.util.toJsonElement
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * JsonStringifyCasterProvider
 *
 * Returns a JSON string representation of the input.
 *
 * - The input is converted into a JSON string using `Json.encodeToString(...)`.
 * - Useful when you want to pass an object or array as a string inside a major dimension.
 * - The resulting JSON string is wrapped in a [CastObject] with the type set to [CastType.JSON_STRING].
 *
 * Example usage:
 * input = { "a": 1, "b": true }
 * → value = "{\"a\":1,\"b\":true}"
 * → CastObject(value = "{\"a\":1,\"b\":true}", type = JSON_STRING)
 */
class JsonStringifyCasterProvider : CustomVariableProvider {
    private val tag = "JsonStringifyCasterProvider"

    override fun getValue(params: Map<String, Any>): String {
        // A missing input reaches toJsonElement as null rather than being rejected here.
        val input = params["input"]
        val jsonString: JsonElement = try {
            // The value is encoded twice: first to a JSON text, then that text becomes a string
            // primitive, so the final output holds an escaped string such as "{\"a\":1}".
            JsonPrimitive(Json.encodeToString(input.toJsonElement()))
        } catch (e: SerializationException) {
            // SerializationException is caught first only to give a more specific log message;
            // both branches fall back to JSON null.
            Log.w(tag, "WARNING: SerializationException: ${e.message}")
            JsonNull
        } catch (e: Exception) {
            // Any other failure during conversion also yields JSON null instead of propagating out
            // of the provider.
            Log.w(tag, "WARNING: Exception: ${e.message}")
            JsonNull
        }

        val wrapped = CastObject(
            value = jsonString,
            type = CastType.JSON_STRING
        )

        return Json.encodeToString(wrapped)
    }
}
