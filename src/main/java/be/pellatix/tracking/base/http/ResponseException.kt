package be.pellatix.tracking.base.http

/**
 * As exposed by the [tracking.helper], this exception represents a failure on the response level.
 *
 * @property code Represents the HTTP response status code.
 * @property message A description of the failure.
 *
 */
data class ResponseException(val code: Int, override val message: String?) : Exception(message)
