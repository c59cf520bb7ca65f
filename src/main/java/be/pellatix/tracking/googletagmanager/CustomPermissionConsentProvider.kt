package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.consent.ConsentManager

import com.google.android.gms.tagmanager.CustomVariableProvider

/**
 * The CustomPermissionConsentProvider is used to check the custom permissions in the tracking SDKs.
 *
 * In the Google TagManager you can use the name variable to check if the variable matches a custom permission in the tracking SDK.
 *
 * If the value is true the tag will be fired and if it is false you can block the tag.
 *
 */
class CustomPermissionConsentProvider(
    private val consentManager: ConsentManager? = InitConfigHandler.INSTANCE?.consentManager
) : CustomVariableProvider {
    /**
     * Tag Manager reads the result as a string, so every outcome is "true" or "false". A missing
     * consent manager, an absent "name" key or a non-string name all give "false", which blocks
     * the tag.
     */
    override fun getValue(parameters: Map<String, Any>): String =
        if (consentManager == null) "false"
        else (parameters["name"] as? String)?.let {
            // The name is passed unchanged, so it must match the custom permission key exactly.
            consentManager.hasCustomPermission(it).toString()
        } ?: "false"
}
