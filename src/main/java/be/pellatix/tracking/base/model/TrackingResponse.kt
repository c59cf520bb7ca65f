/*
 * Describes the outcome of a tracking call as either an Info result or a Failure, each carrying a
 * numeric code and a readable message. Info and Failure number their codes separately, so codes 1
 * to 3 appear in both branches and a code alone does not identify a response without checking its
 * subtype. Failures may also carry the Throwable behind them.
 */
package be.pellatix.tracking.base.model

sealed class TrackingResponse {
    abstract val code: Int
    abstract val message: String

    sealed class Info : TrackingResponse() {
        /**
         * A class rather than an object so each instance can append caller-supplied text to its
         * fixed message.
         */
        class SdkIsInitialised(extraMessage: String) : Info() {
            override val message: String = "InitConfig successfully initialized $extraMessage"
            override val code = 1
        }

        object StructuredEventTracked : Info() {
            override val message: String = "Structured event tracked"
            override val code = 3
        }

        object PageViewTracked : Info() {
            override val message: String = "Page view tracked"
            override val code = 2
        }

        object ConsentChanged : Info() {
            override val message: String = "Consent has been changed"
            override val code = 4
        }

        object UnstructuredEventTracked : Info() {
            override val message: String = "Unstructured event tracked"
            override val code = 5
        }

        object DeepLinkEventTracked : Info() {
            override val message: String = "Deep link event tracked"
            override val code = 6
        }
    }

    sealed class Failure : TrackingResponse() {
        /**
         * Null when no exception lies behind the failure, as with an empty deep link URL.
         */
        abstract val throwable: Throwable?

        class UnreadableInitConfig(extraMessage: String, override val throwable: Throwable) :
            Failure() {
            override val message: String = "InitConfig couldn't be read $extraMessage"
            override val code = 1
        }

        class UnparsableInitConfig(extraMessage: String, override val throwable: Throwable) :
            Failure() {
            override val message: String = "InitConfig couldn't be parsed $extraMessage"
            override val code = 2
        }

        class EmptyDeepLinkUrl : Failure() {
            override val message: String = "Deep link url is empty"
            override val throwable: Throwable? = null
            override val code = 3
        }
    }
}
