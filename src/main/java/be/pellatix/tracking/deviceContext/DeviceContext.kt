/*
 * Holds six strings describing the app, SDK and device, and flattens them into a map whose keys
 * differ from the property names.
 */
package be.pellatix.tracking.deviceContext

data class DeviceContext(
    val configType: String,
    val currentAppVersion: String,
    val currentSdkVersion: String,
    val deviceType: String,
    val systemVersion: String,
    val osType: String,
) {

    /**
     * Renames keys on output, e.g. systemVersion becomes osVersion and osType becomes os.
     */
    fun toMap(): Map<String, String> {
        return mutableMapOf(
            "sdkVersion" to this.currentSdkVersion,
            "os" to this.osType,
            "deviceType" to this.deviceType,
            "appVersion" to this.currentAppVersion,
            "osVersion" to this.systemVersion,
            "configType" to this.configType
        )
    }
}
