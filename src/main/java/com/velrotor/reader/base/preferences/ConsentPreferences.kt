package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * The consent groups the user checked; an unchecked or unknown group reads as false.
 */
class ConsentPreferences private constructor(context: Context) : Preferences(context, "consent_preferences") {

    /**
     * For example, group "ads" is read from "consent_group_ads".
     */
    fun isConsentGroupChecked(group: String): Boolean = prefs.getBoolean("consent_group_$group", false)

    companion object {
        // Needs ContextHolder.init first. Each call builds a new wrapper over the same file.
        fun instance() = ConsentPreferences(ContextHolder.getInstance().context)
    }
}
