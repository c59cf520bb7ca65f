package be.pellatix.tracking.util

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo

/**
 * The ID fields stay null until the asynchronous lookup succeeds; on failure they are never set.
 */
class AppSetIdProvider(
    context: Context,
) {
    /**
     * ID that can be used to recognize an app instance on the same device
     * across app installations.
     *
     * On Android, see more info about this [appSetId] on
     * https://developer.android.com/identity/app-set-id
     */
    var appSetId: String? = null

    /**
     * See [appSetId] for more info.
     *
     * On Android, the [appSetScope] is one of:
     * * [AppSetIdInfo.SCOPE_DEVELOPER]
     * * [AppSetIdInfo.SCOPE_APP]
     */
    var appSetScope: Int? = null

    init {
        val client = AppSet.getClient(context)
        val appSetIdInfo = client.appSetIdInfo

        // This listener runs later, so readers right after construction may still see null.
        appSetIdInfo.addOnSuccessListener { info ->
            appSetId = info.id
            appSetScope = info.scope
        }
    }
}
