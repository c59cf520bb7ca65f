/*
 * Holds the Snowplow side of tracking. At construction and on each config update, it takes the
 * first Snowplow entry from the config list and asks the initializer for a SnowplowManager. If the
 * list has no such entry, it keeps null instead. track and buildContext both go through that
 * manager: while it is absent, track does nothing and buildContext returns null. An update
 * replaces the manager wholesale, so later calls use the new one.
 */
package be.pellatix.tracking

import android.content.Context

import be.pellatix.tracking.base.model.TrackingEvent
import be.pellatix.tracking.config.AbTestsProvider
import be.pellatix.tracking.config.InitConfigType
import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.consent.ConsentReader
import be.pellatix.tracking.snowplow.SnowplowInitializer
import be.pellatix.tracking.snowplow.SnowplowManager
import be.pellatix.tracking.util.AppSetIdProvider

class TrackingSDK internal constructor(
    private val applicationContext: Context,
    trackingConfigs: List<TrackingConfig>,
    private val advertisingIdProvider: AdvertisingIdProvider?,
    private val responseListener: TrackingResponseListener?,
    private val appSetIdProvider: AppSetIdProvider,
    private val abTestsProvider: AbTestsProvider?,
    private val consentReader: ConsentReader,
    initConfigType: InitConfigType,
    private val snowPlowInitializer: SnowplowInitializer = SnowplowInitializer(),
) {

    /**
     * Null whenever the latest config list had no Snowplow entry; every use goes through a safe
     * call.
     */
    private var snowplow: SnowplowManager? = null

    companion object Factory {
        /**
         * Public way to build the SDK, since the constructor is internal; it always uses the
         * default SnowplowInitializer.
         */
        fun create(
            applicationContext: Context,
            trackingConfigs: List<TrackingConfig>,
            advertisingIdProvider: AdvertisingIdProvider?,
            responseListener: TrackingResponseListener?,
            appSetIdProvider: AppSetIdProvider,
            abTestsProvider: AbTestsProvider?,
            consentReader: ConsentReader,
            initConfigType: InitConfigType
        ): TrackingSDK {
            return TrackingSDK(
                applicationContext,
                trackingConfigs,
                advertisingIdProvider,
                responseListener,
                appSetIdProvider,
                abTestsProvider,
                consentReader,
                initConfigType
            )
        }
    }

    /**
     * Runs after the snowplow field above is set to null, so the manager built here is the
     * starting value.
     */
    init {
        snowplow = createSnowplowManager(initConfigType, trackingConfigs)
    }

    /**
     * Asked of the consent reader on every access rather than cached.
     */
    internal val consentSet get() = consentReader.isConsentSet()

    private fun createSnowplowManager(
        initConfigType: InitConfigType,
        configs: List<TrackingConfig>
    ): SnowplowManager? {
        // Only the first Snowplow entry counts: for configs [A, Snowplow s1, Snowplow s2], s1 is
        // used and s2 is ignored.
        val snowplowConfig: TrackingConfig.Snowplow? = configs.find { it is TrackingConfig.Snowplow } as TrackingConfig.Snowplow?

        return when {
            snowplowConfig != null -> {
                snowPlowInitializer.init(
                    context = applicationContext,
                    config = snowplowConfig,
                    consentReader = consentReader,
                    appSetIdProvider = appSetIdProvider,
                    advertisingIdProvider = advertisingIdProvider,
                    abTestsProvider = abTestsProvider,
                    responseListener = responseListener,
                    initConfigType = initConfigType,
                )
            }

            else -> null
        }
    }

    internal fun onUpdateConfig(initConfigType: InitConfigType, newConfigs: List<TrackingConfig>) {
        // Rebuilds from scratch and drops the old manager; a list without a Snowplow entry turns
        // tracking off until the next update.
        snowplow = createSnowplowManager(initConfigType, newConfigs)
    }

    fun track(event: TrackingEvent) {
        snowplow?.run {
            // Both calls are made on the manager: the event is converted first, then sent.
            track(createSnowplowEvent(event))
        }
    }

    /**
     * Null when no manager exists, otherwise whatever the manager builds from the parameters.
     */
    internal fun buildContext(parameters: Map<String, Any>): String? {
        return snowplow?.buildContext(parameters)
    }
}
