package be.pellatix.tracking.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Represents a JSON-serializable result of a data transformation step.
 *
 * Used to wrap both the transformed value and its cast type, so the type can be derived
 * from the serialized data perspective without relying on string matching.
 *
 * @property value The transformed JSON-compatible value.
 * @property type The result cast type.
 */
@Serializable
data class CastObject(
    val value: JsonElement?,
    val type: CastType
)
