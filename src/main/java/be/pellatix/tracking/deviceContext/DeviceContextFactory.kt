/*
 * Builds a DeviceContext from three sources: the init config type, version strings from the two
 * providers, and device type, OS and OS version from the injected DeviceInfo.
 */
package be.pellatix.tracking.deviceContext

import android.content.Context
import be.pellatix.tracking.base.device.DeviceInfo
import be.pellatix.tracking.config.InitConfigType
import be.pellatix.tracking.util.AppVersionProvider
import be.pellatix.tracking.util.SdkVersionProvider

internal class DeviceContextFactory(
    private val deviceInfo: DeviceInfo
) {

    /**
     * Each provider parameter defaults to its shared object, and the config type's enum name is
     * lowercased before it is stored.
     */
    fun create(
        context: Context,
        initConfigType: InitConfigType,
        sdkVersionProvider: SdkVersionProvider = SdkVersionProvider,
        appVersionProvider: AppVersionProvider = AppVersionProvider
    ) = DeviceContext(
        initConfigType.name.lowercase(),
        appVersionProvider.version(context),
        sdkVersionProvider.version(),
        deviceInfo.type(context),
        deviceInfo.systemVersion,
        deviceInfo.os
    )
}
