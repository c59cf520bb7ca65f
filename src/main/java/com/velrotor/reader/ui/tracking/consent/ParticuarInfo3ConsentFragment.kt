/*
 * Displays the help text of one consent group with a back button, both wired through the
 * Consent3SharedViewModel obtained from the hosting activity. The group sits in a mutable field
 * that the constructor, saved state and updateConsentGroup can each replace. onViewCreated reads
 * that field to render HTML into the body.
 */
package com.velrotor.reader.ui.tracking.consent

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.velrotor.reader.R
import com.velrotor.reader.base.BaseKtActivity

/**
 * Shows the help title and description of one consent group as HTML. The fragment manager
 * recreates it with no arguments and the group comes back from the saved state.
 */
open class ParticuarInfo3ConsentFragment(var consentGroupItem: ConsentGroupItem = ConsentGroupItem("", "")) : Fragment(),
    ConsentGroupUpdateListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The array holds title then description, the order onSaveInstanceState writes.
        savedInstanceState?.getStringArray(STATE_GROUP)?.let { consentGroupItem = ConsentGroupItem(it[0], it[1]) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray(STATE_GROUP, arrayOf(consentGroupItem.groupHelptitle, consentGroupItem.groupDescription))
    }

    /**
     * Both return null before the view exists or when the id is missing or has another widget
     * type.
     */
    private fun getInfoBody(): TextView? = view?.findViewById<View>(R.id.consent_info_body_text) as? TextView
    private fun getInfoBackButton(): Button? = view?.findViewById<View>(R.id.Consent_info_back_button) as? Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.consent_manager_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getInfoBackButton()?.setOnClickListener(sharedViewModel.getOnClickListener(null))
        getInfoBackButton()?.text = sharedViewModel.backButton

        // With no consent groups, the body keeps the layout's own text.
        if (!sharedViewModel.consentGroups.isNullOrEmpty()) {

            // Title and description fill the format's placeholders in that order.
            // FROM_HTML_MODE_COMPACT needs API level 24.
            var htmlBody: String? =
                String.format(
                    resources.getString(R.string.consent_info_group_description_format),

                    consentGroupItem.groupHelptitle,
                    consentGroupItem.groupDescription
                )

            htmlBody = "<body>$htmlBody</body>"
            getInfoBody()?.apply {
                text = Html.fromHtml(
                    htmlBody,
                    Html.FROM_HTML_MODE_COMPACT
                )
            }
        }

        // Without this, links in the rendered text would not respond to taps.
        getInfoBody()?.movementMethod = LinkMovementMethod.getInstance();
    }

    /**
     * requireActivity throws if the fragment is detached, and the cast fails in any activity that
     * is not a BaseKtActivity.
     */
    private val sharedViewModel: Consent3SharedViewModel by lazy {
        (requireActivity() as BaseKtActivity).getViewModel(Consent3SharedViewModel::class.java)
    }


    /**
     * A null group is ignored. Only the field changes, so the text on screen updates only when
     * onViewCreated runs again.
     */
    override fun updateConsentGroup(newConsentGroupItem: ConsentGroupItem?) {
        newConsentGroupItem?.apply {
            consentGroupItem = newConsentGroupItem
        }
    }

    private companion object {
        const val STATE_GROUP = "consent_group"
    }
}
