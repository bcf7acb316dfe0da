/*
 * Keeps every navigation inside the same WebView: each URL is loaded into the view, and returning
 * true stops the default handling.
 */
package com.dorvania.yicamera.activity.h5

import android.webkit.WebView
import android.webkit.WebViewClient
import com.syvolin.log.AntsLog

internal class UrlOverrideClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        AntsLog.E("override url = $url")
        if (url != null) view?.loadUrl(url)
        return true
    }
}
