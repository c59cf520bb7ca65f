/*
 * A user identified by id, plus the user agent string the app sends.
 */
package com.velrotor.reader.base.utils

import android.os.Build
import com.velrotor.reader.BuildConfig

/**
 * A signed-in user; DEFAULT is nobody.
 */
data class User(val userId: String) {
    companion object {
        val DEFAULT = User("")

        /**
         * Built from BuildConfig.BRANCH and Build.VERSION.RELEASE at each call.
         */
        fun getUserAgent(): String = "VelrotorReader/${BuildConfig.BRANCH} (Android ${Build.VERSION.RELEASE})"
    }
}
