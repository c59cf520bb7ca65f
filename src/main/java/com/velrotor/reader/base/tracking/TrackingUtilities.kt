package com.velrotor.reader.base.tracking

import android.content.Context

/**
 * The app's trackers.
 */
object TrackingUtilities {

    private val trackers = mutableListOf<AbstractTracker>()

    /**
     * Returns a copy, so callers cannot change the kept list.
     */
    fun getTrackers(): List<AbstractTracker> = trackers.toList()

    /**
     * The named class gives its tracker through a static getInstance(); it is kept and initialised.
     */
    fun setupCustomTrackerByName(context: Context, className: String) {
        // Needs a public static no-argument getInstance on the app's class loader. Otherwise
        // reflection or the cast throws, and nothing is added.
        val tracker = context.classLoader.loadClass(className).getMethod("getInstance").invoke(null) as AbstractTracker
        trackers += tracker
        tracker.initialize()
    }

    fun resetUserTracking() = trackers.forEach { it.resetUserTracking() }

    fun resetSessionTracking() = trackers.forEach { it.resetSessionTracking() }
}
