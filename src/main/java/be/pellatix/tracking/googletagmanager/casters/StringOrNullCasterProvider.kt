package be.pellatix.tracking.googletagmanager.casters

import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import be.pellatix.tracking.util.toJsonElement
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.json.Json

/**
 * StringOrNullCasterProvider
 *
 * Encodes the string representation of the input as a JSON string within a [CastObject].
 *
 * - Non-string input values are converted using `toString()`.
 * - If the input is null, or if the string (after trimming) is either empty or equals `"undefined"`,
 *   the resulting JSON value will be `null`.
 * - The comparison to `"undefined"` is case-insensitive.
 * - The resulting string is wrapped in a [CastObject] with type [CastType.STRING_OR_NULL].
 *
 * Example usage:
 * input = " "
 * → value = null
 * → CastObject(value = null, type = STRING_OR_NULL)
 *
 * input = "undefined"
 * → value = null
 * → CastObject(value = null, type = STRING_OR_NULL)
 *
 * input = 123
 * → value = "123"
 * → CastObject(value = "123", type = STRING_OR_NULL)
 */
class StringOrNullCasterProvider : CustomVariableProvider {

    override fun getValue(params: Map<String, Any>): String {
        // Trimming happens before the checks, so whitespace-only input counts as empty and becomes
        // null.
        val value = params["input"]
            ?.toString()
            ?.trim()
            ?.takeUnless { it.isEmpty() || it.lowercase() == "undefined" }

        val wrapped = CastObject(
            value = value.toJsonElement(),
            type = CastType.STRING_OR_NULL
        )

        return Json.encodeToString(wrapped)
    }
}
