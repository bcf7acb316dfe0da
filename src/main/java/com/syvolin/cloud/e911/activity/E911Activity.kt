/*
 * Hosts an E911 web page in an H5Activity and exposes a JavaScript object named "subscription"
 * that the page uses to report authorization and payment results. Successful authorization, or a
 * payment reported with the value "3", starts an E911 info query on the UI thread. The query
 * result decides whether to open the E911 info screen or the address-entry flow. Failure callbacks
 * close the activity. When the page path or a loaded URL contains "noonlight", the soft keyboard
 * is shown and a new KeyBoardListener replaces the old one; otherwise the existing listener is
 * torn down.
 */
package com.syvolin.cloud.e911.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.common.AppLog
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.util.KeyBoardListener
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.status.E911Placeholder
import com.syvolin.cloud.newCloud.bean.E911Info
import io.reactivex.android.schedulers.AndroidSchedulers

class E911Activity:H5Activity() {

    private val PAYMENT_TYPE_DHPAY = "dhpay"
    private val E911_SUCESSS_BUY = "3"

    private var jsApi = E911JsApi()

    /**
     * Bridge methods called by the page script; paths that start queries or touch views are posted
     * with runOnUiThread.
     */
    inner class E911JsApi:H5Activity.JsApi() {
        @JavascriptInterface
        fun e911AuthSuccess(json:Any){
            runOnUiThread {
                queryE911Info(this@E911Activity)
            }
        }

        @JavascriptInterface
        fun e911AuthFail(json:Any){
            finish()
        }

        @JavascriptInterface
        fun paymentSuccess(json:Any){
            // Only the exact string "3" counts as a completed purchase; any other value, such as
            // "2", closes the activity without a query.
            if (E911_SUCESSS_BUY.equals(json.toString())){
                runOnUiThread {
                    queryE911InfoForPurchase(this@E911Activity)
                }
            }else{
                finish()
            }
        }

        @JavascriptInterface
        fun paymentFail(json: Any) {
            finish()
        }

        @JavascriptInterface
        override fun startNewPage(any: Any) {
            runOnUiThread {
                restartWithPath(this@E911Activity,any)
            }
        }

        private fun restartWithPath(activity: Activity, any: Any) {
            // finish is called before startActivity, so this instance is replaced by a new one
            // loading the given path, and back does not return to the old page.
            finish()
            val intent = Intent(activity, E911Activity::class.java)
            intent.putExtra("path",any.toString())
            startActivity(intent)
        }

        private fun queryE911Info(activity: E911Activity) {
            activity.showLoading()
            E911Manager.instance.queryE911Info()
                .subscribeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<E911Info>() {

                    override fun onNext(t: E911Info) {
                        activity.dismissLoading()
                        // Info exists, so the E911 info screen is opened and this page is closed.
                        E911Manager.instance.jumpE911Info(activity,null,null,0)
                        activity.finish()
                    }

                    // On any query error, two activities are started as a stack with
                    // EnterAddressActivity (NEW_PAYMENT true) on top of EmergencyResponseActivity,
                    // so pressing back from the address screen lands on the response screen.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        activity.dismissLoading()
                        val intent = Intent(activity, EnterAddressActivity::class.java)
                        intent.putExtra("NEW_PAYMENT",true)
                        val responseIntent = Intent(activity, EmergencyResponseActivity::class.java)
                        val  intents = arrayOf(responseIntent, intent)
                        startActivities(intents)
                        activity.finish()
                    }

                })
        }

        private fun queryE911InfoForPurchase(activity: E911Activity) {
            activity.showLoading()
            E911Manager.instance.queryE911Info()
                .subscribeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<E911Info>() {

                    // Unlike queryE911Info, success does not dismiss loading or finish here; it
                    // posts an E911Placeholder event on RxBus and sets the manager's need-finish
                    // flag instead.
                    override fun onNext(t: E911Info) {
                        RxBus.getInstance().post(E911Placeholder())
                        E911Manager.instance.jumpE911Info(activity,null,null,0)
                        E911Manager.instance.setNeedFinish(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        activity.dismissLoading()
                        activity.finish()
                    }

                })
        }
    }

    override fun init() {
        super.init()
        // Page scripts reach the E911JsApi methods through the "subscription" namespace.
        dWebView!!.addJavascriptObject(jsApi, "subscription")
        if (pagePath.contains("noonlight")){
            showKeyboard()
            // The old listener is destroyed before a new one is created, so only one is active at
            // a time.
            keyBoardListener?.onDestroy()
            keyBoardListener = KeyBoardListener(this)
        }else{
            keyBoardListener?.onDestroy()
        }
    }

    override fun getJsApi(): H5Activity.JsApi {
        AppLog.logger.errorSafe("use e911 js api")
        return jsApi
    }

    override fun onBackPressed() {
        // Steps back through the web history first and closes the activity only when there is no
        // earlier page.
        if (dWebView!!.canGoBack()){
            dWebView?.goBack()
        }else{
            finish()
        }

    }

    override fun onNavigationIconClick(view: View?) {
        finish()
    }

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?) {
        // Applies the same keyboard handling as init on every navigation, then delegates the
        // actual loading to the superclass.
        if (url!!.contains("noonlight")){
            showKeyboard()
            keyBoardListener?.onDestroy()
            keyBoardListener = KeyBoardListener(this)
        }else{
            keyBoardListener?.onDestroy()
        }
        super.shouldOverrideUrlLoading(webView, url)
    }

    private fun showKeyboard(){
        AppLog.logger.debug("show keyboard")
        val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        doInUI {
            imm.showSoftInput(dWebView, 0)
        }
    }
}
