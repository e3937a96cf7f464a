/*
 * Watches the navigation of the 3DS web view. Both shouldOverrideUrlLoading overloads pass the url
 * to proceedUrl. proceedUrl calls onFinished and stops the load when the url contains the finish
 * path. Every completed page load calls onPageLoaded.
 */
package com.ralroto.ralroto.maketransaction

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class MakeTransactionWebViewClient(
    private val onFinished: () -> Unit,
    private val onPageLoaded: () -> Unit
) : WebViewClient() {

    companion object {
        private const val FINISH_DESTINATION = "/postback/3ds/finish"
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or url returns false, so the web view loads it as usual.
        val url = request?.url?.toString() ?: return false
        return proceedUrl(url)
    }

    @Suppress("DEPRECATION", "OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return proceedUrl(url ?: return false)
    }

    // Intercepts the 3DS finish redirect instead of loading it
    private fun proceedUrl(url: String): Boolean {
        val isFinish = url.contains(FINISH_DESTINATION)
        if (isFinish) {
            onFinished()
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageLoaded()
    }
}
