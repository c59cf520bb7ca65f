package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.consent.ConsentManager

import com.google.android.gms.tagmanager.CustomVariableProvider

/**
 * The CustomPurposeConsentProvider is used to check the custom purposes in the Tracking SDK.
 *
 * In the Google TagManager you can use the name variable to check if the variable matches a custom purpose in the tracking SDK.
 *
 * If the value is true the tag will be fired and if it is false you can block the tag.
 *
 */
class CustomPurposeConsentProvider(
    private val consentManager: ConsentManager? = InitConfigHandler.INSTANCE?.consentManager
) : CustomVariableProvider {
    /**
     * Same fallback as the permission provider: no consent manager, no "name" or a non-string name
     * yields "false".
     */
    override fun getValue(parameters: Map<String, Any>): String =
        if (consentManager == null) "false"
        else (parameters["name"] as? String)?.let {
            // The purpose name from Tag Manager is checked as given, with no trimming or case
            // change.
            consentManager.isCustomPurposeAllowed(it).toString()
        } ?: "false"
}
