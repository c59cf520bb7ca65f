/*
 * Holds a page-view event's parameters and reads its title and URL, falling back to the configured
 * Snowplow default values.
 */
package be.pellatix.tracking.snowplow.model

import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.util.stringValue

data class PageView(
    override val parameters: Map<String, Any?>,
    val config: TrackingConfig.Snowplow
) : SnowplowEvent() {

    /**
     * Both fields are evaluated once, when the event is constructed.
     */
    val pageTitle = parameters.stringValue(PAGE_TITLE_KEY, config.defaultValues.pageTitle, true)
    val pageUrl = parameters.stringValue(PAGE_URL_KEY, config.defaultValues.pageUrl, true)

    companion object {
        private const val PAGE_TITLE_KEY = "screen_name"
        private const val PAGE_URL_KEY = "url_name"
    }
}
