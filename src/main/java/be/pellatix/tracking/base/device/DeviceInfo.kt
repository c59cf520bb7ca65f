package be.pellatix.tracking.base.device

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * Offers information about the Android device on which your [tracking.helper] application runs.
 */
internal class DeviceInfo(private val deviceHelper: DeviceHelper = DeviceHelper()) {

    /**
     * The model of the Android device.
     */
    val model: String
        get() = deviceHelper.model()

    /**
     * The SDK version that the Android device runs.
     */
    val systemVersion: String
        get() = deviceHelper.systemVersion()

    /**
     * The manufacturer of the Android device.
     */
    val manufacturer: String
        get() = deviceHelper.manufacturer()

    /**
     * The OS of the Android device. Always ANDROID.
     */
    val os = deviceHelper.os()

    /**
     * The user agent of the Android device.
     */
    val userAgent: String = deviceHelper.userAgent()

    /**
     * Fetch the the unique device identifier for the Android device.
     */
    @SuppressLint("HardwareIds")
    fun deviceId(context: Context): String {
        // Falls back to an empty string when no ANDROID_ID is available, so several devices may
        // share the same empty id.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * Fetch the the type of the Android device. Either phone, tablet or tv.
     */
    fun type(context: Context): String {
        // Returns "tv", "tablet" or "phone", checked in that order.
        return deviceHelper.type(context)
    }
}
