package com.velrotor.reader

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager

/**
 * The reader's Application: it sets up the ContextHolder, owns the AuthenticateManager and lets the
 * app register its auth provider.
 */
abstract class Application : android.app.Application() {

    val authenticateManager = AuthenticateManager()

    override fun onCreate() {
        super.onCreate()
        // Runs before registerAuthProvider, so a provider built there can already use
        // ContextHolder.
        ContextHolder.init(this)
        registerAuthProvider()
    }

    protected abstract fun registerAuthProvider()
}
