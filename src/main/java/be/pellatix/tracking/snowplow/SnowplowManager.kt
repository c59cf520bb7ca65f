/*
 * Converts the library's TrackingEvent values into Snowplow events and sends them through one
 * TrackerController. createSnowplowEvent maps a TrackingEvent to one of the SnowplowEvent kinds,
 * and track dispatches on that kind to a builder. Each builder attaches the list from
 * createContexts and passes the result to the private track, which sets the app id, hands the
 * event to the tracker and reports a TrackingResponse to the optional listener. The error builder
 * and the context converter share one SnowplowErrorBuilder tied to the tracking-error schema, so
 * errors found while converting parameters end up as an extra context on the same event.
 */
package be.pellatix.tracking.snowplow

import be.pellatix.tracking.TrackingResponseListener
import be.pellatix.tracking.base.model.TrackingEvent
import be.pellatix.tracking.base.model.TrackingResponse
import be.pellatix.tracking.builder.AbTestsContextEventBuilder
import be.pellatix.tracking.builder.ConsentEventBuilder
import be.pellatix.tracking.builder.DeviceContextEventBuilder
import be.pellatix.tracking.config.AbTestsProvider
import be.pellatix.tracking.config.TrackingConfig
import be.pellatix.tracking.consent.ConsentReader
import be.pellatix.tracking.deviceContext.DeviceContext
import be.pellatix.tracking.snowplow.model.DeepLink
import be.pellatix.tracking.snowplow.model.PageView
import be.pellatix.tracking.snowplow.model.SnowplowEvent
import be.pellatix.tracking.snowplow.model.Structured
import be.pellatix.tracking.snowplow.model.Unstructured
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.DeepLinkReceived
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

/**
 * Created by SnowplowInitializer; the defaults after the first six arguments let tests replace the
 * converters and builders.
 */
