package be.pellatix.tracking.model

import kotlinx.serialization.Serializable

/**
 * Represents the allowed result cast types used by the internal data casters.
 *
 * This enum explicitly defines the possible output types of all available caster implementations,
 * and is used for serialization and consistency across the system.
 */
@Serializable
enum class CastType {
    /**
     * A numeric value (Int or Double).
     */
    NUMBER,

    /**
     * A boolean value (true or false).
     */
    BOOLEAN,

    /**
     * A value or list processed into a JSON-compatible array structure.
     */
    ARRAY,

    /**
     * A JSON string. Raw output such as a JsonElement object will be serialized to JSON.
     */
    JSON_STRING,

    /**
     * Input JSON. Raw input such as a JSON string will be parsed into a JsonElement object.
     */
    JSON_PARSED,

    /**
     * A value wrapped inside a single-element array (e.g. ["a"]).
     */
    SINGLE_ARRAY,

    /**
     * A string value. Leading and trailing whitespace will be removed.
     */
    STRING,

    /**
     * A string value that will become null if it's empty or "undefined".
     */
    STRING_OR_NULL
}
