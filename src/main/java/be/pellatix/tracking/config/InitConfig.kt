package be.pellatix.tracking.config

import be.pellatix.tracking.base.annotation.Generated
import kotlinx.serialization.Serializable

@Generated
@Serializable
public data class InitConfig(
    public val gtm: GTM? = null,
    public val snowplow: Snowplow? = null,
) {
    public companion object;

    @Generated
    @Serializable
    public data class DefaultValues(
        public val pageUrl: String,
        public val pageTitle: String,
        public val eventCategory: String,
        public val eventAction: String,
        public val eventLabel: String? = null,
        public val eventProperty: String? = null,
        public val eventValue: Double? = null,
    ) {
        public companion object;
    }

    @Generated
    @Serializable
    public data class FocalMeterConfiguration(
        public val focalMeterEnabledAndroid: Boolean,
        public val focalMeterEndpoint: String,
    ) {
        public companion object;
    }

    @Generated
    @Serializable
    public data class GTM(
        public val containerFile: String? = null,
    ) {
        public companion object {
            public const val GTM_DEFAULT_DIRECTORY: String = "containers"
        }
    }

    @Generated
    @Serializable
    public data class Schema(
        public val userContext: String,
        public val customData: String,
        public val screenViewId: String,
        public val trackingError: String,
        public val trackingSdk: String,
        public val jsonConsent: String,
        public val pipedConsent: String,
        public val abTestContext: String,
    ) {
        public companion object;
    }

    @Generated
    @Serializable
    public data class SessionConfig(
        public val foregroundTimeoutMinutes: Int,
        public val backgroundTimeoutMinutes: Int,
    ) {
        public companion object;
    }

    @Generated
    @Serializable
    public data class Snowplow(
        public val namespace: String,
        public val endpoint: String,
        public val defaultValues: DefaultValues,
        public val trackerConfiguration: TrackerConfiguration,
        public val focalMeterConfiguration: FocalMeterConfiguration? = null,
        public val sessionConfig: SessionConfig,
        public val schema: Schema,
        public val consentStructure: String,
        public val emitABTestContexts: Boolean,
    ) {
        public companion object;
    }

    @Generated
    @Serializable
    public data class TrackerConfiguration(
        public val appIdAndroid: String,
        public val applicationContext: Boolean,
        public val sessionContext: Boolean,
        public val platformContext: Boolean,
        public val geoLocationContext: Boolean,
        public val screenContext: Boolean,
        public val base64Encoding: Boolean,
        public val lifecycleAutotracking: Boolean,
        public val screenViewAutotracking: Boolean,
        public val screenEngagementAutotracking: Boolean = false,
        public val exceptionAutotracking: Boolean,
        public val installAutotracking: Boolean,
        public val deepLinkContext: Boolean,
    ) {
        public companion object;
    }
}
