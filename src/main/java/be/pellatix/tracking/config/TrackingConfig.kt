/*
 * Holds tracking settings as value types, built from an init config by copying it field by field.
 * The secondary constructor of Snowplow reads InitConfig.Snowplow and each of its nested groups
 * and rebuilds them as the matching nested data classes declared here, so both sides must keep
 * matching field names and types. Nothing is transformed or validated on the way, and the only
 * null case handled is the optional focal meter group. No state is shared; each instance is an
 * independent value compared by its fields.
 */
package be.pellatix.tracking.config

/**
 * Because the class is sealed, a when over TrackingConfig can list its subtypes without an else
 * branch, and adding a subtype makes such exhaustive whens stop compiling until they handle it.
 */
sealed class TrackingConfig {
    /**
     * As a data class, two configs with equal fields are equal, and copy() is the way to derive a
     * changed config from an existing one.
     */
    data class Snowplow(
        val namespace: String,
        val endpoint: String,
        val defaultValues: DefaultValues,
        val trackerConfiguration: TrackerConfiguration,
        val focalMeterConfiguration: FocalMeterConfiguration?,
        val sessionConfig: SessionConfig,
        val schema: Schema,
        val consentStructure: String,
        val emitABTestContexts: Boolean
    ) : TrackingConfig() {
        /**
         * Every primary parameter is required, so leaving one out here fails to compile, but a
         * field added to InitConfig.Snowplow alone is silently dropped until it is mapped here
         * too. Named arguments keep the mapping independent of parameter order.
         */
        constructor(snowplowInitConfig: InitConfig.Snowplow) : this(
            namespace = snowplowInitConfig.namespace,
            endpoint = snowplowInitConfig.endpoint,
            defaultValues = DefaultValues(
                pageUrl = snowplowInitConfig.defaultValues.pageUrl,
                pageTitle = snowplowInitConfig.defaultValues.pageTitle,
                eventCategory = snowplowInitConfig.defaultValues.eventCategory,
                eventAction = snowplowInitConfig.defaultValues.eventAction,
                eventLabel = snowplowInitConfig.defaultValues.eventLabel,
                eventProperty = snowplowInitConfig.defaultValues.eventProperty,
                eventValue = snowplowInitConfig.defaultValues.eventValue
            ),
            trackerConfiguration = TrackerConfiguration(
                appIdAndroid = snowplowInitConfig.trackerConfiguration.appIdAndroid,
                applicationContext = snowplowInitConfig.trackerConfiguration.applicationContext,
                sessionContext = snowplowInitConfig.trackerConfiguration.sessionContext,
                platformContext = snowplowInitConfig.trackerConfiguration.platformContext,
                geoLocationContext = snowplowInitConfig.trackerConfiguration.geoLocationContext,
                screenContext = snowplowInitConfig.trackerConfiguration.screenContext,
                base64Encoding = snowplowInitConfig.trackerConfiguration.base64Encoding,
                lifecycleAutotracking = snowplowInitConfig.trackerConfiguration.lifecycleAutotracking,
                screenEngagementAutotracking = snowplowInitConfig.trackerConfiguration.screenEngagementAutotracking,
                screenViewAutotracking = snowplowInitConfig.trackerConfiguration.screenViewAutotracking,
                exceptionAutotracking = snowplowInitConfig.trackerConfiguration.exceptionAutotracking,
                installAutotracking = snowplowInitConfig.trackerConfiguration.installAutotracking,
                deepLinkContext = snowplowInitConfig.trackerConfiguration.deepLinkContext
            ),
            focalMeterConfiguration = snowplowInitConfig.focalMeterConfiguration?.let {
                // Runs only when the init config has a focal meter group; otherwise the property
                // stays null, so readers must handle its absence.
                FocalMeterConfiguration(
                    focalMeterEnabledAndroid = it.focalMeterEnabledAndroid,
                    focalMeterEndpoint = it.focalMeterEndpoint
                )
            },
            sessionConfig = SessionConfig(
                foregroundTimeoutMinutes = snowplowInitConfig.sessionConfig.foregroundTimeoutMinutes,
                backgroundTimeoutMinutes = snowplowInitConfig.sessionConfig.backgroundTimeoutMinutes
            ),
            schema = Schema(
                userContext = snowplowInitConfig.schema.userContext,
                customData = snowplowInitConfig.schema.customData,
                screenViewId = snowplowInitConfig.schema.screenViewId,
                trackingError = snowplowInitConfig.schema.trackingError,
                trackingSdk = snowplowInitConfig.schema.trackingSdk,
                jsonConsent = snowplowInitConfig.schema.jsonConsent,
                pipedConsent = snowplowInitConfig.schema.pipedConsent,
                abTestContext = snowplowInitConfig.schema.abTestContext
            ),
            consentStructure = snowplowInitConfig.consentStructure,
            emitABTestContexts = snowplowInitConfig.emitABTestContexts
        )

        /**
         * The first four values are required, while label, property and value may be null and are
         * carried over as null.
         */
        data class DefaultValues(
            val pageUrl: String,
            val pageTitle: String,
            val eventCategory: String,
            val eventAction: String,
            val eventLabel: String?,
            val eventProperty: String?,
            val eventValue: Double?
        )

        data class FocalMeterConfiguration(
            val focalMeterEnabledAndroid: Boolean,
            val focalMeterEndpoint: String
        )

        /**
         * Both timeouts are copied as given with no range check, so zero or negative values pass
         * through unchanged.
         */
        data class SessionConfig(
            val foregroundTimeoutMinutes: Int,
            val backgroundTimeoutMinutes: Int
        )

        /**
         * One string and twelve flags, each copied unchanged from the init config.
         */
        data class TrackerConfiguration(
            val appIdAndroid: String,
            val applicationContext: Boolean,
            val sessionContext: Boolean,
            val platformContext: Boolean,
            val geoLocationContext: Boolean,
            val screenContext: Boolean,
            val base64Encoding: Boolean,
            val lifecycleAutotracking: Boolean,
            val screenEngagementAutotracking: Boolean,
            val screenViewAutotracking: Boolean,
            val exceptionAutotracking: Boolean,
            val installAutotracking: Boolean,
            val deepLinkContext: Boolean
        )

        /**
         * trackingSdk is a var, so it can be reassigned after construction; because it is in the
         * primary constructor, reassigning it also changes equals and hashCode for this Schema and
         * any Snowplow holding it.
         */
        data class Schema(
            val userContext: String,
            val customData: String,
            val screenViewId: String,
            val trackingError: String,
            var trackingSdk: String,
            val jsonConsent: String,
            val pipedConsent: String,
            val abTestContext: String
        )
    }
}
