package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * One SharedPreferences file; prefsDelegate stores a string property under a key, and storing null
 * removes it.
 */
open class Preferences(context: Context, name: String) {

    protected val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The default is returned when the key is absent. Storing null removes the key, and apply()
     * updates memory at once, so a following read sees the new value.
     */
    protected fun prefsDelegate(key: String, default: String?) = object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? = prefs.getString(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            prefs.edit().putString(key, value).apply()
        }
    }
}
