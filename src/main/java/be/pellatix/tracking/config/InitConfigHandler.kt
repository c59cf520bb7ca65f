/*
 * Picks which tracking configuration (shipped, cached or fetched from a server) drives the
 * tracking SDK, and pushes each change to the SDK once it exists. Construction starts a background
 * coroutine that reads the shipped config and either reads or clears the cache. It then either
 * creates the SDK at once or waits for the first app start to fetch a remote config. The three
 * config slots share one observer path: assigning any of them recomputes the used config, updates
 * the exposed config type and, if the SDK was already built, sends it new tracking configs. The
 * companion holds the shared JSON parser, the last-built instance and an end-to-end test endpoint
 * override.
 */
package be.pellatix.tracking.config

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import be.pellatix.tracking.AdvertisingIdProvider
import be.pellatix.tracking.BuildConfig
import be.pellatix.tracking.TrackingResponseListener
import be.pellatix.tracking.TrackingSDK
import be.pellatix.tracking.base.Logger
import be.pellatix.tracking.base.annotation.DocumentedCode
import be.pellatix.tracking.base.annotation.InDocumentation
import be.pellatix.tracking.base.coroutine.Dispatchers
import be.pellatix.tracking.base.model.TrackingConsent
import be.pellatix.tracking.base.model.TrackingResponse
import be.pellatix.tracking.base.util.BuildConfigHelper
import be.pellatix.tracking.consent.ConsentManager
import be.pellatix.tracking.util.AppSetIdProvider

import java.net.HttpURLConnection
import java.net.URL

import kotlin.io.readText
import kotlin.properties.Delegates
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json

import net.pellatix.privacy.privacygate.consentprovider.ConsentProvider

/**
 * Every collaborator can be injected. The defaults build the connection manager and the cache
 * around the companion's shared json parser, and take the process lifecycle from
 * ProcessLifecycleOwner.
 */
