package be.pellatix.tracking.googletagmanager.casters

import be.pellatix.tracking.model.CastObject
import be.pellatix.tracking.model.CastType
import be.pellatix.tracking.util.toJsonElement
import com.google.android.gms.tagmanager.CustomVariableProvider
import kotlinx.serialization.json.Json

/**
 * ArrayCasterProvider
 *
 * Converts all input values into a JSON serialized [CastObject].
 *
 * - All inputs (e.g., input1, input2, input3, ...) are serialized to JSON.
 * - Result is wrapped in a [CastObject] with the type set to [CastType.ARRAY].
 *
 * Example usage:
 * input1 = "a", input2 = 42, input3 = true
 * → value = ["a", 42, true]
 * → CastObject(value = ["a", 42, true], type = ARRAY)
 */
class ArrayCasterProvider : CustomVariableProvider {
    override fun getValue(params: Map<String, Any>): String {

        // Inputs are taken in the map's iteration order, not sorted by key, so element positions
        // follow however the caller built the parameter map.
        val values = params.values.toList()

        val wrapped = CastObject(
            value = values.toJsonElement(),
            type = CastType.ARRAY
        )

        // The whole wrapper is encoded, so callers always receive an object with both value and
        // type, never a bare array.
        return Json.encodeToString(wrapped)
    }
}
