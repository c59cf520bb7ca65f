/*
 * Sealed CheckSsoResult outcomes: one session with a successful SSO login, or several sessions
 * with no login result.
 */
package net.pellatix.pipoidcsdk.client

import net.pellatix.pipoidcsdk.model.PipSession
import net.pellatix.pipoidcsdk.service.oidc.SsoLoginResult

sealed class SessionsDetected: CheckSsoResult {
    data class OneSessionDetected(
        val session: PipSession,
        val loginResult: SsoLoginResult.Success,
    ): SessionsDetected()

    /**
     * A Set keeps equal sessions only once.
     */
    data class MultipleSessionsDetected(
        val detectedSessions: Set<PipSession>,
    ): SessionsDetected()
}
