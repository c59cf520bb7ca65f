/*
 * Fetches the init configuration by POSTing a JSON description of the app and device to the host
 * that `Environment` gives for the `Platform`, then decoding the reply into an `InitConfigModel`.
 * The request body comes from `InitConfigRequestBuilder` and `DeviceInfo`. It is encoded with the
 * same `Json` instance that decodes the response. Request, response and serialization failures are
 * logged as warnings and turned into null, so the caller gets either a model or null.
 */
package be.pellatix.tracking.config

import android.content.Context
import be.pellatix.tracking.base.Logger
import be.pellatix.tracking.base.device.DeviceInfo
import be.pellatix.tracking.base.http.HttpClient
import be.pellatix.tracking.base.http.RequestException
import be.pellatix.tracking.base.http.ResponseException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

internal class InitConfigConnectionManager(
    private val httpClient: HttpClient = HttpClient(),
    private val initConfigRequestBuilder: InitConfigRequestBuilder = InitConfigRequestBuilder,
    private val deviceInfo: DeviceInfo = DeviceInfo(),
    private val logger: Logger = Logger,
    private val json: Json,
) {

    companion object Factory {
        fun create(
            json: Json,
            httpClient: HttpClient = HttpClient(),
            initConfigRequestBuilder: InitConfigRequestBuilder = InitConfigRequestBuilder,
            deviceInfo: DeviceInfo = DeviceInfo(),
        ): InitConfigConnectionManager {
            // `json` is passed by name because it follows `logger` in the constructor, so the
            // default `Logger` is kept.
            return InitConfigConnectionManager(
                httpClient,
                initConfigRequestBuilder,
                deviceInfo,
                json = json
            )
        }
    }

    fun fetchConfig(
        context: Context,
        platform: Platform,
        environment: Environment
    ): InitConfigModel? {
        // Only these three exception types are caught; any other exception thrown by the post or
        // the decode reaches the caller.
        return try {
            val response = httpClient.post(
                environment.host(platform),
                emptyMap(),
                buildBody(context),
                HttpClient.jsonContentType,
            )
            val initConfig = convertToInitConfigModel(response)
            logger.i("Got a $initConfig")
            initConfig
        } catch (e: ResponseException) {
            logger.w("response error: $e")
            null
        } catch (e: RequestException) {
            logger.w("request exception: $e")
            null
        } catch (e: SerializationException) {
            logger.w("Serialization exception: $e")
            null
        }
    }

    private fun buildBody(context: Context): String {
        return json.encodeToString(
            InitConfigRequest.serializer(),
            initConfigRequestBuilder.build(context, deviceInfo)
        )
    }

    /**
     * A null response skips decoding and yields null, so `fetchConfig` then logs "Got a null"
     * rather than a warning.
     */
    private fun convertToInitConfigModel(response: String?): InitConfigModel? {
        return response?.let { json.decodeFromString<InitConfigModel>(it) }
    }

}
