/*
 * Declares read access to consent state: several nullable consent strings, a consent id, a map of
 * tracking flags, and checks on custom permissions and purposes.
 */
package net.pellatix.privacy.privacygate.consentprovider

interface ConsentProvider {
    val dpgConsentString: String?
    val dpgAdvertisingConsentString: String?
    val tcString: String?
    val customPermissionsString: String?
    val consentId: String?
    val trackingConsents: Map<String, Boolean>

    fun hasCustomPermission(permission: String): Boolean

    fun isCustomPurposeAllowed(purpose: String): Boolean
}
