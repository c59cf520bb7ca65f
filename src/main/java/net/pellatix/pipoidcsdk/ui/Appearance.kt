package net.pellatix.pipoidcsdk.ui

import kotlinx.serialization.Serializable

/**
 * The login screen's colours.
 */
@Serializable
enum class Appearance {
    /**
     * Serializable enums are encoded by name, so renaming a constant changes its encoded form.
     */
    DEFAULT,
    LIGHT,
    DARK,
}
