/*
 * A Compose wrapper that fills the screen with the background colour and places the caller's
 * existing WebView on top of it.
 */
package net.pellatix.pipoidcsdk.chrometabs

import android.app.Activity
import android.webkit.WebView
import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.viewinterop.AndroidView
import net.pellatix.pipoidcsdk.ui.Appearance

/**
 * The login page's WebView, full screen on the login background.
 */
@Composable
internal fun WebViewFallbackLogin(activity: Activity, webView: WebView, appearance: Appearance, @ColorRes backgroundColorRes: Int) {
    // The background shows wherever the WebView has not painted yet.
    Box(modifier = Modifier.fillMaxSize().background(colorResource(backgroundColorRes))) {
        // The factory returns the WebView it was given instead of creating one, so the caller owns
        // its setup, and the view must not already have a parent when it is added.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
    }
}
