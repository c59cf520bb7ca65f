package be.pellatix.tracking.snowplow

/**
 * Describes what went wrong with an event, for the tracking-error schema.
 */
class SnowplowErrorBuilder(val jsonSchema: String) {

    /**
     * The enum name and its message are what the error map reports for each error.
     */
    enum class ErrorType(val message: String) {
        DeepLink("Deep link url is empty"),
        Context("Context couldn't be converted"),
    }

    data class Error(
        val type: ErrorType,
        val method: String?,
        val parameters: Map<String, Any?>,
    )

    fun build(type: ErrorType, method: String?, parameters: Map<String, Any?>) =
        Error(type, method, parameters)

    /**
     * All errors go into one map, so one tracking-error entity carries them all.
     */
    fun createErrorMap(errors: List<Error>): Map<String, Any?> = mapOf(
        "errors" to errors.map {
            /**
             * Errors keep the order of the list, and an empty list gives {"errors": []}.
             */
            mapOf(
                "type" to it.type.name,
                "message" to it.type.message,
                "method" to it.method,
                "parameters" to it.parameters,
            )
        }
    )
}
