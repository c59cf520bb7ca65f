/*
 * Reads typed values from parameter maps with fallbacks. The string readers return the default for
 * an absent or null key, and for an empty string only when replaceEmpty is set; the double reader
 * accepts numbers or numeric strings.
 */
package be.pellatix.tracking.util

internal fun Map<String, Any>.optionalStringValue(
    key: String,
    default: String?,
    replaceEmpty: Boolean = false,
) = when (get(key) as String?) {
    null -> default
    "" -> if (replaceEmpty) default else ""
    else -> get(key) as String
}

internal fun Map<String, Any?>.stringValue(
    key: String,
    default: String,
    replaceEmpty: Boolean = false,
) = when (get(key) as String?) {
    null -> default
    "" -> if (replaceEmpty) default else ""
    else -> get(key) as String
}

internal fun Map<String, Any>.optionalDoubleValue(
    key: String,
    default: Double?,
) = when (val rawValue = get(key)) {
    is Number -> rawValue.toDouble()
    is String -> rawValue.toDoubleOrNull()
    else -> null
} ?: default
