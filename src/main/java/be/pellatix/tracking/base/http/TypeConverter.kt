/*
 * Wraps a string as an OkHttp request body of the given media type.
 */
package be.pellatix.tracking.base.http

import okhttp3.MediaType
import okhttp3.RequestBody

internal object TypeConverter {
    fun asRequestBody(body: String, contentType: String): RequestBody =
        RequestBody.create(MediaType.parse(contentType), body)
}
