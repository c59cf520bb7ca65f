/*
 * Exposes, as a GTM variable provider, the value of the googletagmanager class of the same name,
 * passing parameters unchanged.
 */
package be.pellatix.tracking

import com.google.android.gms.tagmanager.CustomVariableProvider

class SerialisedContextEventsTransmitter : CustomVariableProvider {
    override fun getValue(parameters: Map<String, Any>): String? {
        return delegate.getValue(parameters)
    }

    private val delegate = be.pellatix.tracking.googletagmanager.SerialisedContextEventsTransmitter()
}
