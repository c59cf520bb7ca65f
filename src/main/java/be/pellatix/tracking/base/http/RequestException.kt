package be.pellatix.tracking.base.http

/**
 * As exposed by the [tracking.helper], this exception represents a failure on the request level.
 *
 * @property message A description of the failure.
 *
 */
internal data class RequestException(override val message: String, override val cause: Exception) : Exception(message, cause)
