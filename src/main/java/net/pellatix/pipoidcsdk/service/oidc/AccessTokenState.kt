/*
 * Models whether an access token is absent, valid or expired; the latter two keep the last known
 * Userinfo.
 */
package net.pellatix.pipoidcsdk.service.oidc

import java.util.Date
import net.pellatix.pipoidcsdk.model.Userinfo

sealed interface AccessTokenState {

    data object NoAccessToken : AccessTokenState
    data class Valid(val lastKnownUserinfo: Userinfo) : AccessTokenState
    data class Expired(val expiredSince: Date, val lastKnowUserinfo: Userinfo) :
        AccessTokenState
}
