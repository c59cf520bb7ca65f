/*
 * Models a request as either interactive, with an optional appearance, or non-interactive; both
 * variants carry optional extra query parameters and support both kotlinx and Java serialization.
 */
package net.pellatix.pipoidcsdk.api

import kotlinx.serialization.Serializable
import net.pellatix.pipoidcsdk.ui.Appearance

@Serializable
sealed class RequestInfo : java.io.Serializable {

    abstract val additionalQueryParameters: HashMap<String, String>?

    abstract val appearance: Appearance?

    @Serializable
    data class Interactive(
        override val appearance: Appearance?,
        override val additionalQueryParameters: HashMap<String, String>?
    ) : RequestInfo()

    @Serializable
    data class NonInteractive(
        override val additionalQueryParameters: HashMap<String, String>? = null
    ) : RequestInfo() {
        // Fixed to null, so a non-interactive request never carries an appearance.
        override val appearance: Appearance? = null
    }

}
