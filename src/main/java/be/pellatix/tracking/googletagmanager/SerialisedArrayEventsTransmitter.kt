package be.pellatix.tracking.googletagmanager

import be.pellatix.tracking.util.toJsonElement

import com.google.android.gms.tagmanager.CustomVariableProvider

/**
 * The SerialisedArrayEventsTransmitter is used to send the data in the Google TagManager to the array object in the tracking SDKs
 *
 * *!!!It is not possible to create an array variable in Google TagManager, this CustomVariableProvider is to tread variables as array's!!!*
 *
 * The values are added to the array in the alphabetical order of their keys.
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
open class SerialisedArrayEventsTransmitter : CustomVariableProvider {
    /**
     * Tag Manager has no array variable, so the map is flattened into a JSON array and the keys
     * themselves are dropped.
     */
    override fun getValue(data: Map<String, Any>): String {

        val result = mutableListOf<Any>()

        // Keys are sorted so the array order is stable regardless of map iteration order. For
        // example, {"b": 2, "a": 1} becomes [1,2].
        data.keys.sorted().forEach {
            // Each value is converted on its own, so nested maps or lists keep their structure
            // inside the array.
            result.add(data[it].toJsonElement())
        }

        // An empty parameter map gives an empty JSON array rather than an empty string.
        return result.toJsonElement().toString()
    }
}
