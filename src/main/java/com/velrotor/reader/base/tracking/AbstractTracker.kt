package com.velrotor.reader.base.tracking

/**
 * A tracker that TrackingUtilities sets up by name and keeps.
 */
abstract class AbstractTracker {

    /** Starts the tracker once it is set up. */
    open fun initialize() {}

    /** Starts the tracker over, e.g. after the session was cleared. */
    open fun reinitialize() = initialize()

    /**
     * The resets do nothing by default, so a tracker overrides only the ones it needs.
     */
    open fun resetUserTracking() {}

    open fun resetSessionTracking() {}
}
