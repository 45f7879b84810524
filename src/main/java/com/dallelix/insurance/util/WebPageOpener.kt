package com.dallelix.insurance.util

import android.content.Context
import kotlin.Pair

/**
 * Opens a page typed in by hand (the test-page entry of the version screen) in the in-app web
 * view, titled with the address itself.
 */
class WebPageOpener {
    companion object {
        fun open(context: Context, url: String) {
            WebViewRouter.instance.openUrl(context, url, Pair<String, String>("webview_title", url))
        }
    }
}
