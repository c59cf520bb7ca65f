/*
 * Adapts the googletagmanager tracking events transmitter to the GTM custom tag interface.
 * Construction hands the four collaborators to one delegate, and each execute call passes the tag
 * parameters straight to it. The default SDK is read from InitConfigHandler when the object is
 * built, and is null when that handler has no instance.
 */
package be.pellatix.tracking

import be.pellatix.tracking.base.model.TrackingEvent
import be.pellatix.tracking.builder.Builder
import be.pellatix.tracking.builder.EventsParameterBuilder
import be.pellatix.tracking.builder.TrackingEventBuilder
import be.pellatix.tracking.config.InitConfigHandler

import com.google.android.gms.tagmanager.CustomTagProvider

import java.util.LinkedList
import java.util.Queue

/**
 * GTM custom tag that forwards the tag parameters to the Google Tag Manager
 * tracking events transmitter.
 */
class TrackingEventsTransmitter @JvmOverloads constructor(
    trackingEventBuilder: Builder<Map<String, String>, TrackingEvent> = TrackingEventBuilder,
    eventsParameterBuilder: Builder<Map<String, Any>, Map<String, String>> = EventsParameterBuilder,
    trackingEventsQueue: Queue<Map<String, Any>> = LinkedList(),
    trackingSDK: TrackingSDK? = InitConfigHandler.INSTANCE?.trackingSDK,
) : CustomTagProvider {

    /**
     * Built once per transmitter, so the queue and SDK given here are shared by every later
     * execute call on it.
     */
    private val delegate = be.pellatix.tracking.googletagmanager.TrackingEventsTransmitter(
        trackingEventBuilder,
        eventsParameterBuilder,
        trackingEventsQueue,
        trackingSDK,
    )

    /**
     * Adds no checks of its own; the delegate decides what to do with the parameters.
     */
    override fun execute(parameters: Map<String, Any>) {
        delegate.execute(parameters)
    }
}
