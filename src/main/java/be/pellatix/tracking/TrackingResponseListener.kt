package be.pellatix.tracking

import be.pellatix.tracking.base.model.TrackingResponse

/**
 * Receives every info and failure response of the tracking SDK.
 */
interface TrackingResponseListener {
    /**
     * Called for info and failure responses alike, so an implementation must handle both.
     */
    fun onEvent(event: TrackingResponse)
}
