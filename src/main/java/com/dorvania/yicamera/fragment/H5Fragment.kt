/*
 * Hosts the user section web page in a YIWebView and keeps a notification red dot in step with
 * three message sources. When the view is created, the page address is chosen from the debug flag
 * and an optional custom host, the bridge object and a page listener are attached, and the page
 * loads. Each resume or unhide resets the shared requestSync flags and starts three asynchronous
 * syncs. Each sync sets its own flag and calls setMessageStatus, which acts only once all three
 * are set. RxBus subscriptions made in onCreate forward scan results and start the camera
 * permission flow for scanning.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.camera.share.DeviceShareQRCodeScanActivity
import com.dorvania.yicamera.base.DeviceShareManager
import com.dorvania.yicamera.base.NotificationManager2
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AccountRecord
import com.dorvania.yicamera.bean.LoginDevice
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee
import com.dorvania.yicamera.bus.event.WebPostEvent
import com.dorvania.yicamera.constants.AppConstants
import com.dorvania.yicamera.event.scan.ScanQRCodeEvent
import com.dorvania.yicamera.db.DeviceShareDbManager
import com.dorvania.yicamera.db.DeviceStateManager
import com.dorvania.yicamera.db.MessageDbManager
import com.dorvania.yicamera.listener.ResultCallback
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.common.AppLog
import com.syvolin.base.event.ScanResultEvent
import com.syvolin.base.listener.IJavascriptListener
import com.syvolin.base.util.KeyBoardListener
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.permission.PermissionListener
import com.syvolin.base.permission.PermissionUtil
import com.syvolin.base.view.YIWebView
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

class H5Fragment : BaseFragment() {
    val TAG = H5Fragment::class.java.simpleName
    protected var keyBoardListener: KeyBoardListener? = null
    /**
     * onViewCreated replaces this value before the page is first loaded.
     */
    protected var pagePath: String = "https://app.h5portal.example/cnApph5/user/"
    private var mDeviceInfo: IDeviceInfo? = null
    private var h5_height: Int = 0
    private var pageNum: Int = 0
    private var uid: String? = null
    /**
     * Set by onError; refreshWebview reloads only while it is true and clears it first.
     */
    private var loadWebError: Boolean = false
    private var scanCodeCallback: CompletionHandler<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerRx()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_h5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Debug builds load the test host and other builds the production host; both use the same
        // path.
        pagePath = if (AppConstants.userDebugEnabled) {
            "https://sh-test-h5.h5portal.example/cnApph5/user/"
        } else {
            "https://app.h5portal.example/cnApph5/user/"
        }
        // The app's H5 address setting points the user page at another server, as the H5 screens do.
        PreferenceHelper.getInstance().getString("CUSTOM_H5_URL").let {
            // An empty or null preference leaves the chosen address alone; otherwise whichever of
            // the two host prefixes is present is swapped for the stored value.
            if (!TextUtils.isEmpty(it)) {
                pagePath = pagePath.replace("https://app.h5portal.example", it)
                pagePath = pagePath.replace("https://sh-test-h5.h5portal.example", it)
            }
        }

        dWebView = findView(R.id.dWebview)
        dWebView?.run {
            // Inside run the receiver is the web view, so its own jsApi is exposed with a null
            // namespace; isSupport inspects the same object.
            addJavascriptObject(jsApi, null)
        }

        dWebView?.setIJavascriptListener(object : IJavascriptListener {
            override fun onLoadingStart(any: Any) {
            }

            override fun onAsyncCall(any: Any, callback: CompletionHandler<String>) {
                // Only posts a WebPostEvent on RxBus for other subscribers to act on.
                RxBus.getDefault().post(WebPostEvent())
            }

            override fun getParams(any: Any): String {
                // Reads the companion params shared by all instances, giving an empty string when
                // it is null.
                return params ?: ""
            }

            override fun onEvent(any: Any) {
            }

            override fun onProgressChanged(progress: Int) {
                AntsLog.d(TAG, "------------------------------onProgressChanged = $progress")
            }

            override fun setParams(any: String) {
                // Stores page data in the companion, so any H5Fragment sees it and it outlives
                // this instance.
                params = any
            }

            override fun onAsyncRequest(any: Any, callback: CompletionHandler<String>) {
            }

            override fun onSyncCall(any: Any): String {
                return JSONObject().toString()
            }

            override fun onUrlChanged() {
                AntsLog.d(TAG, "------------------------------webview pageFinished")
            }

            override fun onMessage(any: String) {
            }

            override fun isSupport(method: String): String {
                // Delegates to the fragment's reflection check, so the page can ask whether a
                // native method exists.
                return this@H5Fragment.isSupport(method)
            }

            override fun onShowFileChooser(callback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {
            }

            override fun onError(errMsg: String) {
                AntsLog.d(TAG, "------------------------------ onReceivedError : errMsg = $errMsg")
                // Marks the load as failed so a later refreshWebview call reloads pagePath.
                loadWebError = true
            }

            override fun onReceivedTitle(title: String?) {
            }

            override fun openPage(any: Any) {
                // Opens the /task/attend route with the page-supplied value as its path extra and
                // request code 10.
                ARouter.getInstance().build("/task/attend")
                        .withString("path", any.toString())
                        .navigation(activity, 10)
            }

        })
        dWebView!!.loadUrl(pagePath)
        init()
    }

    fun refreshWebview() {
        // Reloads only while attached to an activity and after a reported load error; the flag is
        // cleared first, so one error gives one retry.
        if (isAdded && activity != null && loadWebError) {
            loadWebError = false
            dWebView?.loadUrl(pagePath!!)
        }
    }

    fun init() {
    }

    fun onPageFinished() {

    }

    /**
     * Answers the page's capability query by scanning the public methods of the bridge object,
     * inherited ones included, for a matching name. The result is "1" if found, and "0" if not, if
     * the web view or bridge is missing, or if reflection throws. Overloads are not told apart,
     * since only names are compared.
     */
    fun isSupport(method: String): String {
        try {
            if (dWebView != null && dWebView!!.jsApi != null) {
                val mc = dWebView!!.jsApi.javaClass.methods
                for (m in mc) {
                    if (m.name == method) {
                        return "1"
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.logger.errorNoTag("reflect error $e")
        }

        return "0"
    }

    var dWebView: YIWebView? = null

    companion object {
        var params: String? = ""
    }

    override fun onDestroy() {
        keyBoardListener?.onDestroy()
        // Destroying and nulling the web view turns later refreshWebview and showRedDot calls into
        // no-ops.
        dWebView?.destroy()
        dWebView = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the red dot each time the fragment returns to the foreground.
        checkMessageStatus()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment switched by show and hide does not get onResume, so the same check runs when
        // it becomes visible again.
        if (!hidden) {
            checkMessageStatus()
        }
    }

    /**
     * Completion flags for the three syncs: index 0 is device share invitations, 1 is login
     * records and 2 is device state messages.
     */
    private val requestSync = BooleanArray(3)
    /**
     * Page size for login record requests; a shorter page ends the paging.
     */
    private val rowCount = 15
    /**
     * Evaluated once, in seconds, when the fragment is constructed, so every later request uses
     * the same upper bound.
     */
    private val end_time = System.currentTimeMillis() / 1000
    /**
     * 92 days in milliseconds; divided by 1000 below, this gives 7,948,800 seconds, so start_time
     * begins 92 days before end_time.
     */
    private val DURATION_3MONTH: Long = 1000L * 60 * 60 * 24 * 92
    private var start_time = end_time - DURATION_3MONTH / 1000
    private var mFirstLoad = true

    /**
     * Clears the flags and the login page counter before starting the syncs, so the dot is
     * recomputed only after this round's three results arrive. The local variable is the same
     * array as the field.
     */
    private fun checkMessageStatus() {
        var requestSync = requestSync

        requestSync[0] = false
        requestSync[1] = false
        requestSync[2] = false
        pageNum = 0
        requestDeviceStateMessage()
        requestDeviceShareMessage()
        // Latest login time already stored for the current account; a value of 0 or less keeps the
        // window start as it was.
        val loginDevice = MessageDbManager.getInstance().loginDao.getLatestLoginTime(UserManager.getInstance().user.userAccount);
        if (loginDevice > 0) {
            start_time = loginDevice;
        }
        requestUserLoginMessage()
    }

    private val permissionArray = arrayOf("android.permission.CAMERA")
    /**
     * Only request code 104, the scan request from registerRx, opens the scan screen, and only
     * while the activity is neither finishing nor destroyed; a denial does nothing.
     */
    private val permissionRequestListener = object : PermissionListener {
        override fun onPermissionGranted(requestCode: Int) {
            val activity = activity
            if (requestCode == 104) {
                activity?.let {
                    if (!it.isFinishing && !it.isDestroyed) {
                        val intent = Intent(activity, DeviceShareQRCodeScanActivity::class.java)
                        activity.startActivity(intent)
                    }
                }
            }
        }

        override fun onPermissionDenied(requestCode: Int, deniedList: List<String>) {
        }
    }

    private fun registerRx() {
        // Both subscriptions deliver on the main thread and are tied to the fragment's scope
        // provider; they start in onCreate, before the view exists.
        RxBus.getDefault().toObservable(ScanResultEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this.scopeProvider))
                .subscribe(Consumer {
                    // Passes the scan text to the held bridge callback, if there is one.
                    scanCodeCallback?.a(it.result)
                    AppLog.logger.debugSafe("---------------------- it.result = ${it.result}")
                })

        RxBus.getDefault().toObservable(ScanQRCodeEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this.scopeProvider))
                .subscribe {
                    val permissionUtil = PermissionUtil.of(activity)
                    // Requests camera access under code 104; permissionRequestListener opens
                    // DeviceShareQRCodeScanActivity once it is granted.
                    permissionUtil.requestPermissions(this@H5Fragment, 104, permissionRequestListener, *permissionArray)
                }
    }

    private fun requestDeviceShareMessage() {
        DeviceShareManager.getInstance().getInvitationsByInvitee(object : DeviceShareManager.DeviceShareCallback<List<InvitationInfoInvitee>> {
            override fun onResult(success: Boolean, code: Int, data: List<InvitationInfoInvitee>?) {
                // A failed request leaves stored invitations as they are but still marks this sync
                // done.
                if (success) {
                    updateDeviceShareMsgDB(data)
                }
                requestSync[0] = true
                setMessageStatus()
            }
        })
    }

    private fun requestDeviceStateMessage() {
        DeviceStateManager.syncMessages(object : ResultCallback<List<AccountRecord>> {
            // Success and failure both mark index 2 done; the records are not used here, because
            // unread state is read later through DeviceStateManager.hasUnread.
            override fun onSuccess(accountRecords: List<AccountRecord>?) {
                requestSync[2] = true
                setMessageStatus()
            }

            override fun onFailure() {
                requestSync[2] = true
                setMessageStatus()
            }
        })
    }

    /**
     * 最近3个月登录账号信息
     */
    private fun requestUserLoginMessage() {
        // Requests one page of login records between start_time and end_time. With rowCount 15 and
        // pageNum 2, the range is 30 to 45.
        NotificationManager2.getInstance().getLoginInfos("", start_time, end_time, pageNum * rowCount, (pageNum + 1) * rowCount, object : NotificationManager2.ResultCallback<List<LoginDevice>> {
            override fun onResult(success: Boolean, code: Int, data: List<LoginDevice>?) {
                if (success) {
                    if (data != null) {
                        // A page shorter than rowCount is taken as the last one. Every page is
                        // written to the database, and the login flag is set after the last one.
                        if (data.size < rowCount) {
                            MessageDbManager.getInstance().loginDao.insertAll(data)
                            requestSync[1] = true
                            setMessageStatus()
                        } else {
                            MessageDbManager.getInstance().loginDao.insertAll(data)
                            // A full page means more may follow, so the next page is requested
                            // with the same window.
                            pageNum++
                            requestUserLoginMessage()
                        }
                    } else {
                        // A null list on success counts as the end of the records.
                        requestSync[1] = true
                        setMessageStatus()
                    }
                }
            }
        })
    }

    private fun setMessageStatus() {
        var requestSync = requestSync
        // Runs only after all three syncs have reported, so whichever finishes last triggers the
        // update.
        if (requestSync[0] && requestSync[1] && requestSync[2]) {
            val activity = getActivity()
            if (activity != null) {
                // Callbacks may arrive on other threads, so the database reads and view updates
                // run on the UI thread.
                activity.runOnUiThread {
                    val deviceShareMessages: List<InvitationInfoInvitee> = DeviceShareDbManager.getInstance().allMessages
                    // read 0 marks an invitation that still waits for the user.
                    val waitForDealNums = deviceShareMessages.filter { it.read == 0 }.count()
                    val loginDevice = MessageDbManager.getInstance().loginDao.getLatest(UserManager.getInstance().user.userAccount);
                    // A latest login record with count 0 counts as an alert; no record means no
                    // alert.
                    val hasLoginAlert = if (loginDevice != null && loginDevice.count == 0) 1 else 0
                    val hasUnread = DeviceStateManager.hasUnread()
                    // Any waiting invitation, login alert or unread device message turns the dot
                    // on; otherwise it is turned off.
                    showRedDot(waitForDealNums != 0 || hasLoginAlert != 0 || hasUnread)
                    if (this@H5Fragment.activity != null && this@H5Fragment.activity is MainActivity) {
                        val messageExist = (waitForDealNums != 0 || hasLoginAlert != 0 || hasUnread)
                        (this@H5Fragment.activity as MainActivity).setUserNotifyRedPoint(messageExist)
                    }
                }
            }
        }
    }

    fun showRedDot(show: Boolean) {
        dWebView?.run {
            // Calls the page handler dealWithNotice with 1 to show the dot or 0 to hide it.
            callHandler("dealWithNotice", arrayOf(if (show) 1 else 0))
        }
    }

    /**
     * Merges the server's invitations with the handled status already stored, then replaces
     * everything stored with the merged list.
     */
    private fun updateDeviceShareMsgDB(invitationList: List<InvitationInfoInvitee>?) {
        if (invitationList == null) {
            return
        }
        var existedInviteKeys: List<InvitationInfoInvitee> = DeviceShareDbManager.getInstance().allMessages;
        for (i in invitationList.indices) {
            val inviteKey = invitationList[i]?.id

            //need update
            if (invitationList[i]?.state != 1) {
                // An invitation not in state 1 is marked handled, so it never counts toward the
                // red dot.
                invitationList[i]?.read = 1
            }

            for (j in existedInviteKeys.indices) {
                if (inviteKey == existedInviteKeys[j].id) {
                    // An invitation still in state 1 keeps the handled status already stored under
                    // the same id. One not found in storage keeps the server's value.
                    if (invitationList[i]?.state == 1) {
                        invitationList[i]?.read = existedInviteKeys[j].read
                    }
                }
            }
        }

        // Clearing before the insert drops stored invitations the server no longer returns. For
        // example, if the server returns A (state 1, read 0) and B (state 2) while storage held A
        // (read 1) and C, storage afterwards holds A with read 1 and B with read 1.
        DeviceShareDbManager.getInstance().clearAll()
        DeviceShareDbManager.getInstance().insertOrUpdateAll(invitationList)
    }
}
