package be.pellatix.tracking.googletagmanager.casters

import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import be.pellatix.tracking.util.toJsonElement
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.json.Json

/**
 * BooleanCasterProvider
 *
 * Converts a single input value to a JSON serialized [CastObject].
 *
 * - The input is interpreted as a boolean if it matches one of the known truthy values.
 * - Recognized values: "true", "1", "yes", "y", "aye" (case-insensitive).
 * - Result is wrapped in a [CastObject] with the type set to [CastType.BOOLEAN].
 *
 * Example usage:
 * input = "true"
 * → value = true
 * → CastObject(value = true, type = BOOLEAN)
 */
class BooleanCasterProvider : CustomVariableProvider {

    /**
     * Matching is exact after lowercasing; surrounding whitespace is not trimmed, so " yes" counts
     * as false.
     */
    private val trueValues = setOf("true", "1", "yes", "y", "aye")

    override fun getValue(params: Map<String, Any>): String {
        // A missing input gives null, which is not in the set and so yields false rather than
        // null.
        val normalized = params["input"]?.toString()?.lowercase()
        // Anything outside the set, including "false", "0" or unknown text, becomes false.
        val boolValue = normalized in trueValues

        val wrapped = CastObject(
            value = boolValue.toJsonElement(),
            type = CastType.BOOLEAN
        )

        return Json.encodeToString(wrapped)
    }
}
