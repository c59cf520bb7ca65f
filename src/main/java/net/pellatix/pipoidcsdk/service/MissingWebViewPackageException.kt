package net.pellatix.pipoidcsdk.service

/**
 * The device has no WebView package, so the login can't fall back to a WebView.
 */
class MissingWebViewPackageException(cause: Throwable?) : Exception("No WebView package is installed", cause)