internal class SnowplowManager(
    private val tracker: TrackerController,
    private val snowplowConfig: TrackingConfig.Snowplow,
    private val consentReader: ConsentReader,
    private val deviceContext: DeviceContext,
    private val abTestsProvider: AbTestsProvider?,
    private val responseListener: TrackingResponseListener?,
    private val snowplowEventCreator: SnowplowEvent.Creator = SnowplowEvent.Creator,
    private val snowplowErrorBuilder: SnowplowErrorBuilder =
        SnowplowErrorBuilder(jsonSchema = snowplowConfig.schema.trackingError),
    private val snowplowContextConverter: SnowplowContextConverter =
        SnowplowContextConverter(
            snowplowErrorBuilder = snowplowErrorBuilder,
        ),
    private val consentEventBuilder: ConsentEventBuilder = ConsentEventBuilder,
    private val deviceContextEventBuilder: DeviceContextEventBuilder = DeviceContextEventBuilder,
    private val abTestsContextEventBuilder: AbTestsContextEventBuilder = AbTestsContextEventBuilder,
) {

    fun createSnowplowEvent(event: TrackingEvent): SnowplowEvent =
        snowplowEventCreator.create(
            trackingEvent = event,
            snowplowConfig = snowplowConfig,
        )

    /**
     * The when has no else branch, so adding a SnowplowEvent kind makes this stop compiling until
     * a branch for it is added.
     */
    fun track(event: SnowplowEvent) = when (event) {
        is PageView -> trackPageView(event)
        is Structured -> trackStructuredEvent(event)
        is Unstructured -> trackUnstructuredEvent(event)
        is DeepLink -> trackDeepLinkEvent(event)
    }

    fun buildContext(parameters: Map<String, Any?>) = snowplowContextConverter.buildContext(
        parameters = parameters,
    )

    private fun trackPageView(event: PageView) {
        val pageViewEvent = ScreenView(event.pageTitle)
            .apply {
                // The page URL goes into the screen view's type field, and pageTitle into its
                // name.
                type = event.pageUrl
                entities(createContexts(event))
            }

        track(
            event = pageViewEvent,
            eventType = TrackingResponse.Info.PageViewTracked,
        )
    }

    private fun trackStructuredEvent(event: Structured) {
        // Fully qualified because the name Structured already refers to this package's model type.
        val structuredEvent = com.snowplowanalytics.snowplow.event.Structured(
            category = event.category,
            action = event.action,
        ).apply {
            label = event.label
            property = event.property
            value = event.value
            entities(createContexts(event))
        }

        track(
            event = structuredEvent,
            eventType = TrackingResponse.Info.StructuredEventTracked,
        )
    }

    private fun trackUnstructuredEvent(event: Unstructured) {
        val unstructuredEvent = SelfDescribing(
            event.schema,
            event.customData,
        ).apply {
            entities(createContexts(event))
        }

        track(
            event = unstructuredEvent,
            eventType = TrackingResponse.Info.UnstructuredEventTracked,
        )
    }

    private fun trackDeepLinkEvent(event: DeepLink) {
        // An empty URL is not sent as a deep link; it becomes a self-describing tracking-error
        // event, reported to the listener as EmptyDeepLinkUrl.
        if (event.deepLinkUrl.isNotEmpty()) {
            val entities = createContexts(event = event)

            val deepLinkEvent = DeepLinkReceived(
                url = event.deepLinkUrl,
            ).referrer(event.referrerUrl).apply {
                this.entities(entities)
            }

            track(
                event = deepLinkEvent,
                eventType = TrackingResponse.Info.DeepLinkEventTracked,
            )

        } else {
            val error = snowplowErrorBuilder.build(
                SnowplowErrorBuilder.ErrorType.DeepLink,
                event.method,
                event.parameters,
            )

            val errorMap = snowplowErrorBuilder.createErrorMap(
                errors = listOf(error)
            )

            // Unlike the other paths, this error event carries no contexts, so consent, device and
            // A/B test entities are absent from it.
            val unstructuredEvent = SelfDescribing(
                snowplowConfig.schema.trackingError,
                errorMap,
            )

            track(
                event = unstructuredEvent,
                eventType = TrackingResponse.Failure.EmptyDeepLinkUrl(),
            )
        }
    }

    /**
     * Builds the entities in a fixed order: user context (Structured only), contexts from the
     * converter, consent, device, A/B tests, and finally one tracking-error context holding every
     * collected error, added only when there is at least one.
     */
    private fun createContexts(
        event: SnowplowEvent,
        initialErrors: List<SnowplowErrorBuilder.Error> = emptyList(),
    ): List<SelfDescribingJson> {
        val contexts = mutableListOf<SelfDescribingJson>()
        val errors = initialErrors.toMutableList()

        if (event is Structured) {
            // An empty userContext map yields no entity rather than an empty one.
            val userContext = event.userContext
                .ifEmpty { null }
                ?.let {
                    SelfDescribingJson(
                        snowplowConfig.schema.userContext,
                        it,
                    )
                }

            userContext?.let { contexts.add(it) }
        }

        // The converter returns contexts and conversion errors as a pair; the errors are not
        // thrown but reported in the error context at the end.
        val pair = snowplowContextConverter.extractContexts(event = event)

        contexts += pair.first
        errors += pair.second

        contexts += consentEventBuilder.build(
            consentReader = consentReader,
            snowplowConfig = snowplowConfig,
        )

        contexts += deviceContextEventBuilder.build(
            deviceContext = deviceContext,
            snowplowConfig = snowplowConfig,
        )

        // A/B test entities need both the config flag and a non-null provider returning a
        // non-empty result; otherwise nothing is added.
        if (snowplowConfig.emitABTestContexts) {
            val abTests = abTestsProvider
                ?.getAbTests()
                ?.ifEmpty { null }

            abTests?.let { tests ->
                contexts += abTestsContextEventBuilder.build(
                    experiments = tests,
                    snowplowConfig = snowplowConfig,
                )
            }
        }

        if (errors.isNotEmpty()) {
            val errorMap = snowplowErrorBuilder.createErrorMap(
                errors = errors
            )

            contexts += SelfDescribingJson(
                snowplowConfig.schema.trackingError,
                errorMap,
            )
        }

        return contexts
    }

    private fun track(
        event: Event,
        eventType: TrackingResponse,
    ) {
        // Inside apply the call resolves to TrackerController.track, not this class's overloads,
        // because the tracker is the innermost receiver. appId is reassigned from config before
        // every event.
        tracker.apply {
            appId = snowplowConfig
                .trackerConfiguration
                .appIdAndroid

            track(event)
        }

        // The listener is told only after the call to the tracker returns, and a null listener is
        // skipped.
        responseListener?.onEvent(eventType)
    }
}
