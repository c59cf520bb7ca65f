/*
 * Builds a Snowplow tracker from a TrackingConfig.Snowplow and wraps it in a SnowplowManager. init
 * assembles a network configuration, a tracker configuration copied flag by flag from the config,
 * a session configuration and, when enabled, a focal meter configuration, all through
 * SnowplowInstancesFactory so a substitute factory can be injected. The optional advertising id
 * hook is attached to the tracker configuration before the tracker is created. A device context is
 * then built and handed to the manager together with the consent, A/B test and response listener
 * collaborators. Focal meter user ids are hashed with SHA-256 over the app set id, or the Snowplow
 * user id, plus a fixed salt.
 */
package be.pellatix.tracking.snowplow

import android.content.Context
import be.pellatix.tracking.AdvertisingIdProvider
import be.pellatix.tracking.TrackingResponseListener
import be.pellatix.tracking.base.device.DeviceInfo
import be.pellatix.tracking.config.AbTestsProvider
import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.config.InitConfigType
import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.consent.ConsentReader
import be.pellatix.tracking.deviceContext.DeviceContextFactory
import be.pellatix.tracking.util.AppSetIdProvider
import com.snowplowanalytics.snowplow.configuration.Configuration

/**
 * Every collaborator has a default, so callers can use the no-argument constructor while tests
 * inject fakes; deviceContextFactory is built from the same deviceInfo that is passed in.
 */
internal class SnowplowInitializer(
    private val snowplowInstancesFactory: SnowplowInstancesFactory = SnowplowInstancesFactory,
    private val messageDigestFactory: MessageDigestFactory = MessageDigestFactory,
    private val deviceInfo: DeviceInfo = DeviceInfo(),
    private val deviceContextFactory: DeviceContextFactory = DeviceContextFactory(
        deviceInfo = deviceInfo,
    ),
) {

    fun init(
        context: Context,
        config: TrackingConfig.Snowplow,
        consentReader: ConsentReader,
        appSetIdProvider: AppSetIdProvider,
        advertisingIdProvider: AdvertisingIdProvider?,
        abTestsProvider: AbTestsProvider?,
        responseListener: TrackingResponseListener?,
        initConfigType: InitConfigType
    ): SnowplowManager {
        // A non-null test override from InitConfigHandler wins over the configured endpoint.
        val endpoint = InitConfigHandler.testEndpointOverride
            ?: config.endpoint

        val networkConfiguration = snowplowInstancesFactory
            .createNetworkConfiguration(endpoint)

        // userAnonymisation is always false here, whatever the config holds; every other flag is
        // copied from config.trackerConfiguration.
        val trackerConfiguration = snowplowInstancesFactory
            .createTrackerConfiguration(config.trackerConfiguration.appIdAndroid)
            .base64encoding(config.trackerConfiguration.base64Encoding)
            .sessionContext(config.trackerConfiguration.sessionContext)
            .platformContext(config.trackerConfiguration.platformContext)
            .geoLocationContext(config.trackerConfiguration.geoLocationContext)
            .lifecycleAutotracking(config.trackerConfiguration.lifecycleAutotracking)
            .screenViewAutotracking(config.trackerConfiguration.screenViewAutotracking)
            .screenContext(config.trackerConfiguration.screenContext)
            .applicationContext(config.trackerConfiguration.applicationContext)
            .exceptionAutotracking(config.trackerConfiguration.exceptionAutotracking)
            .screenEngagementAutotracking(config.trackerConfiguration.screenEngagementAutotracking)
            .installAutotracking(config.trackerConfiguration.installAutotracking)
            .userAnonymisation(false)
            .deepLinkContext(config.trackerConfiguration.deepLinkContext)

        // Null when the config has no focal meter section or focalMeterEnabledAndroid is false,
        // and listOfNotNull below then leaves it out of the array.
        val focalMeterConfiguration = config.focalMeterConfiguration
            ?.takeIf { it.focalMeterEnabledAndroid }
            ?.let {
                snowplowInstancesFactory.createFocalMeterConfigurationFactory(
                    kantarEndpoint = it.focalMeterEndpoint,
                    processUserId = hashedUserIdProvider(appSetIdProvider),
                )
            }

        val configurations = listOfNotNull<Configuration>(
            trackerConfiguration,
            snowplowInstancesFactory.createSessionConfiguration(
                foregroundMinutes = config.sessionConfig.foregroundTimeoutMinutes,
                backgroundMinutes = config.sessionConfig.backgroundTimeoutMinutes,
            ),
            focalMeterConfiguration
        ).toTypedArray()

        // The configurations array holds a reference to trackerConfiguration, so setting the
        // retriever after the array is built still reaches the tracker, but it must happen before
        // createTracker. The lambda defers the call to getAdvertisingId until the retriever
        // invokes it.
        advertisingIdProvider?.let { gaidProvider ->
            trackerConfiguration.platformContextRetriever =
                snowplowInstancesFactory.createPlatformContextRetriever()
            trackerConfiguration.platformContextRetriever?.androidIdfa = {
                gaidProvider.getAdvertisingId()
            }
        }

        val controller = snowplowInstancesFactory.createTracker(
            context = context,
            namespace = config.namespace,
            network = networkConfiguration,
            config = configurations,
        )

        val deviceContext = deviceContextFactory.create(
            context,
            initConfigType
        )

        return SnowplowManager(
            tracker = controller,
            snowplowConfig = config,
            consentReader = consentReader,
            deviceContext = deviceContext,
            abTestsProvider = abTestsProvider,
            responseListener = responseListener,
        )
    }

    // Hashes the app set id when available, otherwise the Snowplow user id.
    private fun hashedUserIdProvider(
        appSetIdProvider: AppSetIdProvider
    ): (snowplowUserId: String) -> String = { snowplowUserId ->
        hash(appSetIdProvider.appSetId ?: snowplowUserId)
    }

    /**
     * Returns lowercase hex of SHA-256 over the input with SALT appended: 32 digest bytes give 64
     * characters, and a byte of -1 formats as "ff" because the formatter treats negative bytes as
     * unsigned.
     */
    private fun hash(string: String): String {
        val bytes = (string + SALT).toByteArray()
        val digest = messageDigestFactory.create("SHA-256").digest(bytes)
        return digest.fold("") { str, b -> str + "%02x".format(b) }
    }

    companion object {
        private const val SALT = "YOUR_SALT_HERE"
    }
}
