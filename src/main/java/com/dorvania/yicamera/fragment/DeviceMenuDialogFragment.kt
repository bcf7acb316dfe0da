/*
 * Shows a bottom-sheet menu of actions for one camera: cloud storage, face detection, alert
 * messages, settings, sharing and 4G data top-up. onCreate resolves the device from the "uid"
 * argument and may take a cached SimInfo. onViewCreated uses that device, its cloud service state
 * and region flags to pick icons, hint texts and which entries are visible, then routes every
 * click to onClick. onClick either hands off to MainActivity, starts another screen or route, or
 * shows an alert, and most branches close the menu afterwards. The show overrides run the
 * transaction at once, so the dialog is attached when show returns.
 */
package com.dorvania.yicamera.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.dorvania.yicamera.R
import com.syvolin.base.ui.BaseActivity
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.SimInfo
import com.dorvania.yicamera.bean.YiEvent
import com.dorvania.yicamera.constants.AppUrls
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.event.model.MessageTabEvent
import com.dorvania.yicamera.http.api.HttpClientFactory
import com.dorvania.yicamera.http.api.ResultCallback
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.region.RuntimeFlags
import com.syvolin.base.RxBus
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.syvolin.cloud.config.RoutePaths
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ad.LiveAdTitleUtil

import java.util.HashMap
import kotlin.math.abs

/**
 * Implements View.OnClickListener itself, so every menu entry registered in onViewCreated is
 * handled by the single when in onClick.
 */
class DeviceMenuDialogFragment : BaseDialogFragment(), View.OnClickListener {
    /**
     * Camera id read from the arguments in onCreate; it is also the key for the alert red-dot
     * check.
     */
    private var uid: String? = null
    /**
     * Device looked up by uid in onCreate; it stays null if DevicesManager has no such device, so
     * branches check it or return early.
     */
    private var info: DeviceInfo? = null
    /**
     * SIM and traffic data for 4G cameras; it may come in through the arguments or be filled by
     * the first top-up click and reused by later clicks.
     */
    private var simInfo: SimInfo? = null

    /**
     * Kept as a field because the message entry gets both its red-dot icon and its listener after
     * view creation; it is lateinit, so it must not be touched before onViewCreated.
     */
    private lateinit var tvCameraMsg: TextView

    /**
     * Layout, slide animation style and bottom gravity are supplied to BaseDialogFragment, which
     * builds the dialog from them.
     */
    override fun inflaterView(): Int = R.layout.fragment_dialog_device_menu
    override fun layoutAnimation(): Int = R.style.BottomDialogAnimation
    override fun layoutGravity(): Int = Gravity.BOTTOM

