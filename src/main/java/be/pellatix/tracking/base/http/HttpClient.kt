/*
 * Executes blocking GET and POST calls through OkHttp and returns the response body as a string.
 * Both methods build a Request from the injected builder factory, then share one handler that runs
 * the request and closes the response. A successful status returns the body, and any other status
 * raises ResponseException with the status and body. I/O and runtime failures become
 * RequestException.
 */
package be.pellatix.tracking.base.http

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

internal class HttpClient(
    private val okHttpClient: OkHttpClient = OkHttpClient(),
    private val requestBuilderFactory: () -> Request.Builder = { Request.Builder() },
    private val typeConverter: TypeConverter = TypeConverter
) {

    companion object {
        const val defaultPostContentType = "application/x-www-form-urlencoded"
        const val jsonContentType = "application/json"
    }

    @Throws(RequestException::class, ResponseException::class)
    fun get(url: String): String? {
        val request = requestBuilderFactory()
            .url(url)
            .build()

        return connectAndHandleResponse(request)
    }

    @Throws(RequestException::class, ResponseException::class)
    fun post(
        url: String,
        requestProperties: Map<String, String> = emptyMap(),
        body: String,
        contentType: String = defaultPostContentType
    ): String? {
        val requestBuilder = requestBuilderFactory()
            .url(url)
            .post(typeConverter.asRequestBody(body, contentType))

        // addHeader appends, so a name already on the builder gains a second value instead of
        // being replaced.
        requestProperties.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        val request = requestBuilder.build()

        return connectAndHandleResponse(request)
    }

    private fun connectAndHandleResponse(request: Request): String? {
        try {
            val response = okHttpClient.newCall(request).execute()

            response.use {
                // The body is read before the status check so an error body can be carried in the
                // ResponseException; a missing body gives null.
                val stringBody = response.body()?.string()
                return when {
                    response.isSuccessful -> {
                        stringBody
                    }
                    else -> {
                        // ResponseException is not a RuntimeException, so the catch clauses below
                        // let it pass unwrapped.
                        throw ResponseException(response.code(), stringBody)
                    }
                }
            }
        } catch (e: IOException) {
            throw RequestException("The ${request.method()} request failed because of a network issue: ${e.message}", e)
        } catch (e: IllegalStateException) {
            throw RequestException("The HttpClient got into an unexpected state: ${e.message}", e)
        } catch (e: RuntimeException) {
            throw RequestException("The HttpClient ran into an internal issue: ${e.message}", e)
        }
    }
}
