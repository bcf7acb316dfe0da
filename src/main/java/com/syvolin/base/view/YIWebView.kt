/*
 * Wraps a DSBridge web view that the app's pages run in. Construction injects the view's
 * dependencies, registers one JsBridgeApi object and installs web and chrome clients that forward
 * page events to a single IJavascriptListener. Link taps are split three ways: custom-scheme links
 * go to the listener, ordinary web links load in the view, and anything else is handed to the
 * system as a view intent. Every load through loadUrl(String) carries a Referer header chosen from
 * the user's login and environment state. While attached to a window, the view reloads itself
 * whenever an H5Param event arrives on the RxBus.
 */
package com.syvolin.base.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syvolin.base.BaseApplication
import com.syvolin.base.RxBus
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.common.AppLog
import com.syvolin.base.listener.IJavascriptListener
import com.syvolin.base.di.HttpEngine
import com.syvolin.base.di.inject
import com.syvolin.base.h5.H5Param
import com.syvolin.base.jsapi.JsBridgeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import wendu.dsbridge.DWebView

class YIWebView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    DWebView(context, attrs) {
    @Inject
    lateinit var userDataSource: IUserDataSource
    @Inject
    lateinit var deviceDataSource: IDeviceDataSource
    @Inject
    lateinit var yiStatistic: IYiStatistic
    @Inject
    lateinit var httpEngine: HttpEngine

    /**
     * Shared by both clients and, through setIJavascriptListener, by the bridge object; until it
     * is set, every forwarded event is dropped.
     */
    private var listener: IJavascriptListener? = null
    var jsApi: JsBridgeApi
    /**
     * Set in onAttachedToWindow and disposed in onDetachedFromWindow.
     */
    private var subscription: Disposable? = null

    init {
        // Injection runs first, so the lateinit fields are set before any loadUrl call reads
        // userDataSource.
        BaseApplication.instance.appComponent.inject(this)
        // the API object must exist before initWebview() registers it
        jsApi = JsBridgeApi()
        initWebview()
    }

    private fun initWebview() {
        settings.domStorageEnabled = true

        // Pages loaded from file URLs may not read other files or content from other origins.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false

        this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)

        addJavascriptObject(jsApi, null)
        // set Web client
        this.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                listener?.onUrlChanged()
                AppLog.logger.errorSafe("page finished url = $url title = $title")
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                listener?.onError("onReceivedError : description = $description")
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                listener?.onError("onReceivedHttpError : errorResponse = $errorResponse")
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The default handling in super cancels the load, so a certificate error stops the
                // page and is only reported to the listener.
                super.onReceivedSslError(view, handler, error)
                listener?.onError("onReceivedSslError : error?.toString() = $error")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                AppLog.logger.errorSafe("should not override url = $url")
                try {
                    if (url != null && url.startsWith("yiiot")) {
                        listener?.onOverrideUrlLoading(view, url)
                        return true
                    } else if ((url!!.startsWith("http://") || url.startsWith("https://")) &&
                        !url.contains("meituan")
                    ) {
                        if (url.startsWith("https://wx.tenpay.com")) {
                            // This goes through the overridden loadUrl below, so the load gets the
                            // Referer header that returning false would not add.
                            loadUrl(url)
                            return true
                        }
                        //不需要重定向,返回false
                        return false
                    }
                    //如果不是http://、https://开头的任务交给第三方应用处理  可以直接return true
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing component and selector and requiring BROWSABLE means only
                    // activities that accept links from a browser can be chosen as the target.
                    intent.component = null
                    intent.selector = null
                    context.startActivity(intent)
                    return true
                } catch (e: Exception) {
                    // Any failure, such as no app handling the scheme, still returns true, so the
                    // WebView does not try to load the URL itself.
                    return true
                }
            }
        }

        this.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only completion is reported, so the listener sees onProgressChanged once per load,
                // always with 100.
                if (newProgress == 100) {
                    listener?.onProgressChanged(newProgress)
                    AppLog.logger.errorSafe("progress changed url = $url title = $title")
                }

            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                listener?.onReceivedTitle(title)
                AppLog.logger.errorSafe("on received title url = $url title = $title")
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true even with no listener leaves the WebView waiting on
                // filePathCallback; whoever receives it must invoke it eventually, with null to
                // cancel.
                listener?.onShowFileChooser(filePathCallback, fileChooserParams)
                return true
            }
        }
    }

    private fun registerRx() {
        // Each H5Param event triggers a reload on the main thread. The event's value is only
        // logged, so every event reloads the current page whatever path it names.
        subscription = RxBus.getInstance().toObservable(H5Param::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AppLog.logger.debugSafe("need refresh path = ${it.value}")
                AppLog.logger.debugSafe("current url = $url")
                // Skips the reload when no page has been loaded yet.
                if (!TextUtils.isEmpty(url)) {
                    reload()
                    AppLog.logger.debugSafe("do reload")
                }
            }
    }

    private fun unregisterRx() {
        subscription?.dispose()
    }

    override fun addJavascriptInterface(`object`: Any, name: String) {
        super.addJavascriptInterface(`object`, name)
    }

    /**
     * Builds a Referer header and passes it to the two-argument overload, which does not route
     * back here. A logged-in user in the test environment gets the test host; every other case,
     * including a logged-out user, gets the production host.
     */
    override fun loadUrl(url: String) {
        val extraHeaders = HashMap<String, String>()
        if (null != userDataSource) {
            if (userDataSource.isLoggedIn()) {
                if (userDataSource.isTestEnvironment()) {
                    extraHeaders["Referer"] = "https://sh-test-h5.company.example"
                } else {
                    extraHeaders["Referer"] = "https://app.company.example"
                }
            } else {
                extraHeaders["Referer"] = "https://app.company.example"
            }
        } else {
            extraHeaders["Referer"] = "https://app.company.example"
        }

        loadUrl(url, extraHeaders)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerRx()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing here stops reloads for a detached view; a later reattach subscribes again.
        unregisterRx()
    }

    /**
     * The bridge object gets the same listener, so calls from page script and web client events
     * reach one handler.
     */
    fun setIJavascriptListener(listener: IJavascriptListener) {
        this.listener = listener
        jsApi.setListener(listener)
    }


}
