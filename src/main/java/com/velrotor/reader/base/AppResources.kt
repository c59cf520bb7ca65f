/*
 * Looks up string resources through the context it was built with.
 */
package com.velrotor.reader.base

import android.content.Context
import androidx.annotation.StringRes

/**
 * The app's resources.
 */
class AppResources(private val context: Context) {
    /**
     * An unknown id throws Resources.NotFoundException.
     */
    fun getString(@StringRes id: Int): String = context.getString(id)
}
