/*
 * Exposes native app functions to JavaScript running in a web view, through @JavascriptInterface
 * methods; the two taking a dsbridge CompletionHandler answer asynchronously. The init block fills
 * the injected data sources and HTTP engine from the application component when the object is
 * built. Many calls just forward to a listener set by setListener; until one is set they do
 * nothing or return "" or "0". The rest answer directly from user, device, package or build data,
 * post RxBus events, open ARouter routes, or build and send statistics events. Yes/no answers go
 * back to JavaScript as the ints 1 and 0.
 */
package com.syvolin.base.jsapi

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.event.scan.ScanQRCodeEvent
import com.dorvania.yicamera.event.scan.ScanQRCodeMineEvent
import com.syvolin.base.BaseApplication
import com.syvolin.base.RxBus
import com.syvolin.base.event.LogoutEvent
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.common.AppLog
import com.syvolin.base.listener.IJavascriptListener
import com.syvolin.base.di.HttpEngine
import com.syvolin.base.di.inject
import com.syvolin.base.h5.H5Param
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

/**
 * Open so that subclasses can override startNewPage, myNotice, sendEvent and scanQRCodeMine.
 */
open class JsBridgeApi {

  @Inject
  lateinit var userDataSource: IUserDataSource
  @Inject
  lateinit var deviceDataSource: IDeviceDataSource
  @Inject
  lateinit var httpEngine: HttpEngine
  @Inject
  lateinit var yiStatistic: IYiStatistic

  /**
   * Nullable, so every forwarding method uses a safe call and falls back to a default or does
   * nothing.
   */
  private var listener: IJavascriptListener? = null

  fun setListener(listener: IJavascriptListener) {
    this.listener = listener
  }

  private val paymentType = "dhpay"

  /**
   * Injection must run here, before any JavaScript call reads a lateinit field; reading one
   * earlier throws UninitializedPropertyAccessException.
   */
  init {
    BaseApplication.getInstance().appComponent.inject(this)
  }

  @JavascriptInterface
  fun logout(any: Any) {
    // The argument is ignored; a LogoutEvent with -1 is always posted, and subscribers do the
    // actual logout.
    RxBus.getInstance().post(LogoutEvent(-1))
  }

  @JavascriptInterface
  fun setData(any: Any) {
    listener?.setParams(any.toString())
  }

  @JavascriptInterface
  fun getData(any: Any): String {
    // Returns "" both when no listener is set and when the listener returns null.
    return listener?.getParams(any) ?: ""
  }

  @JavascriptInterface
  fun closeCurrentPage(any: Any) {
    listener?.onClose()
  }

  @JavascriptInterface
  fun showLoading(any: Any) {
    listener?.showLoading(any)
  }

  @JavascriptInterface
  fun dismissLoading(any: Any) {
    listener?.dismissLoading(any)
  }

  @JavascriptInterface
  @Throws(JSONException::class)
  fun getDeviceInfo(any: Any): String {
    return listener?.getDeviceInfo(any) ?: ""
  }

  @JavascriptInterface
  open fun startNewPage(any: Any) {
    listener?.openPage(any)
  }

  @JavascriptInterface
  fun getIsAppImplementFunc(method: Any): String {
    // Answers "0" when no listener is set, otherwise whatever string the listener gives for the
    // method name.
    return listener?.isSupport(method.toString()) ?: "0"
  }

  @JavascriptInterface
  fun scanQRCode(any: Any, callback: CompletionHandler<String>) {
    // The callback is handed to the listener, which is responsible for completing it; with no
    // listener the JavaScript callback never fires.
    listener?.scanCode(any, callback)
  }

  @JavascriptInterface
  fun wechatBind(any: Any, callback: CompletionHandler<String>) {
    listener?.bindWechat(any, callback)
  }

  @JavascriptInterface
  fun showToast(message: Any) {
  }

  @JavascriptInterface
  fun stringPhoneType(any: Any): String {
    // For example, board "msm" and model "X1" give "msm X1".
    return Build.BOARD + " " + Build.MODEL
  }

  @JavascriptInterface
  fun isLoggedIn(any: Any): Int {
    return if (userDataSource.isLoggedIn()) {
      1
    } else 0
  }

  @JavascriptInterface
  fun getPlatform(any: Any): String {
    return "Android"
  }

