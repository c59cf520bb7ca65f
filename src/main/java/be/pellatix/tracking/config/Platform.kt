package be.pellatix.tracking.config

/**
 * The profile whose shipped config, cache file and init endpoint the SDK uses.
 */
data class Platform(val profileName: String)
