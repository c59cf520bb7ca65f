/*
 * Sends Snowplow page-view events, each carrying a self-describing context with publication,
 * account, app and consent data. The tracker is created from the object's `init` block, so the
 * first access to `SnowplowTracker` already reads string resources and the context through
 * `ContextHolder`, which must be ready by then. The two `AbstractTracker` hooks, engagement start
 * and page closed, both go through `trackEvent`. `trackEvent` builds the page path and context
 * map, adds the consent string from `getTrackingOptions`, and hands the event to the tracker.
 */
package com.velrotor.areader.analytics

import android.content.Context
import be.pellatix.storyreplica.R
import be.pellatix.tracking.TrackingEventsTransmitter
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.emitter.BufferOption
import com.snowplowanalytics.snowplow.event.PageView
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.velrotor.reader.Application
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Section
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.JvmStatic

object SnowplowTracker : AbstractTracker() {
    private const val TAG = "SnowplowTracker"
    /**
     * Assigned by `initSnowplowTracker` during `init`; calling that method again replaces the
     * controller.
     */
    private lateinit var tracker: TrackerController

    private val resources: AppResources by lazy { ContextHolder.getInstance().getAppResources() }
    private val context: Context by lazy { ContextHolder.getInstance().getContext() }
    private val trackingEventsTransmitter: TrackingEventsTransmitter by lazy { TrackingEventsTransmitter() }
    private var brandShort: String? = null;

    init {
        initSnowplowTracker()
    }

    /**
     * `BufferOption.Single` makes the emitter send each event on its own, and
     * `base64encoding(false)` leaves context JSON unencoded in the payload.
     */
    fun initSnowplowTracker() {
        val networkConfig = NetworkConfiguration(resources.getString(R.string.snowplow_collector_url), HttpMethod.POST)
        val trackerConfig = TrackerConfiguration(resources.getString(R.string.snowplow_app_id))
            .base64encoding(false)
            .sessionContext(true)
        val emitterConfig = EmitterConfiguration()
            .bufferOption(BufferOption.Single)

        tracker = Snowplow.createTracker(context, resources.getString(R.string.snowplow_namespace), networkConfig, trackerConfig, emitterConfig)
    }

    private fun trackEvent(catalog: Catalog?, page: Int, article: Article?) {
        // Defaults cover a null article or a null or empty external id: page type "article pdf"
        // and an empty article id.
        var pageType = "article pdf"
        var articleId = ""
        if (article?.getExternalId() != null && article.getExternalId().isNotEmpty()) {
            pageType = "article detail"
            articleId = article.getExternalId()
        }

        val eventTime = System.currentTimeMillis()
        // Null catalog fields become the text "null" in the path; customer "c", folderId 7, title
        // "T", page 3 gives "publication/pageview/c/7/T/0/3".
        val pagePath = "publication/pageview/" + catalog?.customer + "/" + catalog?.folderId + "/" + catalog?.publicationTitle + "/0/" + page
        var current = Application.getAppContext()
        val userPreferences = current.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        // Falls back to an empty account id when no user id is stored.
        var accountID = userPreferences.getString("user_id", "")
        val schemaDataMap = HashMap<String, Any?>()
        schemaDataMap["appVersion"] = Application.getVersionName()
        // Upper-cased with the device's default locale, so the result can depend on the locale.
        schemaDataMap["brandShort"] = resources.getString(R.string.snowplow_brand_short).uppercase(Locale.getDefault())
        schemaDataMap["publicationDate"] = catalog?.published
        schemaDataMap["platform"] = "Android"
        schemaDataMap["product"] = "Velrotor"
        schemaDataMap["content"] = "Nieuws"
        schemaDataMap["accountId"] = accountID
        schemaDataMap["pageNumber"] = page
        schemaDataMap["pageType"] = pageType
        schemaDataMap["articleID"] = articleId
        schemaDataMap["pageSubCategory"] = catalog?.title
        schemaDataMap["privacySettings"] = getTrackingOptions()

        // Create the entity that will hold the json response
        val schema = SelfDescribingJson(resources.getString(R.string.snowplow_tracking_schema), schemaDataMap)

        // The same path serves as both page URL and page title, and the timestamp taken above
        // records when the event happened rather than when it is sent.
        val event = PageView(pagePath).pageTitle(pagePath).trueTimestamp(eventTime).contexts(listOf(schema))
        logTracking(event as PageView)
        tracker.track(event)
    }

    override fun trackEngagementStart(source: String?, catalog: Catalog?, article: Article?, zoomMethod: AbstractTracker.ZoomMethod?) {
        // Uses page 0 when there is no article or its article id is 0; otherwise it uses the
        // article's own page.
        trackEvent(catalog, if (article == null || article.getArticleID() == 0) 0 else article.getPage(), article)
    }

    override fun trackPageClosed(catalog: Catalog?, section: Section?, page: Int, duration: Long) {
        // No article is passed, so a page-close event always reports page type "article pdf" with
        // an empty article id.
        trackEvent(catalog, page, null)
    }

    private fun getTrackingOptions(): String {
        val consentPreferences = ConsentPreferences.instance()
        var value = ""
        // The "required" group adds two tokens. With required and targeting checked the result is
        // "functional|analytics|marketing"; with only required it is "functional|analytics" once
        // the trailing pipe is dropped; with nothing checked it is "".
        value += if (consentPreferences.isConsentGroupChecked("required")) "functional|analytics|" else ""
        value += if (consentPreferences.isConsentGroupChecked("tracking")) "personalization|" else ""
        value += if (consentPreferences.isConsentGroupChecked("targeting")) "marketing" else ""

        // Every segment except "marketing" ends in a pipe, so there is at most one trailing pipe
        // to remove.
        if (value.endsWith("|")) {
            value = value.dropLast(1)
        }

        return value
    }

    @JvmStatic
    fun getInstance(): SnowplowTracker {
        return SnowplowTracker
    }

    private fun logTracking(pv: PageView) {}
}
