/*
 * Keeps one access token in the "oauth_preferences" store, read and written through prefsDelegate.
 */
package com.velrotor.areader

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.Preferences

//preferences for storing info from DGP Access Token
class DGPPrefs private constructor(context: Context) : Preferences(context, "oauth_preferences") {

    var accessToken: String? by prefsDelegate("access_token", "")

    companion object {

        // The custom getter builds a new instance on every read, so nothing is cached.
        val instance: DGPPrefs
            get() = DGPPrefs(ContextHolder.getInstance().context)
    }
}
