/*
 * Runs InitConfigHandler under Robolectric against a local server and checks which config source
 * wins (shipped, fetched or cached), what the fetch request contains, and what gets written to or
 * removed from the cache. Each test gets a new server; the cache file is the one the handler is
 * expected to use for the storynieuws profile. Completion is seen through the SdkIsInitialised
 * response rather than by blocking on the handler.
 */
package be.pellatix.tracking.config

import android.content.Context
import be.pellatix.tracking.RecordingListener
import be.pellatix.tracking.TestProcess
import be.pellatix.tracking.awaitMain
import be.pellatix.tracking.base.model.TrackingResponse
import be.pellatix.tracking.initConfigHandler
import be.pellatix.tracking.remoteConfig
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A plain Application, so no app-specific startup runs before the tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InitConfigHandlerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Started while the test instance is built; JUnit makes a new instance, and so a new server,
     * for each test.
     */
    private val server = MockWebServer().apply { start() }
    private val listener = RecordingListener()
    /**
     * The path the tests expect the handler to use for caching; the tests write, read and delete
     * it directly.
     */
    private val cacheFile = File(context.cacheDir, "trackingsdk/init_config/storynieuws.json")

    @After
    fun stop() = server.shutdown()

    /**
     * Waits up to awaitMain's budget for the listener to record SdkIsInitialised.
     */
    private fun awaitInitialised() =
        awaitMain("SdkIsInitialised") { listener.snapshot().any { it is TrackingResponse.Info.SdkIsInitialised } }

    @Test
    fun shippedOptionInitialisesFromTheShippedConfigWithoutRequest() {
        // The process is never started here, so the SHIPPED option must initialise without waiting
        // for ON_START.
        val handler = initConfigHandler(context, server, listener, listOf(InitialisationOption.SHIPPED))
        awaitInitialised()
        assertEquals(InitConfigType.SHIPPED, handler.initConfigType.value)
        // No request at all reaches the server.
        assertEquals(0, server.requestCount)
        // The test expects the new handler to become the global INSTANCE.
        assertEquals(handler, InitConfigHandler.INSTANCE)
    }

    @Test
    fun fetchedConfigWinsIsCachedAndThenBeatsTheShippedOne() {
        // Only one successful response is queued, for the fetch the handler should make.
        server.enqueue(MockResponse().setBody(remoteConfig(context, "http://collector.local")))
        val process = TestProcess()
        val handler = initConfigHandler(context, server, listener, emptyList(), process)
        // Waits 200 ms to give a premature fetch the chance to happen before the next assertion.
        Thread.sleep(200)
        assertEquals("no fetch before the process starts", 0, server.requestCount)
        process.start()
        awaitInitialised()
        assertEquals(InitConfigType.REMOTE, handler.initConfigType.value)

        // Waits up to one second for the recorded request; !! fails the test if none came.
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        // The path is expected to contain the profile name.
        assertEquals("/mobile/storynieuws/trackingsdk/init", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("ANDROID", body.getString("os"))
        // The app version the test expects the handler to report in the request body.
        assertEquals("19.36.0", body.getString("appVersion"))
        // remoteConfig replaced the app id with "remote-app", so finding it shows that the fetched
        // config, not the shipped one, was cached.
        assertTrue(cacheFile.readText().contains("remote-app"))

        // the next start can't fetch: the cached config beats the shipped one
        server.enqueue(MockResponse().setResponseCode(500))
        // A fresh listener, so the first handler's SdkIsInitialised cannot satisfy the second
        // wait.
        val next = RecordingListener()
        val process2 = TestProcess()
        // Uses the same cache file the first handler wrote, and the queued 500 makes the fetch
        // fail.
        val second = initConfigHandler(context, server, next, emptyList(), process2)
        process2.start()
        awaitMain("second start") { next.snapshot().any { it is TrackingResponse.Info.SdkIsInitialised } }
        assertEquals(InitConfigType.CACHED, second.initConfigType.value)
    }

    @Test
    fun clearCacheOptionDropsTheCachedConfig() {
        cacheFile.parentFile!!.mkdirs()
        // A minimal JSON body, enough to show whether the file survives.
        cacheFile.writeText("""{"initConfig":{}}""")
        server.enqueue(MockResponse().setResponseCode(500))
        val process = TestProcess()
        // CLEAR_CACHE is expected to delete the file before the failing fetch.
        val handler = initConfigHandler(context, server, listener, listOf(InitialisationOption.CLEAR_CACHE), process)
        process.start()
        awaitInitialised()
        assertFalse(cacheFile.exists())
        // With the fetch failing and the cache removed, only the shipped config is left.
        assertEquals(InitConfigType.SHIPPED, handler.initConfigType.value)
    }

    @Test
    fun missingShippedConfigIsUnreadableAndCorruptCacheUnparsable() {
        cacheFile.parentFile!!.mkdirs()
        // Puts unparsable text at the cache path for the "nowhere" profile.
        File(cacheFile.parentFile, "nowhere.json").writeText("not json")
        // The test expects no shipped config for "nowhere", and the process is never started, so
        // only the shipped read and the cache read are tried.
        val handler = initConfigHandler(context, server, listener, emptyList(), profile = "nowhere")
        // Waits for at least two responses and does not depend on their timing.
        awaitMain("failures") { listener.snapshot().size >= 2 }
        // Destructuring takes the first two responses, so the order is also checked: unreadable
        // shipped config first, then the unparsable cache.
        val (unreadable, unparsable) = listener.snapshot()
        assertTrue(unreadable is TrackingResponse.Failure.UnreadableInitConfig)
        assertTrue(unparsable is TrackingResponse.Failure.UnparsableInitConfig)
        // Expects the whole cache directory to be removed, not just the bad file.
        awaitMain("a config that can't be parsed is dropped from the cache") { !cacheFile.parentFile!!.exists() }
        // With no usable config, buildContext gives null instead of a context.
        assertNull(handler.trackingSDK.buildContext(mapOf("schema" to "s")))
    }
}
