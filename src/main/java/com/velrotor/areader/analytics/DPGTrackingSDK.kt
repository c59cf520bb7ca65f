/*
 * Turns the user's stored consent choices into a consent object for the tracking SDK and hands it
 * to that SDK. Both `initialize` and `initTrackingSDK` take the same path. It reads the
 * "analytics", "tracking" and "targeting" groups through `ConsentPreferencesHelper` and maps them
 * with `constructTrackingConsent`. It builds `InitConfigHandler` only while `alreadyStarted` is
 * false. It then applies the consent through `InitConfigHandler.INSTANCE`, which happens on every
 * call, so calling again after preferences change pushes the new consent.
 */
package com.velrotor.areader.analytics

import android.content.Context
import android.util.Log
import be.pellatix.tracking.TrackingResponseListener
import be.pellatix.tracking.base.model.TrackingConsent
import be.pellatix.tracking.base.model.TrackingResponse
import be.pellatix.tracking.config.Environment
import be.pellatix.tracking.config.InitConfigHandler
import be.pellatix.tracking.config.InitialisationOption
import be.pellatix.tracking.config.Platform
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import kotlin.jvm.JvmStatic

object DPGTrackingSDK : AbstractTracker() {
    private const val TAG = "DPGTrackingSDK"

    private val resources: AppResources by lazy { ContextHolder.getInstance().getAppResources() }
    private val context: Context by lazy { ContextHolder.getInstance().getContext() }

    private const val DPG_SDK_API_KEY = "YOUR_DPG_SDK_API_KEY"
    private var alreadyStarted: Boolean = false

    /**
     * Only the case where tracking and targeting are both true takes the first branch. For
     * example, analytics=true, tracking=true, targeting=false gives (false, false, true, false,
     * true, false, true, true, false).
     */
    private fun constructTrackingConsent(analytics: Boolean, tracking: Boolean, targeting: Boolean): TrackingConsent {

        // Granting both tracking and targeting enables every consent flag; analytics follows its group
        if (tracking && targeting) {
            return TrackingConsent(true, true, analytics, true, true, true, true, true, true)
        }

        // The third flag follows analytics
        return TrackingConsent(false, false, analytics, false, true, targeting, true, tracking, false)
    }

    @JvmStatic
    fun getInstance(): DPGTrackingSDK {
        return DPGTrackingSDK
    }

    class ConsentPreferencesHelper(private val consentPrefs: ConsentPreferences) {

        /**
         * The getter rebuilds the consent on each read and caches nothing, so it reflects the
         * preferences at the moment it is read.
         */
        val trackingConsent: TrackingConsent
            get() = constructTrackingConsent(
                consentPrefs.isConsentGroupChecked("analytics"),
                consentPrefs.isConsentGroupChecked("tracking"),
                consentPrefs.isConsentGroupChecked("targeting")
            )
    }

    /**
     * Routing the `AbstractTracker` hook here means base-class callers and static Java callers run
     * the same code.
     */
    override fun initialize() = initTrackingSDK()

    @JvmStatic
    fun initTrackingSDK() {
        val consentPreferences = ConsentPreferences.instance()
        val trackingConsent = ConsentPreferencesHelper(consentPreferences).trackingConsent

//        Set options for initialisation
        val options: MutableList<InitialisationOption> = mutableListOf()
        // The option list is built on every call but is only used when the handler is first
        // constructed.
        options.add(InitialisationOption.CLEAR_CACHE)

        // `alreadyStarted` is set only after the constructor returns, so if construction throws,
        // the flag stays false and the next call tries again.
        if (!alreadyStarted) {
            InitConfigHandler(
                this.context.applicationContext,
                Platform(getConfigBasedOnFlavor()),
                Environment.PRODUCTION,
                DPG_SDK_API_KEY,
                object : TrackingResponseListener {
                    // Each SDK response is written to the verbose log and not acted on.
                    override fun onEvent(event: TrackingResponse) {
                        Log.v(TAG, event.message)
                    }
                },
                options
            )
            alreadyStarted = true
        }

        Log.d(TAG, "Added (set) consent options to DPGTracker $DPGTrackingSDK")
        // With the safe call, consent is skipped without error when no handler instance exists;
        // otherwise it is re-applied on every call.
        InitConfigHandler.INSTANCE?.setConsent(trackingConsent)
    }

    private fun getConfigBasedOnFlavor(): String {
        return "storynieuws"
    }
}
