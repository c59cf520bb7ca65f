/*
 * Turns Tag Manager custom tag calls into tracking events: each parameter map goes through the
 * parameter builder, then the event builder, and the result goes to the tracking SDK. If no SDK is
 * found, the raw map is queued, and the next call that finds one sends the queue first.
 */
package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.TrackingSDK
import be.pellatix.tracking.base.model.TrackingEvent
import be.pellatix.tracking.builder.Builder
import be.pellatix.tracking.builder.EventsParameterBuilder
import be.pellatix.tracking.builder.TrackingEventBuilder
import be.pellatix.tracking.config.InitConfigHandler

import com.google.android.gms.tagmanager.CustomTagProvider

import java.util.LinkedList
import java.util.Queue

open class TrackingEventsTransmitter @JvmOverloads constructor(
    private val trackingEventBuilder: Builder<Map<String, String>, TrackingEvent> = TrackingEventBuilder,
    private val eventsParameterBuilder: Builder<Map<String, Any>, Map<String, String>> = EventsParameterBuilder,
    private var trackingEventsQueue: Queue<Map<String, Any>> = LinkedList(),
    private val trackingSDK: TrackingSDK? = InitConfigHandler.INSTANCE?.trackingSDK
) : CustomTagProvider {

    /**
     * The global handler is checked again on every call, so an SDK set up after construction is
     * still found.
     */
    internal fun getFetchedTrackingSDK() =
        trackingSDK ?: InitConfigHandler.INSTANCE?.trackingSDK

    // Events arriving while no SDK is available are queued and sent with the next event.
    override fun execute(parameters: Map<String, Any>) {
        getFetchedTrackingSDK()?.run {
            if (trackingEventsQueue.isNotEmpty())
                // Draining first keeps arrival order: with A and B queued and C arriving, the SDK
                // gets A, B, then C.
                sendQueuedEvents()

            track(parameters.createTrackingEvent())
        } ?: run {
            // The map is stored unbuilt and is converted only when sent.
            trackingEventsQueue.add(parameters)
        }
    }

    private fun Map<String, Any>.createTrackingEvent() =
            trackingEventBuilder.build(eventsParameterBuilder.build(this))

    private fun sendQueuedEvents() {
        while (trackingEventsQueue.peek() != null)
            getFetchedTrackingSDK()?.let {
                it.track(trackingEventsQueue.remove()
                        .createTrackingEvent())
            }
    }
}
