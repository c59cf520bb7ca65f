/*
 * Starts an asynchronous App Set ID lookup on construction, then copies the returned id and scope
 * into the fields once the task succeeds.
 */
package net.pellatix.pipoidcsdk.util

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task

class AppSetIdProvider(context: Context) {
    /**
     * Null until the task succeeds, and it stays null if the task fails.
     */
    var appSetId: String? = null
    var appSetScope: Int? = null

    val task: Task<AppSetIdInfo> = AppSet
        .getClient(context)
        .appSetIdInfo

    init {
        task.addOnSuccessListener { info ->
            appSetId = info.id
            appSetScope = info.scope
        }
    }
}
