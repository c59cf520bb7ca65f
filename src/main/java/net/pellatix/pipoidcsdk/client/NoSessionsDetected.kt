/*
 * A CheckSsoResult outcome that carries only a NoSessionReason value.
 */
package net.pellatix.pipoidcsdk.client

data class NoSessionsDetected(
    val reason: NoSessionReason,
) : CheckSsoResult
