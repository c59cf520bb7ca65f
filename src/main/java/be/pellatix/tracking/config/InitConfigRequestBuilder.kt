/*
 * Builds the request that describes this SDK, the app and the device to the init config service.
 */
package be.pellatix.tracking.config

import android.content.Context
import be.pellatix.tracking.base.device.DeviceInfo
import be.pellatix.tracking.util.AppVersionProvider
import be.pellatix.tracking.util.SdkVersionProvider

/**
 * Describes this SDK, app and device to the init config service.
 */
object InitConfigRequestBuilder {
    /**
     * Each call builds a new request; deviceType needs the context as well as deviceInfo.
     */
    internal fun build(context: Context, deviceInfo: DeviceInfo) = InitConfigRequest(
        sdkVersion = SdkVersionProvider.version(),
        appVersion = AppVersionProvider.version(context),
        osVersion = deviceInfo.systemVersion,
        os = deviceInfo.os,
        deviceType = deviceInfo.type(context),
    )
}
