/*
 * Builds the tracking section of a preference screen and binds its checkbox to the stored tracking
 * flag. The category and checkbox are looked up from the hosting fragment. The init block then
 * sets their texts, and either removes the category or wires the checkbox. Once wired, each toggle
 * saves the new value first, then either stops and clears every tracker or sets the trackers up
 * again.
 */
package dk.velrotor.news_modules.ui.settings.group

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.TrackingUtilities
import dk.velrotor.news_modules.R
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

class PrivacySettings(
    private val resources: AppResources,
    private val settingPage: PreferenceScreen,
    pref: PreferenceFragmentCompat
) {

    private val groupSettings: CustomPreferenceCategory? =
        pref.findPreference("tracking_category")
    private val trackingEnabled: CustomCheckBoxPreference? =
        pref.findPreference("com.velrotor.reader.google_analytics_enabled")

    private val SNOWPLOW_TRACKER = "com.velrotor.areader.analytics.SnowplowTracker"

    /**
     * The property initializers above run before this block, so both lookups are already done;
     * findPreference gives null for an absent key, and the safe calls allow for that.
     */
    init {
        buildSettingsFields()
        setupTrackingEnabledPreferences()
    }

    private fun buildSettingsFields() {

        groupSettings?.title = resources.getString(R.string.google_analytics)
        trackingEnabled?.title = resources.getString(R.string.google_analytics_tracking)
        trackingEnabled?.summary =
            resources.getString(R.string.google_analytics_tracking_summary)
    }

    private fun setupTrackingEnabledPreferences() {
        val shouldHideTrackingOption = resources.getBoolean(com.velrotor.reader.R.bool.hide_tracking_option)
        val shouldShowGdprConsent = resources.getBoolean(com.velrotor.reader.R.bool.show_gdpr3_consent_dialog)

        // If either resource flag is set, the option is hidden, so the checkbox is never bound or
        // given a listener.
        if (shouldHideTrackingOption || shouldShowGdprConsent) {

            settingPage.removePreference(groupSettings as Preference)

        } else {

            val prefs = AppPrefs.instance()
            trackingEnabled?.isChecked = prefs.trackingEnabled
            trackingEnabled?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->

                    val trackingEnabled = newValue as Boolean
                    prefs.trackingEnabled = trackingEnabled

                    if (!trackingEnabled) {
                        // Stop trackers

                        TrackingUtilities.trackers.forEach {
                            // Every tracker is switched off before TrackingUtilities.clear() is
                            // called.
                            it.enableTracking(false)
                        }
                        TrackingUtilities.clear()

                    } else {
                        // Start trackers
                        // Here we setup the relevant trackers
                        this@PrivacySettings.trackingEnabled?.let {
                            // The class name is needed because the local Boolean shadows the
                            // field; the checkbox supplies the Context, since this class holds
                            // none.
                            TrackingUtilities.setupTrackers(it.context)
                        }
                    }

                    // Returning true lets the checkbox keep its new checked state.
                    true
                }
        }
    }

}
