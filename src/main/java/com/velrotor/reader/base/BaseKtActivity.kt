package com.velrotor.reader.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The reader's base activity; its fragments share view models through it.
 */
open class BaseKtActivity : AppCompatActivity() {
    /**
     * Scoped to this activity, so every fragment asking for the same class gets the same instance.
     */
    fun <T : ViewModel> getViewModel(modelClass: Class<T>): T = ViewModelProvider(this)[modelClass]
}
