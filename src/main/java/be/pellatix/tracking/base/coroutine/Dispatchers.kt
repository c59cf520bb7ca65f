/*
 * Gives the rest of the module one place to get the main and IO coroutine dispatchers.
 */
package be.pellatix.tracking.base.coroutine

import kotlinx.coroutines.CoroutineDispatcher

internal object Dispatchers {

    val main: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main

    val io: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
}
