// Stand-in for the Snowplow Android tracker (not served here): a working replacement that sends each
// tracked event, with its entities, the appId and the namespace, as JSON by HTTP POST to the
// collector endpoint, on its own thread.
package com.snowplowanalytics.snowplow.controller

import android.util.Log
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.Event
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class TrackerController internal constructor(
    val namespace: String,
    private val network: NetworkConfiguration,
    configurations: List<Configuration>,
) {
    var appId: String = configurations.filterIsInstance<TrackerConfiguration>().firstOrNull()?.appId ?: ""

    private val sender = Executors.newSingleThreadExecutor { Thread(it, "snowplow-emitter").apply { isDaemon = true } }

    /**
     * Returns nothing, unlike the Snowplow tracker, whose track gives the event's UUID; each event
     * goes out at once in its own request, with no batching.
     */
    fun track(event: Event) {
        val body = JSONObject()
            .put("namespace", namespace)
            .put("appId", appId)
            .put("event", event.payload())
            .put("entities", JSONArray(event.entities.map { it.toJson() }))
            .toString()
        sender.execute { send(body) }
    }

    private fun send(body: String) {
        try {
            val base = network.endpoint.trimEnd('/').let { if (it.contains("://")) it else "https://$it" }
            Log.d(TAG, "Sending to $base: $body")
            val connection = URL("$base/$PATH").openConnection() as HttpURLConnection
            connection.requestMethod = network.method.name
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() }
            Log.d(TAG, "Sent to $base: HTTP $code")
        } catch (e: Exception) {
            // A failed event is logged and dropped, with no store or retry.
            Log.w(TAG, "Couldn't send event: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "Snowplow"
        const val PATH = "com.snowplowanalytics.snowplow/tp2"
    }
}
