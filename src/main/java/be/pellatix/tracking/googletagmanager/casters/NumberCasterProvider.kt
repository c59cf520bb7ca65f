package be.pellatix.tracking.googletagmanager.casters

import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import be.pellatix.tracking.util.toJsonElement
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.json.Json

/**
 * NumberCasterProvider
 *
 * Converts a single input value into a serialized [CastObject] containing a numeric value.
 *
 * - The input is parsed as a number using `toDoubleOrNull()`.
 * - If the result is an integral value (e.g. 2.0), it's stored as an integer (e.g. 2).
 * - If parsing fails, the value is set to null.
 * - The result is wrapped in a [CastObject] with the type set to [CastType.NUMBER].
 *
 * Example usage:
 * input = "2.0"
 * → value = 2
 * → CastObject(value = 2, type = NUMBER)
 */
class NumberCasterProvider : CustomVariableProvider {
    override fun getValue(params: Map<String, Any>): String {
        // Non-string inputs are converted via toString first, so a numeric 3 becomes "3" before
        // parsing.
        val input = params["input"]?.toString()

        // Unparseable or missing input gives null, encoded as JSON null.
        val number = input?.toDoubleOrNull()?.let {
            // Whole doubles become whole numbers, e.g. "2.0" gives 2 while "2.5" stays 2.5; Long
            // keeps values outside Int range, such as timestamps in milliseconds.
            if (it % 1.0 == 0.0) it.toLong() else it
        }

        val wrapped = CastObject(
            value = number.toJsonElement(),
            type = CastType.NUMBER
        )

        return Json.encodeToString(wrapped)
    }
}