@InDocumentation([DocumentedCode.CLASS_NAME, DocumentedCode.CONSTRUCTOR])
internal class InitConfigHandler(
    private val context: Context,
    private val platform: Platform,
    private val environment: Environment,
    private val responseListener: TrackingResponseListener? = null,
    private val initialisationOptions: List<InitialisationOption>,
    private val advertisingIdProvider: AdvertisingIdProvider? = null,
    private val abTestsProvider: AbTestsProvider? = null,
    private val initConfigConnectionManager: InitConfigConnectionManager = InitConfigConnectionManager.Factory.create(json),
    private val initConfigTimeout: Long = DEFAULT_TIMEOUT_MS,
    private val dispatchers: Dispatchers = Dispatchers,
    private val scope: CoroutineScope = MainScope(),
    private val initConfigCache: InitConfigCache = InitConfigCache(
        context = context,
        platform = platform,
        responseListener = responseListener,
        json = json,
    ),
    private val featureFlagFactory: FeatureFlags.Factory = FeatureFlags.Factory,
    private val trackingSDKFactory: TrackingSDK.Factory = TrackingSDK.Factory,
    private val processLifecycle: Lifecycle = ProcessLifecycleOwner.get().lifecycle,
    private val appSetIdProvider: AppSetIdProvider = AppSetIdProvider(context),
    internal val consentManager: ConsentManager = ConsentManager(responseListener),
) {
    /**
     * The apiKey argument is ignored; every other argument is passed unchanged to the primary
     * constructor.
     */
    @Deprecated("Deprecated, please use the InitConfigHandler constructor without the apiKey.")
    constructor(
        context: Context,
        platform: Platform,
        environment: Environment,
        @Suppress("UNUSED_PARAMETER") apiKey: String,
        responseListener: TrackingResponseListener? = null,
        initialisationOptions: List<InitialisationOption>,
        advertisingIdProvider: AdvertisingIdProvider? = null,
        abTestsProvider: AbTestsProvider? = null,
        initConfigConnectionManager: InitConfigConnectionManager = InitConfigConnectionManager.Factory.create(json),
        initConfigTimeout: Long = DEFAULT_TIMEOUT_MS,
        dispatchers: Dispatchers = Dispatchers,
        scope: CoroutineScope = MainScope(),
        initConfigCache: InitConfigCache = InitConfigCache(
            context = context,
            platform = platform,
            responseListener = responseListener,
            json = json,
        ),
        featureFlagFactory: FeatureFlags.Factory = FeatureFlags.Factory,
        trackingSDKFactory: TrackingSDK.Factory = TrackingSDK.Factory,
        processLifecycle: Lifecycle = ProcessLifecycleOwner.get().lifecycle,
        appSetIdProvider: AppSetIdProvider = AppSetIdProvider(context),
        consentManager: ConsentManager = ConsentManager(responseListener),
    ) : this(
        context = context,
        platform = platform,
        environment = environment,
        responseListener = responseListener,
        initialisationOptions = initialisationOptions,
        advertisingIdProvider = advertisingIdProvider,
        abTestsProvider = abTestsProvider,
        initConfigConnectionManager = initConfigConnectionManager,
        initConfigTimeout = initConfigTimeout,
        dispatchers = dispatchers,
        scope = scope,
        initConfigCache = initConfigCache,
        featureFlagFactory = featureFlagFactory,
        trackingSDKFactory = trackingSDKFactory,
        processLifecycle = processLifecycle,
        appSetIdProvider = appSetIdProvider,
        consentManager = consentManager,
    )

    /**
     * Starts as SHIPPED and is only changed inside getUsedConfig, so it always names the source of
     * the config most recently chosen.
     */
    private val _initConfigType = MutableStateFlow(InitConfigType.SHIPPED)
    val initConfigType = _initConfigType.asStateFlow()

    /**
     * Any assignment fires this observer, including assigning null or the same value, so every
     * read, clear or fetch result triggers a new selection.
     */
    private var shippedInitConfig: InitConfig? by Delegates.observable(null) { _, _, _ ->
        usedInitConfig = getUsedConfig()
    }
    private var cachedInitConfig: InitConfig? by Delegates.observable(null) { _, _, _ ->
        usedInitConfig = getUsedConfig()
    }
    private var fetchedInitConfig: InitConfig? by Delegates.observable(null) { _, _, _ ->
        usedInitConfig = getUsedConfig()
    }

    /**
     * Before the SDK exists nothing is pushed, because the lazy factory reads usedInitConfig
     * itself when it builds the SDK. getUsedConfig updates the type flow before this value is set,
     * so initConfigType.value already matches newValue here.
     */
    private var usedInitConfig by Delegates.observable<InitConfig?>(null) { _, _, newValue ->
        if (trackingSdkDelegate.isInitialized()) {
            trackingSDK.onUpdateConfig(
                initConfigType = initConfigType.value,
                newConfigs = createTrackingConfigs(newValue),
            )
        }
    }

    /**
     * Built on first access to trackingSDK, using whatever config and type are current at that
     * moment; later changes reach it through the usedInitConfig observer.
     */
    private val trackingSdkDelegate: Lazy<TrackingSDK> = lazy {
        trackingSDKFactory.create(
            applicationContext = context,
            trackingConfigs = createTrackingConfigs(usedInitConfig),
            advertisingIdProvider = advertisingIdProvider,
            responseListener = responseListener,
            appSetIdProvider = appSetIdProvider,
            abTestsProvider = abTestsProvider,
            consentReader = consentManager,
            initConfigType = initConfigType.value,
        )
    }

    /**
     * Reading this property creates the SDK if it does not exist yet.
     */
    internal val trackingSDK: TrackingSDK
        get() = trackingSdkDelegate.value

    init {
        // File and cache reads run on the IO dispatcher. INSTANCE below is assigned right after
        // the launch, without waiting for these reads.
        scope.launch(dispatchers.io) {
            // Read the shipped config first, then the cached one
            shippedInitConfig = initConfigCache.readShippedConfig()

            // If CLEAR_CACHE is present in the initialisation options, the cache is
            // cleared instead of read.
            if (!initialisationOptions.contains(InitialisationOption.CLEAR_CACHE)) {
                // With no fetch yet, a non-null cached config is selected over the shipped one as
                // soon as it is read.
                cachedInitConfig = initConfigCache.readFromCache()
            } else {
                // Clearing leaves cachedInitConfig null, so only a fetched or shipped config can
                // be used.
                initConfigCache.clearCache(context)
            }

            // The bare trackingSDK expression forces the lazy SDK to be created. The listener is
            // then notified on the main dispatcher; the config text is included only in debug
            // builds.
            val onConfigurationReceived: () -> Unit = {
                trackingSDK
                scope.launch(dispatchers.main) {
                    if (BuildConfigHelper.isDebug) {
                        responseListener?.onEvent(
                            TrackingResponse.Info.SdkIsInitialised(usedInitConfig.toString()),
                        )
                    } else {
                        responseListener?.onEvent(TrackingResponse.Info.SdkIsInitialised(""))
                    }
                }
            }
            // With SHIPPED there is no network fetch at all; otherwise SDK creation waits until
            // the fetch on first app start has finished or timed out.
            if (initialisationOptions.contains(InitialisationOption.SHIPPED)) {
                onConfigurationReceived()
            } else {
                registerOnStartApp(onConfigurationReceived)
            }
        }
        INSTANCE = this
    }

    /**
     * Both overloads only hand the value to the consent manager, which the SDK reads as its
     * consent reader.
     */
    fun setConsent(trackingConsent: TrackingConsent) {
        consentManager.setConsent(trackingConsent)
    }

    fun setConsent(consentProvider: ConsentProvider) {
        consentManager.setProvider(consentProvider)
    }

    /**
     * Priority is: the SHIPPED option forces the shipped config; otherwise fetched beats cached,
     * which beats shipped. For example, with a cached config and a fetch that timed out,
     * fetchedInitConfig is null and CACHED is chosen.
     */
    private fun getUsedConfig(): InitConfig? {
        return when {
            initialisationOptions.contains(InitialisationOption.SHIPPED) -> {
                _initConfigType.update { InitConfigType.SHIPPED }
                shippedInitConfig
            }
            fetchedInitConfig != null -> {
                _initConfigType.update { InitConfigType.REMOTE }
                fetchedInitConfig
            }
            cachedInitConfig != null -> {
                _initConfigType.update { InitConfigType.CACHED }
                cachedInitConfig
            }
            else -> {
                _initConfigType.update { InitConfigType.SHIPPED }
                shippedInitConfig
            }
        }
    }

    /**
     * Returns a fresh list on each call. A missing GTM container is only logged and never blocks
     * the list. Snowplow is added only when the feature flag built from this config is true and
     * the config has a snowplow section, so the list can be empty.
     */
    private fun createTrackingConfigs(
        initConfig: InitConfig?,
    ): MutableList<TrackingConfig> {
        val trackingConfigs = mutableListOf<TrackingConfig>()

        // Validate GTM container file if GTM configuration exists
        initConfig?.gtm?.containerFile?.let { containerFile ->
            validateGtmContainerFile(containerFile)
        }

        // Enable Snowplow if Feature Flag is TRUE
        if (featureFlagFactory.create(initConfig).snowplowEnabled) {
            initConfig?.snowplow?.let {
                trackingConfigs.add(TrackingConfig.Snowplow(it))
            }
        }
        return trackingConfigs
    }

    /**
     * The observer is added on the main dispatcher because androidx lifecycle requires observers
     * to be added on the main thread. A newly added observer is brought up to the current state,
     * so if the process has already started, onStart runs right away.
     */
    private fun registerOnStartApp(onConfigurationReceived: () -> Unit) {
        // Fetch the config once, on the first start of the app.
        scope.launch(dispatchers.main) {
            processLifecycle.addObserver(object : DefaultLifecycleObserver {

                override fun onCreate(owner: LifecycleOwner) {
                    super.onCreate(owner)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                }

                override fun onPause(owner: LifecycleOwner) {
                    super.onPause(owner)
                }

                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                }

                override fun onStop(owner: LifecycleOwner) {
                    super.onStop(owner)
                }

                // Removing the observer first means the fetch runs only once, on the first start,
                // and never on later returns to the foreground.
                override fun onStart(owner: LifecycleOwner) {
                    processLifecycle.removeObserver(this)
                    // run fetch process
                    scope.launch(dispatchers.io) {
                        fetchConfig(onConfigurationReceived)
                    }
                }
            })
        }
    }

    /**
     * withTimeoutOrNull gives null if the fetch takes longer than initConfigTimeout (5000 ms by
     * default). The manager may also return null when the request fails.
     */
    private suspend fun fetchConfig(onConfigurationReceived: () -> Unit) {
        val response = withTimeoutOrNull(timeMillis = initConfigTimeout) {
            initConfigConnectionManager.fetchConfig(
                context = context,
                platform = platform,
                environment = environment,
            )
        }

        // Assigning null after a failed fetch still triggers a new selection, which then falls
        // back to cached or shipped.
        fetchedInitConfig = response?.initConfig
        // response might be null if not successful
        response?.also {
            // Only a non-null response is cached, so a failed fetch keeps the previous cache
            // entry.
            initConfigCache.putInCache(context, it)
        }

        // Called whether or not the fetch worked, so the SDK is always created and the listener is
        // always notified.
        onConfigurationReceived()
    }

    private fun validateGtmContainerFile(containerFile: String) {
        // Check if container file exists in /assets/containers/
        val assetList = context.assets.list(InitConfig.GTM.GTM_DEFAULT_DIRECTORY)
        // A null asset listing counts as missing.
        val containerExists = assetList?.contains(containerFile) ?: false

        if (!containerExists) {
            Logger.w("GTM container file $containerFile (defined in config) does not exist in assets/containers")
        }
    }

    /**
     * Companion object for [InitConfigHandler]
     */
    companion object {
        private const val DEFAULT_TIMEOUT_MS = 5000L

        /**
         * Set by each constructor call, so it refers to the most recently built handler.
         */
        var INSTANCE: InitConfigHandler? = null

        /**
         * Lenient parsing that skips unknown keys lets configs with extra fields still parse.
         */
        internal val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

        /**
         * Gets or sets a test endpoint override for e2e testing.
         * This can only be set when E2E_TESTING build flag is enabled.
         *
         * @throws IllegalStateException if E2E_TESTING is not enabled
         */
        var testEndpointOverride: String?
            get() {
                // When E2E testing is disabled, the getter always reports no override, even if a
                // value was stored.
                if (!BuildConfig.E2E_TESTING) {
                    return null
                }
                return _testEndpointOverride
            }
            set(value) {
                // Setting null skips verification and clears the override. A non-null value is
                // stored only if the endpoint check passes; otherwise the old value is kept and a
                // warning is logged.
                if (!BuildConfig.E2E_TESTING) {
                    throw IllegalStateException("testEndpointOverride can only be set when E2E_TESTING is enabled in BuildConfig.")
                }
                if (value != null) {
                    if (!verifySnowplowEndpoint(value)) {
                        Logger.w("E2E endpoint verification failed: endpoint override not set")
                        return
                    }
                }
                _testEndpointOverride = value
            }

        /**
         * Volatile so that a value set on one thread is seen by readers on other threads.
         */
        @Volatile
        private var _testEndpointOverride: String? = null

        /**
         * Verifies that the snowplow endpoint is correctly configured by making a POST request
         * to the endpoint. Returns true if the endpoint responds with HTTP 2xx
         * and a blank response body, false otherwise.
         */
        private fun verifySnowplowEndpoint(endpoint: String?): Boolean {
            // The check runs synchronously on the calling thread, with up to 2000 ms each for
            // connect and read.
            if (endpoint.isNullOrBlank()) return false
            return try {
                val rawUrl = endpoint.trim()
                // Ensure it has a scheme
                val schemeUrl = if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://")) {
                    "http://$rawUrl"
                } else {
                    rawUrl
                }

                val url = if (!schemeUrl.endsWith("/tp2")) {
                    if (schemeUrl.endsWith("/com.snowplowanalytics.snowplow/")) {
                        "$schemeUrl" + "tp2"
                    } else if (schemeUrl.endsWith("/")) {
                        "$schemeUrl" + "com.snowplowanalytics.snowplow/tp2"
                    } else {
                        "$schemeUrl/com.snowplowanalytics.snowplow/tp2"
                    }
                } else {
                    schemeUrl
                }
                val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    doOutput = true
                    connectTimeout = 2000
                    readTimeout = 2000
                }
                // Send a minimal Snowplow-compatible payload
                connection.outputStream.use { os ->
                    os.write("[{\"e\":\"handshake\",\"se_ca\":\"test\",\"se_ac\":\"handshake\"}]".toByteArray(Charsets.UTF_8))
                }

                // Reading responseCode sends the request and waits for the answer.
                val responseCode = connection.responseCode
                // For error status codes HttpURLConnection's inputStream throws, and that is
                // handled as a failed check by the catch below. The connection is disconnected
                // either way.
                val responseBody = try { connection.inputStream.bufferedReader().use { it.readText() } } finally { connection.disconnect() }

                // A 204 with an empty body passes; a 200 with any non-blank body fails.
                val success = responseCode in 200..299 && responseBody.isBlank()
                if (!success) {
                    Logger.w("E2E endpoint verification failed: HTTP $responseCode, URL: $url")
                }
                success
            } catch (e: Exception) {
                // Any malformed URL, timeout or I/O error ends the check as a failure with a
                // warning instead of propagating to the setter.
                Logger.w("E2E endpoint verification failed: ${e.message}")
                false
            }
        }
    }
}
