package be.pellatix.tracking.base

import android.util.Log

/**
 * The SDK's log, under one tag.
 */
object Logger {
    /**
     * All SDK messages share this tag, so one logcat filter shows them all.
     */
    private const val TAG = "TrackingSDK"

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun w(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }
}
