package com.velrotor.reader.ui.tracking.consent

import android.app.Application
import android.content.ContextWrapper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.AndroidViewModel
import com.velrotor.reader.R

/**
 * Shared by the consent screens of one activity.
 */
class Consent3SharedViewModel(application: Application) : AndroidViewModel(application) {

    var consentGroups: List<ConsentGroupItem>? = null

    val backButton: String = application.getString(R.string.consent_info_back)

    /**
     * The listener for no group is the back button's: it goes back.
     */
    fun getOnClickListener(consentGroupItem: ConsentGroupItem?) = View.OnClickListener { view ->
        if (consentGroupItem != null) return@OnClickListener
        var context = view.context
        // The view's context may wrap the activity. Unwrapping stops at the activity or at a
        // context that wraps nothing, and in that case nothing happens.
        while (context !is ComponentActivity && context is ContextWrapper) context = context.baseContext
        (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
    }
}
