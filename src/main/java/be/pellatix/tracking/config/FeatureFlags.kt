package be.pellatix.tracking.config

/** Tracking toggles that gate optional capabilities. Immutable; create a new instance to change. */
internal data class FeatureFlags(
    val snowplowEnabled: Boolean,
) {
    companion object Factory {
        /**
         * @param initConfig Init config, or null when there is none.
         * @return Immutable FeatureFlags
         */
        fun create(initConfig: InitConfig?): FeatureFlags =
            FeatureFlags(snowplowEnabled = initConfig?.snowplow != null)
    }
}