  /**
   * Builds "prefix;versionCode;versionName", with the prefix chosen by flavor; for flavor
   * "neutral", versionCode 120 and versionName "1.2.0" the result is "android_neutral;120;1.2.0".
   */
  @JavascriptInterface
  fun getVersionInfo(any: Any): String {
    val packageInfo = try {
      BaseApplication.getInstance().packageManager.getPackageInfo(BaseApplication.getInstance().packageName,
          PackageManager.GET_CONFIGURATIONS)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
    return if (BaseApplication.getInstance().appComponent.getFlavor() == "neutral") {
      "android_neutral" + ";" + packageInfo!!.versionCode + ";" + packageInfo.versionName
    } else if (BaseApplication.getInstance().appComponent.getFlavor() == "yuanren") {
      "android_neutral_ape" + ";" + packageInfo!!.versionCode + ";" + packageInfo.versionName
    } else {
      "android" + ";" + packageInfo!!.versionCode + ";" + packageInfo.versionName
    }
  }

  @JavascriptInterface
  fun getPackageName(any: Any): String {
    return BaseApplication.getInstance().packageName
  }

  @JavascriptInterface
  @Throws(JSONException::class)
  fun getUserInfo(any: Any): String {
    val user = userDataSource.getUserInfo()
    // Serializes the current user's account, token pair, country and region into one JSON object
    // string.
    return JSONObject()
        .apply {
          accumulate("userid", user.geAccount())
          accumulate("token", user.token)
          accumulate("tokensecret", user.tokenSecret)
          accumulate("country", user.country)
          accumulate("region", user.region)
        }
        .toString()
  }

  @JavascriptInterface
  @Throws(JSONException::class)
  fun getDeviceList(any: Any): JSONArray {
    // Returns a JSONArray object rather than a string, with one entry per device in the order the
    // data source lists them; note that "name" comes from nickName and "nickname" from fromUser.
    return JSONArray()
        .apply {
          deviceDataSource.getDeviceList()
              .forEach {
                val item = JSONObject()
                    .apply {
                      accumulate("uid", it.uid)
                      accumulate("did", it.showDid)
                      accumulate("name", it.nickName)
                      accumulate("model", it.serverModel)
                      accumulate("nickname", it.fromUser)
                      accumulate("category", it.shareType)
                    }
                put(item)
              }
        }
  }

  @JavascriptInterface
  fun getAbilitySet(any: Any): JSONArray {
    return deviceDataSource.getAbilitySet()
  }

  @JavascriptInterface
  fun openBrowser(any: Any) {
    // Only a non-empty String argument is opened; any other type is ignored.
    // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
    // context, not an activity.
    if (any is String && !TextUtils.isEmpty(any)) {
      BaseApplication.getInstance().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(any))
          .apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
          })
    }
  }

  @JavascriptInterface
  fun refreshPage(any: Any) {
    RxBus.getInstance().post(H5Param(any.toString()))
  }

  @JavascriptInterface
  fun brazeLogPurchase(any: Any) {
    AppLog.debug("brazeLogPurchase $any")
    // Sends the purchase only to the Braze channel: the default channel is switched off for this
    // event.
    yiStatistic.newEvent(BaseApplication.getInstance())
        .setPurchase(any.toString())
        .setDefaultEnabled(false)
        .setBrazeEnabled(true)
        .send()
  }

  @JavascriptInterface
  fun weiRouter(any: Any) {
    // Always navigates to the store route; the "path" extra is added only for a non-empty String
    // argument.
    val postcard = ARouter.getInstance().build("/device/store")
    if (any is String && !TextUtils.isEmpty(any)) {
      postcard.withString("path", any)
    }
    postcard.navigation()
  }

  @JavascriptInterface
  open fun myNotice(any: Any) {
    ARouter.getInstance().build("/app/my_notification").navigation()
  }

  @JavascriptInterface
  fun aboutActivity(any: Any) {
    ARouter.getInstance().build("/app/about").navigation()
  }

  @JavascriptInterface
  fun photoAlbum(any: Any) {
    ARouter.getInstance().build("/system/album").navigation()
  }

  @JavascriptInterface
  fun babyDiary(any: Any) {
    ARouter.getInstance().build("/baby/service").navigation()
  }

  @JavascriptInterface
  fun contactCustomerService(any: Any) {
    // Picks a customer-service route by package name; any other package does nothing.
    when (BaseApplication.getInstance().packageName) {
      "com.yunyi.smartcamera",
      "com.yunyi.smartcamera.international",
      "com.yunyi.smartcamera.yuanren",
      "com.yunyi.smartcamera.yuanren.international" -> {
        ARouter.getInstance().build("/app/iot/my_customer_service").navigation()
      }
      "com.dorvania.yicamera" -> {
        ARouter.getInstance().build("/app/my_customer_service").navigation()
      }
      else -> {
        // nothing
      }
    }
  }

  @JavascriptInterface
  fun myNoticeRedDot(any: Any) {
    Log.d("WrapperWebview", "------------------------- any = $any")
  }

  @JavascriptInterface
  fun onEvent(any: Any) {
    // Any failure, such as malformed JSON or a non-object entry in "data", is logged and the event
    // is not sent. For {"category":"c","data":[{"key":"k","value":"v"}]} the event gets name "c"
    // and one param k=v; a missing category gives the name "" because optString never returns
    // null.
    try {
      var event = yiStatistic.newEvent(BaseApplication.getInstance())
      val json = JSONObject(any.toString())
      val category = json.optString("category")
      if (category != null) {
        event = event.setName(category)
      }
      val array = json.optJSONArray("data")
      if (array != null) {
        for (index in 0 until array.length()) {
          val jsonObject = array.getJSONObject(index)
          val key = jsonObject.optString("key")
          val value = jsonObject.optString("value")
          event = event.addParam(key, value)
        }
      }
      event.send()
    } catch (e: Exception) {
      AppLog.errorSafe("onEvent error $e")
    }
  }

  @JavascriptInterface
  fun getHost(any: Any): String {
    // Returns the server value currently held in the HTTP engine's server info.
    return httpEngine.serverInfo.server.value
  }

  @JavascriptInterface
  fun brazeAnalytics(any: Any) {
    // "name" is required: getString throws when it is missing, the exception is caught, and
    // nothing is sent. Each parameter value is sent as a string from optString. Unlike
    // brazeLogPurchase, the default channel is not switched off.
    try {
      AppLog.debug("brazeAnalytics $any")
      val json = JSONObject(any.toString())
      val event = yiStatistic.newEvent(BaseApplication.getInstance())
      val name = json.getString("name")
      event.setName(name)
      val parameters = json.optJSONObject("parameters")
      if (parameters != null) {
        val iterator = parameters.keys()
        while (iterator.hasNext()) {
          val key = iterator.next()
          event.addParam(key, parameters.optString(key))
          AppLog.debug("braze key = $key value = ${parameters.optString(key)}")
        }
      }
      event.setBrazeEnabled(true)
      event.send()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  @JavascriptInterface
  open fun sendEvent(message: Any) {
  }

  @JavascriptInterface
  fun setDebug(any: Any) {
    AppLog.debug("setdebug $any")
    // The argument is cast directly, so anything other than a Boolean from JavaScript throws
    // ClassCastException.
    userDataSource.setDebug(any as Boolean)
  }

  @JavascriptInterface
  fun getDebug(any: Any): Int {
    return if (userDataSource.isDebug()) 1 else 0
  }

  @JavascriptInterface
  fun shouldShowDebug(any: Any): Int {
    return if (userDataSource.shouldShowDebug()) 1 else 0
  }

  @JavascriptInterface
  fun getAppName(any: Any): String {
    // Maps known package names to a short app name; any unlisted package yields "yihome".
    return when(BaseApplication.getInstance().packageName) {
      "com.yunyi.yismart" -> "yismart"
      "com.yitechnology.kamihome" -> "kami"
      "com.dorvania.yicamera.yilife" -> "yilife"
      "com.yunyi.smartcamera.international",
      "com.yunyi.smartcamera",
      "com.yunyi.smartcamera.yuanren.international",
      "com.yunyi.smartcamera.yuanren" -> "neutral"
      else -> "yihome"
    }
  }

  @JavascriptInterface
  fun scanQRCode(any: Any) {
    RxBus.getInstance().post(ScanQRCodeEvent())
  }

  @JavascriptInterface
  open fun scanQRCodeMine(any: Any) {
    RxBus.getInstance().post(ScanQRCodeMineEvent())
  }
}
