/*
 * Test helpers that build an InitConfigHandler whose network traffic goes to a local MockWebServer
 * and whose process lifecycle the test starts by hand. RecordingListener collects the SDK's
 * responses across threads, and awaitMain pumps Robolectric's main looper until a condition holds.
 * remoteConfig rewrites the shipped asset, so a test can serve it as a "fetched" config aimed at a
 * local collector with a recognisable app id.
 */
package be.pellatix.tracking

import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import be.pellatix.tracking.base.http.HttpClient
import be.pellatix.tracking.base.model.TrackingResponse
import be.pellatix.tracking.config.AbTestsProvider
import be.pellatix.tracking.config.Environment
import be.pellatix.tracking.config.InitConfigConnectionManager
import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.config.InitialisationOption
import be.pellatix.tracking.config.Platform
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Records what the SDK reports. */
class RecordingListener : TrackingResponseListener {
    /**
     * Written from SDK threads and read from the test thread, so every access locks on the list
     * itself.
     */
    val events = mutableListOf<TrackingResponse>()
    override fun onEvent(event: TrackingResponse) {
        synchronized(events) { events += event }
    }
    /**
     * Returns a copy taken under the lock, so the test can iterate it while events keep arriving.
     */
    fun snapshot() = synchronized(events) { events.toList() }
}

/** A process lifecycle that the test starts. */
class TestProcess : LifecycleOwner {
    /**
     * A new LifecycleRegistry starts INITIALIZED, so anything that waits for the process to start
     * stays idle until start() is called.
     */
    override val lifecycle = LifecycleRegistry(this)
    /**
     * ON_START moves the registry to STARTED, passing through CREATED.
     */
    fun start() = lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
}

/** Runs the main looper until the condition holds. */
fun awaitMain(what: String, condition: () -> Boolean) {
    // Ten-second budget measured from the first call.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Fails the test with the given label once the budget is spent while the condition is
        // still false.
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        // Robolectric does not run posted main-thread work on its own, so idle() runs whatever is
        // queued.
        shadowOf(Looper.getMainLooper()).idle()
        // Gives background threads a chance to run between polls.
        Thread.sleep(5)
    }
}

/** The SDK's HttpClient, with the fixed init-config host reached at the local server. */
internal fun httpClientRoutedTo(server: MockWebServer) = HttpClient(
    OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url().newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()
)

/** The shipped config, with its collector at the given endpoint and the given app id. */
fun remoteConfig(context: Context, endpoint: String, appId: String = "remote-app"): String =
    context.assets.open("trackingsdk/storynieuws/default.json").bufferedReader().readText()
        .replace("https://collector.tracking.pellatix.example", endpoint)
        .replace("storynieuws-android", appId)

/**
 * Builds a PRODUCTION handler for the given profile; the default TestProcess is never started
 * unless the caller keeps it and calls start().
 */
internal fun initConfigHandler(
    context: Context,
    server: MockWebServer,
    listener: TrackingResponseListener?,
    options: List<InitialisationOption>,
    process: TestProcess = TestProcess(),
    profile: String = "storynieuws",
    abTestsProvider: AbTestsProvider? = null,
) = InitConfigHandler(
    context = context,
    platform = Platform(profile),
    environment = Environment.PRODUCTION,
    responseListener = listener,
    initialisationOptions = options,
    abTestsProvider = abTestsProvider,
    initConfigConnectionManager = InitConfigConnectionManager.Factory.create(InitConfigHandler.json, httpClientRoutedTo(server)),
    processLifecycle = process.lifecycle,
)
