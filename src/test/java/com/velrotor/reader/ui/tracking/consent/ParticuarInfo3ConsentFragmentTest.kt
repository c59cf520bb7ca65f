/*
 * Hosts ParticuarInfo3ConsentFragment in a plain BaseKtActivity and checks the consent group help
 * it shows. show puts the groups into the shared view model, adds the fragment under the tag
 * "info" on the back stack, and runs the main looper so the transaction completes. The tests cover
 * the HTML body and back button, recreation of the activity, and a null group list.
 */
package com.velrotor.reader.ui.tracking.consent

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseKtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParticuarInfo3ConsentFragmentTest {
    /**
     * The body holds HTML; the fragment is expected to show the title and the tag-stripped text on
     * two lines, "Tracking\nWe measure reading.".
     */
    private val item = ConsentGroupItem("Tracking", "We measure <b>reading</b>.")

    /**
     * One controller per test, so recreate in the second test acts on the activity that show set
     * up.
     */
    private val controller = Robolectric.buildActivity(BaseKtActivity::class.java)

    private fun show(groups: List<ConsentGroupItem>?): BaseKtActivity {
        val activity = controller.setup().get()
        // A null list here leaves the layout's own text in place, as the last test checks.
        activity.getViewModel(Consent3SharedViewModel::class.java).consentGroups = groups
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ParticuarInfo3ConsentFragment(item), "info")
            .addToBackStack("info")
            .commit()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun showsTheGroupHelpAsHtmlAndTheBackButtonGoesBack() {
        val activity = show(listOf(item))
        val body = activity.findViewById<TextView>(R.id.consent_info_body_text)
        assertEquals("Tracking\nWe measure reading.", body.text.toString().trim())
        val back = activity.findViewById<Button>(R.id.Consent_info_back_button)
        assertEquals(activity.getString(R.string.consent_info_back), back.text.toString())

        // Back is expected to pop the "info" entry, so after idling no fragment has that tag.
        back.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("info"))
    }

    @Test
    fun aRecreatedActivityShowsTheSameGroup() {
        show(listOf(item))
        // recreate destroys and rebuilds the activity; the restored fragment must show the same
        // group text.
        val activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        val body = activity.findViewById<TextView>(R.id.consent_info_body_text)
        assertEquals("Tracking\nWe measure reading.", body.text.toString().trim())
    }

    @Test
    fun withoutGroupsTheLayoutTextStays() {
        val activity = show(null)
        val body = activity.findViewById<TextView>(R.id.consent_info_body_text)
        assertEquals(activity.getString(R.string.consent_info_empty), body.text.toString())
        // Even without groups, the fragment still reaches the resumed state.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("info")!!.isResumed)
    }
}
