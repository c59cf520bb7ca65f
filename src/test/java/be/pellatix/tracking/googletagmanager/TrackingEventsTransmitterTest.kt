/*
 * Runs events end to end: @Before starts a real InitConfigHandler on a fetched config whose
 * collector is a local MockWebServer, with an A/B test provider and full consent. Each test passes
 * a parameter map to TrackingEventsTransmitter.execute and reads the resulting Snowplow POST body
 * from the collector through sent(). The tests check how event fields, entities (contexts) and
 * errors are laid out in the JSON, and the last test shows that events sent before an SDK instance
 * exists are queued and later sent in order.
 */
package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.RecordingListener
import be.pellatix.tracking.SerialisedContextEventsTransmitter
import be.pellatix.tracking.TestProcess
import be.pellatix.tracking.TrackingEventsTransmitter
import be.pellatix.tracking.awaitMain
import be.pellatix.tracking.base.model.TrackingConsent
import be.pellatix.tracking.base.model.TrackingResponse
import be.pellatix.tracking.config.AbTestsProvider
import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.googletagmanager.casters.NumberCasterProvider
import be.pellatix.tracking.initConfigHandler
import be.pellatix.tracking.remoteConfig
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * GTM's custom tag, through the SDK (with a fetched config) to a local Snowplow collector.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrackingEventsTransmitterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val initServer = MockWebServer().apply { start() }
    /**
     * Answers every request with an empty default response, so any number of events is accepted
     * without queuing responses one by one.
     */
    private val collector = MockWebServer().apply {
        setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
        })
        start()
    }
    private val listener = RecordingListener()
    private lateinit var handler: InitConfigHandler

    @Before
    fun startSdk() {
        // The fetched config's collector endpoint is rewritten to this test's collector.
        initServer.enqueue(MockResponse().setBody(remoteConfig(context, collector.url("/").toString())))
        val process = TestProcess()
        val abTests = object : AbTestsProvider {
            // Gives the "home" test variant "B", which screenViewIsSentWithItsContexts expects to
            // find in the ab_test entity.
            override fun getAbTests() = mapOf("home" to "B")
        }
        handler = initConfigHandler(context, initServer, listener, emptyList(), process, abTestsProvider = abTests)
        // Starting the process triggers the config fetch.
        process.start()
        awaitMain("SdkIsInitialised") { listener.snapshot().any { it is TrackingResponse.Info.SdkIsInitialised } }
        // Full consent, which ConsentManagerTest shows makes Snowplow allowed, so events are sent.
        handler.setConsent(TrackingConsent(true, true, true, true, true, true, true, true, true))
    }

    @After
    fun stop() {
        // Both servers are stopped after each test.
        initServer.shutdown()
        collector.shutdown()
    }

    private fun sent(): JSONObject {
        // Waits up to five seconds; each call consumes one recorded request, so calls match events
        // one for one.
        val request = collector.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("nothing sent")
        assertEquals("/com.snowplowanalytics.snowplow/tp2", request.path)
        return JSONObject(request.body.readUtf8())
    }

    /**
     * Turns the entities JSON array into a Kotlin list of objects.
     */
    private fun JSONObject.entities() = getJSONArray("entities").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /**
     * single() fails unless exactly one entity's schema contains the fragment; returns that
     * entity's data object.
     */
    private fun JSONObject.entity(schemaPart: String) = entities().single { it.getString("schema").contains(schemaPart) }.getJSONObject("data")

    @Test
    fun screenViewIsSentWithItsContexts() {
        // Builds a context from a schema plus fields; the result is nullable, so the !! below
        // fails the test if none is built.
        val pageContext = SerialisedContextEventsTransmitter().getValue(mapOf("schema" to "iglu:test/page/jsonschema/1-0-0", "section" to "news", "price" to 1234567.89))
        TrackingEventsTransmitter().execute(
            mapOf("method" to "screen_view", "screen_name" to "Home", "url_name" to "app://home", "pageContext" to pageContext!!)
        )
        val body = sent()
        assertEquals("remote-app", body.getString("appId"))
        // The namespace is expected to equal the profile name.
        assertEquals("storynieuws", body.getString("namespace"))
        val event = body.getJSONObject("event")
        assertEquals("screen_view", event.getString("event"))
        assertEquals("Home", event.getString("name"))
        // The test expects url_name to be sent as the event's "type".
        assertEquals("app://home", event.getString("type"))
        assertEquals("news", body.entity("test/page").getString("section"))
        // The fractional price survives the context's JSON round trip exactly.
        assertEquals(1234567.89, body.entity("test/page").getDouble("price"), 0.0)
        assertTrue(body.entity("/consent/").getBoolean("is_marketing"))
        // Reports that the config in use was the fetched one.
        assertEquals("remote", body.entity("/tracking_sdk/").getString("configType"))
        assertEquals("B", body.entity("/ab_test/").getJSONArray("variations").getJSONObject(0).getString("variant"))
        // A screen_view is also reported to the listener as PageViewTracked.
        awaitMain("PageViewTracked") { TrackingResponse.Info.PageViewTracked in listener.snapshot() }
    }

    @Test
    fun structuredEventCarriesTheUserAndCastValuesUnwrapped() {
        TrackingEventsTransmitter().execute(
            mapOf(
                "method" to "event", "setCategory" to "video", "setAction" to "play", "gigyaId" to "g-1",
                "setValue" to NumberCasterProvider().getValue(mapOf("input" to "2.0")),
            )
        )
        val body = sent()
        val event = body.getJSONObject("event")
        assertEquals("structured", event.getString("event"))
        assertEquals("video", event.getString("category"))
        assertEquals("play", event.getString("action"))
        assertEquals(2.0, event.getDouble("value"), 0.0)
        // No setLabel is passed, and the event is expected to carry no label.
        assertFalse("no label: the config gives none", event.has("label"))
        // gigyaId is moved into the user entity rather than left on the event.
        assertEquals("g-1", body.entity("/user/").getString("gigyaId"))
    }

    @Test
    fun unstructuredEventSendsItsDataUnderItsSchema() {
        // The schema key chooses the self-describing schema; the remaining parameter becomes the
        // data.
        TrackingEventsTransmitter().execute(
            mapOf("method" to "unstructured_event", "schema" to "iglu:test/video/jsonschema/1-0-0", "videoId" to "v1")
        )
        val data = sent().getJSONObject("event").getJSONObject("data")
        assertEquals("iglu:test/video/jsonschema/1-0-0", data.getString("schema"))
        // Only videoId remains in the data; method and schema are not copied into it.
        assertEquals("""{"videoId":"v1"}""", data.getJSONObject("data").toString())
    }

    @Test
    fun deepLinkIsSentAndAnEmptyOneBecomesTheTrackingError() {
        val transmitter = TrackingEventsTransmitter()
        transmitter.execute(mapOf("method" to "deep_link", "deep_link_url" to "storyreplica://latest", "referrer_url" to "https://ref.example"))
        val event = sent().getJSONObject("event")
        assertEquals("deep_link_received", event.getString("event"))
        assertEquals("storyreplica://latest", event.getString("url"))
        assertEquals("https://ref.example", event.getString("referrer"))

        // An empty URL is expected to send a tracking error instead of a deep_link_received event.
        transmitter.execute(mapOf("method" to "deep_link", "deep_link_url" to ""))
        val error = sent()
        val data = error.getJSONObject("event").getJSONObject("data")
        assertTrue(data.getString("schema").contains("/tracking_error/"))
        assertEquals("DeepLink", data.getJSONObject("data").getJSONArray("errors").getJSONObject(0).getString("type"))
        // The error event is expected to carry no entities.
        assertEquals(0, error.getJSONArray("entities").length())
        awaitMain("EmptyDeepLinkUrl") { listener.snapshot().any { it is TrackingResponse.Failure.EmptyDeepLinkUrl } }
    }

    @Test
    fun unreadableContextBecomesOneErrorContext() {
        // Keys ending in "Context" are read as contexts; "{not json" is not JSON, and "[1]" is
        // JSON but not an object.
        TrackingEventsTransmitter().execute(
            mapOf("method" to "page_view", "aContext" to "{not json", "bContext" to "[1]")
        )
        val errors = sent().entity("/tracking_error/").getJSONArray("errors")
        // Both bad contexts are expected in a single tracking_error entity, one entry each.
        assertEquals(2, errors.length())
        assertEquals("Context", errors.getJSONObject(0).getString("type"))
    }

    @Test
    fun eventsWaitInTheQueueUntilTheSdkExistsAndGoInOrder() {
        // Without an SDK instance, execute is expected to queue events instead of sending them.
        InitConfigHandler.INSTANCE = null
        val transmitter = TrackingEventsTransmitter()
        transmitter.execute(mapOf("method" to "screen_view", "screen_name" to "A"))
        transmitter.execute(mapOf("method" to "screen_view", "screen_name" to "B"))
        // Waits 300 ms, long enough for a send to have been attempted if one were going to happen.
        Thread.sleep(300)
        assertEquals(0, collector.requestCount)

        // Restores the instance built in @Before.
        InitConfigHandler.INSTANCE = handler
        transmitter.execute(mapOf("method" to "screen_view", "screen_name" to "C"))
        // All three events arrive after C is executed, in the order they were executed.
        assertEquals(listOf("A", "B", "C"), List(3) { sent().getJSONObject("event").getString("name") })
    }
}
