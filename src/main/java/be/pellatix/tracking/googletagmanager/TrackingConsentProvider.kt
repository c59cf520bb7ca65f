package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.consent.ConsentManager

import com.google.android.gms.tagmanager.CustomVariableProvider

/**
 * The TrackingConsentProvider is used to check the tracking consent in the Tracking SDK.
 *
 * In the Google TagManager you can use the name variable to check the tracking consent for that name in the tracking SDK.
 *
 * If the value is true the tag will be fired and if it is false you can block the tag.
 *
 */
class TrackingConsentProvider(
    private val consentManager: ConsentManager? = InitConfigHandler.INSTANCE?.consentManager
) : CustomVariableProvider {
    /**
     * Any missing piece (consent manager, "name" key, or a string name) resolves to "false", so
     * tags are blocked by default.
     */
    override fun getValue(parameters: Map<String, Any>): String =
        if (consentManager == null) "false"
        else (parameters["name"] as? String)?.let {
            // The boolean from the consent manager is sent as its string form, "true" or "false".
            consentManager.getTrackingConsent(it).toString()
                } ?: "false"
}
