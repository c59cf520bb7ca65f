package be.pellatix.storyreplica.examples

import android.os.Looper
import androidx.startup.InitializationProvider
import com.velrotor.reader.base.BaseKtActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Runs the main looper a little, as frames pass on a device. */
fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

/** Runs the main looper until the condition gives a value. */
fun <T : Any> awaitValue(what: String, seconds: Long = 15, value: () -> T?): T {
    // The deadline is in wall-clock time, while each settle() advances the looper by 100 ms of
    // shadow time.
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (true) {
        // The value is read once more after the deadline passes, so one that appears during the
        // last settle still counts.
        value()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "no $what" }
        settle()
    }
}

/** Messages logged under the tag so far. */
fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

/**
 * The app's process comes to the foreground, as when the user opens it (androidx.startup's provider,
 * then a screen); returns what the tracking SDK reported about its initialisation.
 */
fun bringAppToForeground(): String {
    // The provider is set up before the activity, in the order a process starts on a device.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "be.pellatix.storyreplica.androidx-startup")
    Robolectric.buildActivity(BaseKtActivity::class.java).setup()
    // Waits for the first InitConfig line under DPGTrackingSDK, and fails after 15 seconds without
    // one.
    return awaitValue("tracking SDK initialisation") { logs("DPGTrackingSDK").firstOrNull { it.startsWith("InitConfig") } }
}
