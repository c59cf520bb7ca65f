/*
 * Plays a tag container's part once the app is up: bringAppToForeground runs androidx.startup and
 * a screen, then each variable class is called with a parameter map and its answer printed, and
 * TrackingEventsTransmitter is executed three times with tag parameters. The page context and the
 * cast number made as variables are reused as tag parameters, as a container would pass variable
 * values on. The test passes once the Snowplow log tag holds at least three lines starting with
 * "Sending".
 */
package be.pellatix.storyreplica.examples

import be.pellatix.tracking.SerialisedArrayEventsTransmitter
import be.pellatix.tracking.SerialisedContextEventsTransmitter
import be.pellatix.tracking.SerialisedObjectEventsTransmitter
import be.pellatix.tracking.TrackingEventsTransmitter
import be.pellatix.tracking.googletagmanager.CustomPermissionConsentProvider
import be.pellatix.tracking.googletagmanager.TrackingConsentProvider
import be.pellatix.tracking.googletagmanager.casters.BooleanCasterProvider
import be.pellatix.tracking.googletagmanager.casters.NumberCasterProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Does Google Tag Manager's part, which is not served here: once the app has started, it calls the
 * tracking SDK's variable and tag classes with parameter maps, as a container would.
 */
@RunWith(RobolectricTestRunner::class)
class GtmContainer {
    @Test
    fun container() {
        println("Tracking SDK: ${bringAppToForeground()}")

        // Kept in a variable so the same context feeds both the printed list and the screen_view
        // tag.
        val pageContext = SerialisedContextEventsTransmitter().getValue(mapOf("schema" to "iglu:be.pellatix.example/page/jsonschema/1-0-0", "section" to "news"))
        val value = NumberCasterProvider().getValue(mapOf("input" to "2.0"))
        val variables = linkedMapOf(
            "TrackingConsentProvider {name=is_analytics}" to TrackingConsentProvider().getValue(mapOf("name" to "is_analytics")),
            "CustomPermissionConsentProvider {name=is_marketing}" to CustomPermissionConsentProvider().getValue(mapOf("name" to "is_marketing")),
            "SerialisedArrayEventsTransmitter {b=2, a=x}" to SerialisedArrayEventsTransmitter().getValue(mapOf("b" to 2, "a" to "x")),
            "SerialisedObjectEventsTransmitter {user=u1}" to SerialisedObjectEventsTransmitter().getValue(mapOf("user" to "u1")),
            "SerialisedContextEventsTransmitter {schema, section=news}" to pageContext,
            "NumberCasterProvider {input=2.0}" to value,
            "BooleanCasterProvider {input=yes}" to BooleanCasterProvider().getValue(mapOf("input" to "yes")),
        )
        variables.forEach { (call, answer) -> println("Variable $call -> $answer") }

        val tag = TrackingEventsTransmitter()
        // The !! throws NullPointerException if the context variable returned null.
        tag.execute(mapOf("method" to "screen_view", "screen_name" to "Home", "url_name" to "app://home", "pageContext" to pageContext!!))
        tag.execute(mapOf("method" to "event", "setCategory" to "video", "setAction" to "play", "setValue" to value))
        tag.execute(mapOf("method" to "deep_link", "deep_link_url" to ""))
        // takeIf yields null until three Sending lines exist, so awaitValue keeps running the
        // looper and fails with "no events sent" after 15 seconds; every Snowplow line is then
        // printed, not only the Sending ones.
        awaitValue("events sent") { logs("Snowplow").takeIf { sent -> sent.count { it.startsWith("Sending") } >= 3 } }
            .forEach { println("Snowplow replacement: $it") }
    }
}
