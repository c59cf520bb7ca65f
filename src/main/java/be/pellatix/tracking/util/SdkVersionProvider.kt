/*
 * Returns a hard-coded version string; nothing reads it from the package at runtime.
 */
package be.pellatix.tracking.util

internal object SdkVersionProvider {
    fun version() = "5.15.1"
}
