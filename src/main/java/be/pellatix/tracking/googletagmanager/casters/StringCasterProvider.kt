package be.pellatix.tracking.googletagmanager.casters

import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/**
 * StringCasterProvider
 *
 * Encodes the trimmed string representation of the input as a JSON string within a [CastObject].
 *
 * - Non-string input values are converted using `toString()`.
 * - Leading and trailing whitespaces are removed using `trim()`.
 * - Null inputs yield an empty string.
 * - The resulting string is wrapped in a [CastObject] with type [CastType.STRING].
 *
 * Example usage:
 * input = " abc "
 * → value = "abc"
 * → CastObject(value = "abc", type = STRING)
 *
 * input = 123
 * → value = "123"
 * → CastObject(value = "123", type = STRING)
 */
class StringCasterProvider : CustomVariableProvider {

    override fun getValue(params: Map<String, Any>): String {
        // Null input becomes an empty string, so this caster never produces JSON null.
        val value = params["input"]?.toString()?.trim() ?: ""

        val wrapped = CastObject(
            value = JsonPrimitive(value),
            type = CastType.STRING
        )

        return Json.encodeToString(wrapped)
    }
}
