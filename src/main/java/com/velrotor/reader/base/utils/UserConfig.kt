package com.velrotor.reader.base.utils

/**
 * The values of the user's configuration that validate_user.php checks.
 */
object UserConfig {
    private var configValues: List<String> = emptyList()

    fun setConfigValues(values: List<String>) {
        // Copied, so later changes to the caller's list do not reach the stored values.
        configValues = values.toList()
    }

    fun getConfigValues(): List<String> = configValues
}
