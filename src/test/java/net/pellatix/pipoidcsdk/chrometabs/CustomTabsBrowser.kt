/*
 * Registers a fake browser with Robolectric's package manager, so custom tab code finds one. An
 * http view intent resolves to the browser's activity, and the custom tabs connection action,
 * limited to that package, resolves to its service.
 */
package net.pellatix.pipoidcsdk.chrometabs

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService
import org.robolectric.Shadows.shadowOf

/** Installs a browser that can show custom tabs: the default web browser, with the custom tabs service. */
fun installCustomTabsBrowser(context: Context) {
    val packages = shadowOf(context.packageManager)
    packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "com.browser"; name = "Browser" }
    })
    packages.addResolveInfoForIntent(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.browser"), ResolveInfo().apply {
        serviceInfo = ServiceInfo().apply { packageName = "com.browser"; name = "CustomTabs" }
    })
}
