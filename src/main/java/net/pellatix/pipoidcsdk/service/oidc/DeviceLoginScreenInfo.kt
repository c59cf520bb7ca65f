/*
 * Holds the verification links and user code shown during device login.
 */
package net.pellatix.pipoidcsdk.service.oidc

data class DeviceLoginScreenInfo(
    val verificationUriComplete: String,
    val verificationUri: String,
    val userCode: String
)
