/*
 * Runs the app's auth provider's authenticate and validateUser against a MockWebServer through
 * AuthenticateApi, then checks the path and form fields of the recorded request. Another test
 * checks that clearSession blanks the stored user data and starts the trackers again. Each call
 * queues a canned JSON body first, because the server answers in queue order, and reads its
 * request back with a one-second timeout. State passes between calls through the user_preferences
 * shared preferences and the DGPPrefs singleton.
 */
package com.velrotor.areader.auth

import com.velrotor.areader.DGPPrefs
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.UserConfig
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's auth provider against a local authenticate.php / validate_user.php.
 */
@RunWith(RobolectricTestRunner::class)
class DPGAuthenticateProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server starts when the test instance is built, so each test gets its own port and queue;
     * stop shuts it down afterwards.
     */
    private val server = MockWebServer().apply { start() }
    private val api = AuthenticateApi.create(server.url("/").toString())
    private val provider = DPGAuthenticateProvider()
    private val userPrefs = app.getSharedPreferences("user_preferences", 0)

    @After
    fun stop() = server.shutdown()

    private fun authenticate(email: String?): RecordedRequest {
        server.enqueue(MockResponse().setBody("""{"user_id":"42","reason":"subscriber"}"""))
        // blockingGet waits for the single response, and the userId check confirms that the canned
        // body was parsed.
        val response = provider.authenticate(api, "cust", 7, email, "device-1", "open", "arg", "x=1").blockingGet()
        assertEquals("42", response.userId)
        return server.takeRequest(1, TimeUnit.SECONDS)!!
    }

    /**
     * Splits the URL-encoded body on & and on the first = only, then decodes each value, so an
     * encoded @ comes back as @.
     */
    private fun RecordedRequest.fields() = body.readUtf8().split("&").associate {
        val (key, value) = it.split("=", limit = 2)
        key to URLDecoder.decode(value, "UTF-8")
    }

    @Test
    fun authenticateSendsTheExtraParameterWithMasterUidOnceThenGigyaUid() {
        userPrefs.edit().putString("master_uid", "M-1").putString("gigya_uid", "G-1").commit()
        DGPPrefs.instance.accessToken = "token"

        // With both ids stored, the first call appends master_uid after the caller's extra query
        // "x=1" and empties the stored access token. The second call, with a null email, appends
        // the other stored id instead, and once that key is removed no id is appended.
        val first = authenticate("reader@example.com")
        assertEquals("/authenticate.php?extra=&app=storyreplica&platform=android&x=1&master_uid=M-1", first.path)
        assertEquals("", DGPPrefs.instance.accessToken)
        val fields = first.fields()
        assertEquals("reader@example.com", fields["div"])
        assertEquals("cust", fields["customer"])
        assertEquals("7", fields["catalog"])

        assertEquals("/authenticate.php?extra=&app=storyreplica&platform=android&x=1&gigya_uid=G-1", authenticate(null).path)

        userPrefs.edit().remove("gigya_uid").commit()
        assertEquals("/authenticate.php?extra=&app=storyreplica&platform=android&x=1", authenticate(null).path)
    }

    @Test
    fun customEmailReplacesTheEmailOnlyWhenOneIsStored() {
        assertEquals("reader@example.com", authenticate("reader@example.com").fields()["div"])
        // A stored custom email replaces the caller's email in the div field; without one, the
        // caller's email is sent.
        userPrefs.edit().putString("user_data_custom_email", "custom@example.com").commit()
        assertEquals("custom@example.com", authenticate("reader@example.com").fields()["div"])
    }

    @Test
    fun validateUserSendsTheConfigValues() {
        UserConfig.setConfigValues(listOf("news", "sport"))
        server.enqueue(MockResponse().setBody("""{"error":"expired"}"""))
        val response = provider.validateUser(api, "cust", "12", "div", "device-1", null).blockingGet()
        assertEquals("expired", response.error)
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        // The config values go as one comma-joined field, and a body holding only an error is read
        // into response.error.
        assertEquals("/validate_user.php?extra=&app=storyreplica&platform=android", request.path)
        assertEquals("news,sport", request.fields()["config"])
    }

    /**
     * Counts initialize calls so the test can see the trackers start again. As a Kotlin object it
     * lives for the whole JVM, so the test reads starts before acting and does not assume zero.
     */
    object CountingTracker : AbstractTracker() {
        var starts = 0
        override fun initialize() {
            starts++
        }

        @JvmStatic
        fun getInstance() = CountingTracker
    }

    @Test
    fun clearSessionResetsTheUserAndStartsTheTrackersOver() {
        TrackingUtilities.setupCustomTrackerByName(app, CountingTracker::class.java.name)
        val starts = CountingTracker.starts
        userPrefs.edit().putString("user_id", "42").putString("user_data", "{}").commit()
        provider.clearSession()
        // clearSession is expected to store empty strings, so getString returns "" and not the
        // null default.
        assertEquals("", userPrefs.getString("user_id", null))
        assertEquals("", userPrefs.getString("user_data", null))
        assertTrue(CountingTracker.starts > starts)
    }
}
