package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.TrackingSDK
import be.pellatix.tracking.config.InitConfigHandler

import com.google.android.gms.tagmanager.CustomVariableProvider

/**
 * The SerialisedContextEventsTransmitter is used to send the data in the Google TagManager to the context object in the tracking SDKs
 *
 * In the Google TagManager you have the option to pass a name, user and attributes to the TrackingEvent of the tracking SDKs.
 * For all these parameters there is also a possibility to add a global variable in Google Tag Manager.
 *
 * In the global variable you can add all parameters you want to be added to the name, user or the attributes.
 *
 * ******************************************************************************
 * * For the parameters you need to use the name prefix from the tracking SDKs  *
 * * name -> event_
 * * user -> user_
 * * attribute -> attributes_
 * ******************************************************************************
 *
 * The JavaScript tag to pass the data to the CustomVariableProvider
 *
 * ```
 * window.dataLayer.push(
 *     {
 *         "event": "TrackEvent",
 *         "user_test_variable": "test"
 *     }
 * );
 * ```
 *
 * The variable in Google Tag Manager need to be in the following structure
 *
 * ```
 * "{"user": {"test_variable": "{{user_test_variable}}"}}
 * ```
 *
 */
open class SerialisedContextEventsTransmitter(
    private val sdk: TrackingSDK? = InitConfigHandler.INSTANCE?.trackingSDK
) : CustomVariableProvider {
    /**
     * The SDK is captured once at construction. If it was not initialised yet, this provider keeps
     * returning an empty string and does not look up the SDK again later.
     */
    override fun getValue(parameters: Map<String, Any>): String {
        sdk?.run {
            // A null context from the SDK also falls through to the empty string, so Tag Manager
            // always receives a String.
            buildContext(parameters)?.let { return it }
        }
        return ""
    }
}
