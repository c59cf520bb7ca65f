/*
 * Reads the library's DEBUG flag, false in this release build.
 */
package be.pellatix.tracking.base.util

import be.pellatix.tracking.BuildConfig

internal object BuildConfigHelper {
    val isDebug: Boolean
        get() = BuildConfig.DEBUG
}
