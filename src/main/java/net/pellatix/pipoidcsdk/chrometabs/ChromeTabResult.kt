package net.pellatix.pipoidcsdk.chrometabs

import android.content.Intent

sealed class ChromeTabResult {
    /**
     * Represents an Intent to open the Chrome tab
     */
    data class ChromeTabIntent(val intent: Intent) : ChromeTabResult()

    /**
     * Event tracks the flow of the launching Chrome Custom Tabs.
     */
    data class Event(val event: ChromeTabState) : ChromeTabResult()

    /**
     * Launch outcomes reported through Event; the tab's Intent is delivered separately as
     * ChromeTabIntent.
     */
    enum class ChromeTabState {
        /**
         * Represents when a Chrome Tab was launched
         */
        TAB_SHOWN,

        /**
         * Represents if a Chrome Tab was ignored.
         */
        IGNORED
    }
}
