/*
 * Reads and writes the user_preferences file. Each getInstance call builds a new instance on the
 * ContextHolder context, so ContextHolder.init must have run first.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.User

/**
 * The signed-in user and the data the publisher's service sent about them.
 */
class UserPreferences private constructor(context: Context) : Preferences(context, "user_preferences") {

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getMasterUid(): String? = getString("master_uid")

    /**
     * Stores only userId, under "user_id"; apply writes asynchronously.
     */
    fun setUser(user: User) {
        prefs.edit().putString("user_id", user.userId).apply()
    }

    fun setUserData(userData: String) {
        prefs.edit().putString("user_data", userData).apply()
    }

    companion object {
        @JvmStatic
        fun getInstance() = UserPreferences(ContextHolder.getInstance().context)
    }
}