    override fun onClick(v: View) {
        when (v.id) {
            // A tap on the outer content area or on Cancel only closes the menu.
            R.id.rlMenuContent, com.syvolin.babycam.R.id.tvCancel -> dismissAllowingStateLoss()
            R.id.rlCloudContainer -> {
                // The cloud entry needs a device; without one the tap is ignored and the menu
                // stays open.
                val ii = info ?: return
                // In AP mode the cloud entry shows a toast and returns early, leaving the menu
                // open.
                if (ii.isApMode) {
                    if (requireActivity() != null && requireActivity() is BaseActivity) {
                        (requireActivity() as BaseActivity).helper.showToast(R.string.in_ap_mode)
                    }
                    return
                }
                // Cases are checked in order: 4G cameras get a fixed alert, shared devices depend
                // on view permission, and only the owner's own device looks at its cloud
                // subscription.
                if (info!!.isSupport4G) {
                    if (requireActivity() != null && requireActivity() is BaseActivity) {
                        (requireActivity() as BaseActivity).helper.showAlertDialog(R.string.camera_devicelist_4g_cloud, null)
                    }
                } else if (info!!.isOthers) {
                    if (!info!!.hasViewPermission()) {
                        if (requireActivity() != null && requireActivity() is BaseActivity) {
                            (requireActivity() as BaseActivity).helper.showAlertDialog(R.string.camera_devicelist_noauthority_cloud, null)
                        }
                    } else {
                        (activity as MainActivity).apply {
                            setCloudDeviceInfo(info)
                            toCloud()
                        }
                    }
                } else {
                    val cloudVideoInfo = CloudManager.getInstance().getDeviceCloudInfo(info!!.UID)
                    // The cloud screen opens only when the service is both in service and bound to
                    // this camera; any other state, including no cloud info at all, goes to the
                    // purchase path.
                    if (cloudVideoInfo?.isInService == true && cloudVideoInfo.hasBind()) {
                        (activity as MainActivity).let {
                            it.setCloudDeviceInfo(info)
                            it.toCloud()
                        }
                    } else {
                        StatisticHelper.reportEvent(context, YiEvent.cloudChannel_deviceCard.getValue(), HashMap())
                        // With no cloud service info loaded the purchase page opens for this uid;
                        // otherwise the manage route gets that info as the "chooseOrder" extra.
                        if (CloudManager.getInstance().cloudServiceInfo == null) {
                            CloudManager.getInstance().openCloudPurchase(null, uid)
                        } else {
                            ARouter.getInstance().build(RoutePaths.manage).withSerializable("chooseOrder", CloudManager.getInstance().cloudServiceInfo).navigation(context)
                        }
                    }
                }
                // Reached after every non-AP branch above, so the menu closes whether a screen
                // opened or only an alert was shown.
                dismissAllowingStateLoss()
            }

            R.id.rlFaceContainer -> {
                // Looks up the service for this camera; with an active service the menu goes to
                // the manage route and closes, otherwise a confirmation dialog is shown over the
                // menu.
                val serviceInfo1 = CloudManager.getInstance().getServiceInfo(info!!.UID)
                if (serviceInfo1?.isInService == true) {
                    ARouter.getInstance().build(RoutePaths.manage).navigation(activity)
                    dismissAllowingStateLoss()
                    StatisticHelper.reportYiEvent(activity, YiEvent.Yiiot_Homepage_FaceDetection_Bind_Click)
                } else {
                    // The dialog is shown with childFragmentManager, so it belongs to this menu;
                    // it cannot be cancelled by tapping outside.
                    SimpleDialogFragment.newInstance()
                        .setTitle(getString(R.string.cameraSetting_hint1))
                        .setMessage(getString(R.string.cameraSetting_alert_Facedetection_hint3))
                        .setLeftButtonText(getString(R.string.system_cancel))
                        .setRightButtonTextColor(R.color.color_474A4E)
                        .setRightButtonText(getString(R.string.cameraSetting_alert_Facedetection_hint4))
                        .setRightButtonTextColor(R.color.color_FE9A5C)
                        .cancelable(false)
                        .setDialogClickListener(object : DialogButtonListener {
                            override fun onLeftClick(fragment: SimpleDialogFragment) {}
                            // The right button turns face detection off for this camera and then
                            // closes the menu; the left button does nothing, so the menu stays
                            // open.
                            override fun onRightClick(fragment: SimpleDialogFragment) {
                                CloudManager.getInstance().setFaceDetectionEnabled(info!!.UID, false)
                                dismissAllowingStateLoss()
                                StatisticHelper.reportYiEvent(activity, YiEvent.Yiiot_Homepage_FaceDetection_No_Bind_Click)
                            }
                        })
                        .show(childFragmentManager)
                }
            }

            R.id.tvCameraMsg -> {
                // The click is reported only while attached to an activity, but the menu is closed
                // afterwards in either case unless the device is in AP mode.
                if (info == null) return
                if (activity != null) {
                    StatisticHelper.reportClickEvent(activity, StatisticHelper.ClickEvent.CAMERA_LIST_MESSAGE)
                    if (info!!.isApMode) {
                        if (requireActivity() != null && requireActivity() is BaseActivity) {
                            (requireActivity() is BaseActivity).let {
                                (requireActivity() as BaseActivity).helper.showToast(R.string.in_ap_mode)
                            }
                        }
                        return
                    }
                    // Posts MessageTabEvent, then stores the device DID under
                    // "ALERT_MESSAGE_DEVICE_DID" and switches MainActivity to the message tab, so
                    // the message list can read the DID from preferences.
                    RxBus.getInstance().post(MessageTabEvent())
                    (activity as MainActivity).apply {
                        PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", info!!.DID)
                        checkTab(R.id.rbMessageTab)
                        showAlertMessageRedPoint()
                    }
                }
                dismissAllowingStateLoss()
            }

            R.id.tvCameraSetting -> {
                if (info == null) return
                // On the China server the owner's own non-4G camera gets the interests page in
                // place of settings; this matches the label and icon chosen for this entry in
                // onViewCreated.
                if (RegionConfig.isChinaServer() && !info!!.isOthers && !info!!.isSupport4G) {
                    CloudManager.getInstance().openInterestsPage(info!!.uid)
                    AntsLog.e("===", "=uid=" + info!!.uid)
                    StatisticHelper.reportEvent(activity, "YiPage_right_click", HashMap())
                } else {
                    StatisticHelper.reportClickEvent(activity, StatisticHelper.ClickEvent.CAMERA_LIST_SETTING)
                    if (info!!.isApMode) {
                        if (requireActivity() != null && requireActivity() is BaseActivity) {
                            (requireActivity() as BaseActivity).helper.showToast(R.string.in_ap_mode)
                        }
                        return
                    }
                    // The settings screen receives the uid; shared devices (shareType 1) open the
                    // shared-settings screen, and all others open the full settings screen with
                    // is_need_pin_code set.
                    Intent().apply {
                        putExtra("uid", info!!.UID)
                        if (info!!.shareType == 1) { // 分享的设备
                            setClass(activity!!, CameraSharedSettingActivity::class.java)
                        } else {
                            putExtra("is_need_pin_code", true)
                            setClass(activity!!, CameraSettingActivity::class.java)
                        }
                    }.also {
                        startActivity(it)
                    }
                }
                dismissAllowingStateLoss()
            }

            // The share entry is visible only for the user's own device, as set in onViewCreated.
            R.id.tvCameraShare -> {
                if (info == null) return
                val shareIntent = Intent(activity, DeviceShareActivity::class.java)
                shareIntent.apply {
                    putExtra("uid", info!!.UID)
                }
                startActivity(shareIntent)
                StatisticHelper.reportClickEvent(activity, StatisticHelper.ClickEvent.CAMERA_LIST_SHARE)
                // An extra share statistic is sent only when the camera has not been shared yet,
                // that is when shareCount is 0.
                if (info!!.shareCount == 0) {
                    StatisticHelper.reportShareClick(activity, StatisticHelper.ShareClickEvent.SHARE)
                }
                dismissAllowingStateLoss()
            }

            // Picks a top-up target for a 4G camera; both the fetched and the cached paths use the
            // same order: system card with a pay URL, then an ICCID query page, then the in-app
            // traffic screen.
            R.id.tvCharge -> {
                var intent: Intent
                // Without cached SIM data a request is made first, with a loading indicator on the
                // host activity while it runs.
                if (this.simInfo == null) {
                    if (requireActivity() != null && requireActivity() is BaseActivity) {
                        (requireActivity() as BaseActivity).showLoading()
                    }
                    // The reply may come after the dialog closed: it clears the loading of the
                    // screen that showed it.
                    val host = activity as? BaseActivity
                    // reportUsage takes the user's account and the camera UID; its result comes
                    // back through one of the two onResult overloads below.
                    HttpClientFactory.getClient(false).reportUsage(
                        UserManager.getInstance().user.userAccount,
                        info!!.UID,
                        object : ResultCallback<SimInfo?>() {
                            override fun onResult(statusCode: Int, result: SimInfo?) {
                                // This runs when the request completes. The fragment may no
                                // longer be attached by then.
                                host?.dismissLoading()
                                AntsLog.E("get4GNewCardContent success $statusCode")
                                // The result is cached before the isAdded check, so a later click
                                // on this same instance can use the else branch without asking
                                // again.
                                simInfo = result
                                // Starting an activity needs the fragment attached, so a late
                                // reply only caches the data and stops here.
                                if (!isAdded) return
                                // A system card with a pay URL goes to payment: usePaymentPage
                                // picks the in-app page with iccid, uid and name appended as query
                                // parameters, otherwise the URL is handed to an ACTION_VIEW
                                // intent.
                                if (simInfo != null && simInfo!!.isSystemCard == 1 && !TextUtils.isEmpty(simInfo!!.payUrl)) {
                                    val intent: Intent = if (simInfo!!.usePaymentPage()) {
                                        Intent(context, ChinaPurchaseActivity::class.java).apply {
                                            putExtra("path", "${simInfo!!.payUrl}?iccid=${simInfo!!.iccid}&uid=${info!!.UID}&name=${info!!.nickName}")
                                        }
                                    } else {
                                        Intent(Intent.ACTION_VIEW, Uri.parse(simInfo!!.payUrl))
                                    }
                                    startActivity(intent)
                                    return
                                }
                                // With no payment URL but a known ICCID, the in-app page loads the
                                // traffic query URL with queryCode and iccidSource.
                                if (simInfo != null && !TextUtils.isEmpty(simInfo!!.iccid)) {
                                    Intent(requireActivity(), ChinaPurchaseActivity::class.java).apply {
                                        putExtra("path", AppUrls.trafficQueryUrl + "?queryCode=" + simInfo!!.iccid + "&iccidSource=" + simInfo!!.iccidSource)
                                    }.also { i1 ->
                                        startActivity(i1)
                                    }
                                    return
                                }
                                // Used when no SimInfo came back or it has no ICCID: the native 4G
                                // traffic screen for this uid.
                                Intent(requireActivity(), Camera4GTrafficNewActivity::class.java).apply {
                                    putExtra("uid", info!!.uid)
                                }.also { i1 ->
                                    startActivity(i1)
                                }
                            }

                            // The error overload only clears the loading indicator; no screen is
                            // opened.
                            override fun onResult(ret: Int, errorInfo: Bundle) {
                                host?.dismissLoading()
                            }
                        })
                } else {
                    // Same order as in the callback, applied to the cached SIM data with no
                    // network call.
                    if (simInfo!!.isSystemCard == 1 && !TextUtils.isEmpty(simInfo!!.payUrl)) {
                        intent = if (simInfo!!.usePaymentPage()) {
                            Intent(context, ChinaPurchaseActivity::class.java).apply {
                                putExtra("path", simInfo!!.payUrl + "?" + "iccid=" + simInfo!!.iccid + "&uid=" + info!!.UID + "&name=" + info!!.nickName)
                            }
                        } else {
                            Intent(Intent.ACTION_VIEW, Uri.parse(simInfo!!.payUrl))
                        }
                        startActivity(intent)
                        return
                    } else if (simInfo != null && !TextUtils.isEmpty(simInfo!!.iccid)) {
                        intent = Intent(requireActivity(), ChinaPurchaseActivity::class.java).apply {
                            putExtra("path", AppUrls.trafficQueryUrl + "?queryCode=" + simInfo!!.iccid + "&iccidSource=" + simInfo!!.iccidSource)
                        }
                        startActivity(intent)
                        return
                    } else {
                        // Reached when the cached SIM data has neither a usable pay URL nor an
                        // ICCID.
                        Intent(requireActivity(), Camera4GTrafficNewActivity::class.java).apply {
                            putExtra("uid", info!!.uid)
                        }.also { i1 ->
                            startActivity(i1)
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Reads the arguments once per creation; the device lookup happens here, so onViewCreated and
     * onClick both see the same info.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = arguments?.getString("uid")
        // SimInfo is optional and stored under its class's simple name as the key; when it is
        // absent the top-up click fetches it.
        if (arguments?.getSerializable(SimInfo::class.java.simpleName) != null) {
            simInfo = arguments?.getSerializable(SimInfo::class.java.simpleName) as SimInfo
        }
        info = DevicesManager.getInstance().getDeviceByUid(uid)
    }

    /**
     * Cloud hint, face, 4G, settings and message entries are configured in that order before the
     * listeners are attached; a view hidden here still has its listener set.
     */
    @SuppressLint("StringFormatMatches")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCameraMsg = view.findViewById(R.id.tvCameraMsg)
        var serviceInfo: DeviceCloudInfo? = null
        if (info != null) {
            serviceInfo = CloudManager.getInstance().getDeviceCloudInfo(info!!.UID)
        }
        // A missing or unbound cloud service gets the plain cloud icon; only on the China server,
        // for a device that is not shared, may an advertising title fill the hint.
        if (serviceInfo == null || !serviceInfo.hasBind()) {
            view.findViewById<TextView>(R.id.tvCameraCloud).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_cloud_black, 0, 0)
            if (RegionConfig.isChinaServer()) {
                if (info != null && !info!!.isOthers) {
                    val adTitle = LiveAdTitleUtil.getInstance().adTitle
                    // When there is no ad title object at all, the hint is left as the layout
                    // defines it.
                    if (adTitle != null) {
                        val adTitle1 = adTitle.home
                        if (!TextUtils.isEmpty(adTitle1)) {
                            view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tvCameraCloudMsg2).text = adTitle1
                        } else {
                            view.findViewById<TextView>(R.id.tvCameraCloudMsg2).text = ""
                            view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.INVISIBLE
                        }
                    }
                } else {
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).text = ""
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.INVISIBLE
                }
            } else {
                view.findViewById<TextView>(R.id.tvCameraCloudMsg2).text = ""
                view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.INVISIBLE
            }
        } else {
            // A bound service uses the red-dot icon while active, and the plain icon once it has
            // lapsed.
            if (serviceInfo.isInService) {
                view.findViewById<TextView>(R.id.tvCameraCloud).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_cloud_red_dot2, 0, 0)
                // For an active service, the expiring tip is shown only while willExpireDays is
                // positive.
                if (serviceInfo.willExpireDays > 0) {
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).text = getString(R.string.cloud_service_expiring_tips, serviceInfo.willExpireDays)
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).text = ""
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.INVISIBLE
                }
            } else {
                view.findViewById<TextView>(R.id.tvCameraCloud).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_cloud_black, 0, 0)
                val endTime = serviceInfo.endTime
                val currentTime = System.currentTimeMillis()
                // Whole days between end time and now, rounded down; for example a service that
                // ended 3.5 days ago gives 3 and shows the expired hint, while 7.2 days ago gives
                // 7 and hides it.
                val diffTime = ((abs((endTime - currentTime))) / (24 * 3600 * 1000)).toInt()
                // Show the expired hint during the first week after the service ended
                if (diffTime in 0..6 && endTime < currentTime) {
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).setText(R.string.cloud_couponExpired)
                } else {
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).text = ""
                    view.findViewById<TextView>(R.id.tvCameraCloudMsg2).visibility = View.INVISIBLE
                }
            }
        }
        // The face detection entry is always hidden here, although its click branch is still
        // wired.
        view.findViewById<View>(R.id.rlFaceContainer).visibility = View.GONE
        // 4G camera traffic
        view.findViewById<TextView>(R.id.tvCharge).visibility = View.GONE
        // 4G cameras show the top-up entry instead of the cloud entry.
        if (info != null && info!!.isSupport4G) { // 4G cameras
            view.findViewById<TextView>(R.id.tvCharge).visibility = View.VISIBLE
            view.findViewById<View>(R.id.rlCloudContainer).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tvCharge).visibility = View.GONE
            // For other cameras the cloud entry is shown only while RuntimeFlags.firstLaunchFlag
            // is set.
            if (RuntimeFlags.firstLaunchFlag) {
                view.findViewById<View>(R.id.rlCloudContainer).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.rlCloudContainer).visibility = View.GONE
            }
        }

        // Settings
        if (RegionConfig.isChinaServer()) {
            // Shared devices, 4G cameras and a missing device keep the normal Settings label; the
            // owner's other cameras show the interests label, with a red dot when
            // interestsGetState is 1.
            if (info == null || info!!.isOthers || info!!.isSupport4G) {
                view.findViewById<TextView>(R.id.tvCameraSetting).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_setting_black, 0, 0)
                view.findViewById<TextView>(R.id.tvCameraSetting).text = this.getText(R.string.system_settings)
            } else {
                view.findViewById<TextView>(R.id.tvCameraSetting).setCompoundDrawablesWithIntrinsicBounds(0, if (info!!.interestsGetState == 1) R.drawable.icon_legal_right_red_dot2 else R.drawable.icon_legal_right_black, 0, 0)
                view.findViewById<TextView>(R.id.tvCameraSetting).setText(R.string.camera_list_note1)
            }
        } else {
            view.findViewById<TextView>(R.id.tvCameraSetting).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_setting_black, 0, 0)
            view.findViewById<TextView>(R.id.tvCameraSetting).text = this.getText(R.string.system_settings)
        }
        // A null uid is checked as the empty string, so the red dot depends only on what AlertRepo
        // returns for that key.
        if (AlertRepo.hasNewAlert(uid.orEmpty())) {
            tvCameraMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_msg_black_point, 0, 0)
        } else {
            tvCameraMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_msg_black, 0, 0)
        }
        // Every entry, including the cancel button and the outer content area, goes to onClick.
        view.findViewById<View>(R.id.rlFaceContainer).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvCharge).setOnClickListener(this)
        view.findViewById<View>(R.id.rlCloudContainer).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvCameraSetting).setOnClickListener(this)
        tvCameraMsg.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvCameraShare).setOnClickListener(this)
        // Sharing is offered only when the device is known and isMyDevice is true.
        view.findViewById<TextView>(R.id.tvCameraShare).visibility = if (info != null && info!!.isMyDevice) View.VISIBLE else View.GONE
        view.findViewById<View>(com.syvolin.babycam.R.id.tvCancel).setOnClickListener(this)
        view.findViewById<View>(R.id.rlMenuContent).setOnClickListener(this)
        // Back closes the menu on key release and consumes the event; any other key is passed on.
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
                return@OnKeyListener true
            }
            false
        })
    }

    /**
     * Runs pending transactions right after committing, so the dialog is added before show
     * returns.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val ret = super.show(transaction, tag)
        fragmentManager?.executePendingTransactions()
        return ret
    }

    /**
     * Shows the menu under the class's fixed tag.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * Goes through the transaction overload above, so showing by manager also executes
     * immediately.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        show(ft, tag)
    }

    companion object {
        /**
         * Tag under which the menu is added to the FragmentManager.
         */
        private const val TAG = "DeviceMenuDialogFragment"
    }
}
