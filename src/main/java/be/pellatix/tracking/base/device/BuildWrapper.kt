/*
 * Reads the device model, manufacturer and SDK level once, when each instance is constructed.
 */
package be.pellatix.tracking.base.device

import android.os.Build

/**
 * Small wrapper around Android `Build`.
 */
internal class BuildWrapper {

    val model: String = Build.MODEL

    val manufacturer: String = Build.MANUFACTURER

    /**
     * The SDK level is kept as text, for example 30 becomes "30".
     */
    val sdkVersion = Build.VERSION.SDK_INT.toString()
}
