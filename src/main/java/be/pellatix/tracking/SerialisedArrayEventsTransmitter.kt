/*
 * Exposes, as a GTM variable provider, the value of the googletagmanager class of the same name,
 * passing the map unchanged.
 */
package be.pellatix.tracking

import com.google.android.gms.tagmanager.CustomVariableProvider

class SerialisedArrayEventsTransmitter : CustomVariableProvider {
    override fun getValue(data: Map<String, Any>): String? {
        return delegate.getValue(data)
    }

    private val delegate = be.pellatix.tracking.googletagmanager.SerialisedArrayEventsTransmitter()
}
