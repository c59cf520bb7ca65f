/*
 * Exercises the values a Google Tag Manager container reads from the app. Each caster returns a
 * JSON string of the form {"value":..., "type":...}, and EventsParameterBuilder unwraps such
 * strings back into typed values before TrackingEventBuilder picks the event kind. The serialised
 * transmitters turn parameter maps into JSON, and SerialisedContextEventsTransmitter gives ""
 * while no SDK instance exists. The consent providers answer with the strings "true" or "false"
 * from a ConsentManager. The tests set the global InitConfigHandler.INSTANCE to null, which is
 * state shared with other tests.
 */
package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.SerialisedArrayEventsTransmitter
import be.pellatix.tracking.SerialisedContextEventsTransmitter
import be.pellatix.tracking.SerialisedObjectEventsTransmitter
import be.pellatix.tracking.base.model.TrackingConsent
import be.pellatix.tracking.base.model.TrackingEvent
import be.pellatix.tracking.builder.EventsParameterBuilder
import be.pellatix.tracking.builder.TrackingEventBuilder
import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.consent.ConsentManager
import be.pellatix.tracking.googletagmanager.casters.ArrayCasterProvider
import be.pellatix.tracking.googletagmanager.casters.BooleanCasterProvider
import be.pellatix.tracking.googletagmanager.casters.JsonParseCasterProvider
import be.pellatix.tracking.googletagmanager.casters.JsonStringifyCasterProvider
import be.pellatix.tracking.googletagmanager.casters.NumberCasterProvider
import be.pellatix.tracking.googletagmanager.casters.SingleArrayCasterProvider
import be.pellatix.tracking.googletagmanager.casters.StringCasterProvider
import be.pellatix.tracking.googletagmanager.casters.StringOrNullCasterProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The variables GTM reads, as a container calls them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GtmVariablesTest {

    /**
     * Most casters read their argument from the "input" key.
     */
    private fun input(value: Any) = mapOf("input" to value)

    @Test
    fun castersWrapTheirValueWithItsType() {
        // A whole number is written without a fraction: "2.0" becomes 2.
        assertEquals("""{"value":2,"type":"NUMBER"}""", NumberCasterProvider().getValue(input("2.0")))
        // A fractional number keeps its fraction.
        assertEquals("""{"value":2.5,"type":"NUMBER"}""", NumberCasterProvider().getValue(input(2.5)))
        // Unparsable input still gets the NUMBER type, with a null value.
        assertEquals("""{"value":null,"type":"NUMBER"}""", NumberCasterProvider().getValue(input("two")))
        // A large whole number stays exact, with no exponent or fraction.
        assertEquals("""{"value":1700000000000,"type":"NUMBER"}""", NumberCasterProvider().getValue(input("1700000000000")))
        // Which spellings count as true belongs to the caster; the test pins that "Aye" does.
        assertEquals("""{"value":true,"type":"BOOLEAN"}""", BooleanCasterProvider().getValue(input("Aye")))
        // The leading space makes " yes" false, so boolean input is not trimmed.
        assertEquals("""{"value":false,"type":"BOOLEAN"}""", BooleanCasterProvider().getValue(input(" yes")))
        // Takes every value of the map in insertion order, keeping each value's own type.
        assertEquals("""{"value":["a",42,true],"type":"ARRAY"}""", ArrayCasterProvider().getValue(linkedMapOf("input1" to "a", "input2" to 42, "input3" to true)))
        // The input is trimmed and parsed as a JSON array.
        assertEquals("""{"value":[{"a":"b"}],"type":"SINGLE_ARRAY"}""", SingleArrayCasterProvider().getValue(input(" [{\"a\":\"b\"}] ")))
        // A value that is not an array is wrapped as a one-element array.
        assertEquals("""{"value":["a"],"type":"SINGLE_ARRAY"}""", SingleArrayCasterProvider().getValue(input("a")))
        assertEquals("""{"value":["a"],"type":"SINGLE_ARRAY"}""", SingleArrayCasterProvider().getValue(input("[ \"a\" ]")))
        // Strings are trimmed.
        assertEquals("""{"value":"abc","type":"STRING"}""", StringCasterProvider().getValue(input(" abc ")))
        // " Undefined " counts as missing, after trimming and regardless of case.
        assertEquals("""{"value":null,"type":"STRING_OR_NULL"}""", StringOrNullCasterProvider().getValue(input(" Undefined ")))
        // A non-string input is turned into its string form.
        assertEquals("""{"value":"123","type":"STRING_OR_NULL"}""", StringOrNullCasterProvider().getValue(input(123)))
        assertEquals("""{"value":{"a":1},"type":"JSON_PARSED"}""", JsonParseCasterProvider().getValue(input("""{"a":1}""")))
        // Malformed JSON gives a null value, not an error.
        assertEquals("""{"value":null,"type":"JSON_PARSED"}""", JsonParseCasterProvider().getValue(input("{a:")))
        // The map is written as JSON text, so the value is a string with escaped quotes.
        assertEquals("""{"value":"{\"a\":1}","type":"JSON_STRING"}""", JsonStringifyCasterProvider().getValue(input(mapOf("a" to 1))))
    }

    @Test
    fun castValuesArriveUnwrappedInTheEvent() {
        // The same path GTM events take: parameters are unwrapped first, then the event kind is
        // chosen.
        val event = TrackingEventBuilder.build(
            EventsParameterBuilder.build(
                mapOf(
                    "method" to "unstructured_event",
                    "count" to NumberCasterProvider().getValue(input("3")),
                    "stamp" to """{"value":1700000000000,"type":"NUMBER"}""",
                    "live" to BooleanCasterProvider().getValue(input("1")),
                    "tags" to ArrayCasterProvider().getValue(mapOf("a" to "x", "b" to 2)),
                    "json" to JsonStringifyCasterProvider().getValue(input(listOf(1))),
                    "gone" to StringOrNullCasterProvider().getValue(input("")),
                    "plain" to "text",
                    "number" to 7,
                )
            )
        )
        assertTrue(event is TrackingEvent.Unstructured)
        assertEquals(
            mapOf("method" to "unstructured_event", "count" to 3, "stamp" to 1700000000000L, "live" to true, "tags" to listOf("x", 2), "json" to "[1]", "plain" to "text", "number" to "7"),
            event.parameters,
        )
        // Any method other than "unstructured_event" gives a Structured event.
        assertTrue(TrackingEventBuilder.build(mapOf("method" to "other")) is TrackingEvent.Structured)
    }

    @Test
    fun serialisedTransmittersTurnParametersIntoJson() {
        // The output follows key order a, b, c rather than insertion order c, a, b.
        assertEquals("""["a",{"n":1},[true]]""", SerialisedArrayEventsTransmitter().getValue(linkedMapOf("c" to listOf(true), "a" to "a", "b" to mapOf("n" to 1))))
        // The object transmitter keeps insertion order.
        assertEquals("""{"user":"u","n":1}""", SerialisedObjectEventsTransmitter().getValue(linkedMapOf("user" to "u", "n" to 1)))
        // Clears the global SDK instance, so the context transmitter has nothing to build with.
        InitConfigHandler.INSTANCE = null
        assertEquals("no SDK yet", "", SerialisedContextEventsTransmitter().getValue(mapOf("schema" to "s")))
    }

    @Test
    fun consentProvidersAnswerFromTheConsentManager() {
        // A null listener is accepted.
        val manager = ConsentManager(null)
        // Positional flags; the assertions below show the answers they are expected to give.
        manager.setConsent(TrackingConsent(false, false, true, false, true, true, true, false, false))
        assertEquals("true", TrackingConsentProvider(manager).getValue(mapOf("name" to "is_marketing")))
        assertEquals("false", TrackingConsentProvider(manager).getValue(mapOf("name" to "is_personalisation")))
        assertEquals("true", CustomPermissionConsentProvider(manager).getValue(mapOf("name" to "is_marketing")))
        assertEquals("false", CustomPurposeConsentProvider(manager).getValue(mapOf("name" to "is_social_media")))
        // A name that is not a string gives "false".
        assertEquals("false", TrackingConsentProvider(manager).getValue(mapOf("name" to 1)))
        // With no manager, every answer is "false".
        assertEquals("false", CustomPermissionConsentProvider(null).getValue(mapOf("name" to "is_marketing")))
    }
}
