package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.util.toJsonElement

import com.google.android.gms.tagmanager.CustomVariableProvider

/**
 * The SerialisedObjectEventsTransmitter is used to send data from the Google TagManager to the object in the tracking SDKs
 *
 * In the Google TagManager you have the option to pass a user and attributes to the TrackingEvent of de tracking SDKs.
 * For all these parameters there is also a possibility to add a global variable in Google Tag Manager.
 *
 * In the global variable you can add all parameters you want to be added to the user or the attributes.
 *
 * ******************************************************************************
 * * For the parameters you need to use a prefix from the tracking SDKs         *
 * * user -> user_                                                              *
 * * attribute -> attributes_                                                   *
 * ******************************************************************************
 * *                                                                            *
 * * It is not necessary to add the prefix to the variable name in Google TagManager
 * *                                                                            *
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
 * "{"test_variable="{{user_test_variable}}"}
 * ```
 *
 */
open class SerialisedObjectEventsTransmitter : CustomVariableProvider {
    /**
     * Unlike the array variant, keys are kept and the whole map becomes one JSON object. Key order
     * is whatever the map iterates in, and an empty map gives an empty object.
     */
    override fun getValue(data: Map<String, Any>) =
        data.toJsonElement().toString()
}
