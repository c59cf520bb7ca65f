/*
 * A navigation drawer entry whose action opens another application through
 * ApplicationUtility.openApplication and then records a tracking event for it.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.utilities.ApplicationUtility

open class NavDrawerItemAppLink(
        context: Context,
        attrs: AttributeSet
) : NavDrawerItemLayout(context, attrs) {

    var applicationId: String? = null
    var tracking: String? = null

    public override fun performAction() {
        // While applicationId is null, nothing opens and nothing is tracked.
        applicationId?.let { app ->
            ApplicationUtility.openApplication(mActivity, app)
            trackOpen()
        }
    }

    fun trackOpen() {
        // The tracking name wins. Only when it is null is the title used as the event name, and an
        // empty title records nothing.
        tracking?.let { tr ->
            TrackingUtilities.trackEvent(tr)
        } ?: title?.let { t ->
            // No tracking specified - use title (if we have one)
            if (!t.isNullOrEmpty()) {
                TrackingUtilities.trackEvent(t)
            }
        }
    }

}
