/*
 * Reads the installed package's versionName, returning an empty string when that is null.
 */
package be.pellatix.tracking.util

import android.content.Context

internal object AppVersionProvider {
    fun version(context: Context): String {
        // Get app version. E.g. 1.0.0
        return context.packageManager.getPackageInfo(context.packageName, 0)?.versionName ?: ""
    }
}
