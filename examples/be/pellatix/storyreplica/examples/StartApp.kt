/*
 * Prints what the application's start set up under Robolectric, then brings the app to the
 * foreground and prints the tracking SDK's initialisation log.
 */
package be.pellatix.storyreplica.examples

import com.velrotor.areader.ApplicationGenericWrapper
import com.velrotor.reader.base.tracking.TrackingUtilities
import net.pellatix.pipoidcsdk.PipOidc
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric, its host here, and prints what the start set up.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Fails with ClassCastException if another Application class runs.
        val app = RuntimeEnvironment.getApplication() as ApplicationGenericWrapper
        println("Application:   ${app.javaClass.name}")
        println("Auth provider: ${app.authenticateManager.authProvider?.javaClass?.name}")
        // parameters is lateinit, so this line throws if the start did not call PipOidc.init.
        println("PIP SDK:       client id ${PipOidc.parameters.clientId}, base URL ${PipOidc.parameters.baseUrl}")
        println("Trackers:      ${TrackingUtilities.getTrackers().map { it.javaClass.name }}")
        println("Tracking SDK:  ${bringAppToForeground()}")
    }
}
