/*
 * Shows one camera's alert messages from the last seven days as a date-grouped list with pinned
 * date headers, and routes a tap on an alert to playback, download, purchase or settings screens.
 * initMessage fetches the alerts through the camera interface, fillAlertSection groups them into
 * AlertSection objects, and ListViewAdapter and ViewHolder read alertSectionList directly to draw
 * headers and rows. A cloud-status view is added above the list as a header while the alarm cache
 * for the device has entries, and its fold state lives in a PlayerViewModel shared with the parent
 * fragment. mClickTime throttles navigation to one action per 800 ms, and playAlertInfo remembers
 * the opened alert so onResume can drop it when the isDeleteAlertVideo preference is set.
 */
package com.syvolin.yiplayer.ui

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.bus.event.AlertRefreshEvent
import com.bumptech.glide.request.RequestOptions
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.common.AppLog
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.util.DateUtil2
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.base.view.RoundImageView2
import com.syvolin.cloud.model.DeviceStatus
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.PlayerStatus
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.ad.CloudAlarmCache
import com.syvolin.yiplayer.ad.ImageDownloader
import com.syvolin.yiplayer.ad.ImageLoader2
import com.syvolin.yiplayer.ad.VipStatus
import com.dorvania.yicamera.adapter.SectionedBaseAdapter
import com.syvolin.yiplayer.VideoDownTask
import com.syvolin.yiplayer.view.CloudAlarmStatusView
import com.dorvania.yicamera.view.PinnedHeaderListView
import com.syvolin.yiplayer.viewmodel.PlayerViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import javax.inject.Inject
import kotlin.math.abs

/**
 * Registers itself as the HeaderClickListener of its PinnedHeaderListView, so taps on a pinned
 * date header arrive in onHeaderClick(View, Float, Int).
 */
class PlayerMessageFragment : BaseFragment(), PinnedHeaderListView.HeaderClickListener {

    /**
     * Reset to a single -1 entry each time the view is created.
     */
    private val categories = ArrayList<Int>()

    /**
     * The adapter's data: one entry per displayed date, in the order fillAlertSection produced. A
     * list position counts one header row per section plus that section's items.
     */
    private var alertSectionList: MutableList<AlertSection> = mutableListOf()

    /**
     * Flat copy of the last fetch result, used to decide whether the empty view shows.
     */
    private var alertInfoList: MutableList<PlayerStatus> = mutableListOf()
    var adapter: ListViewAdapter? = null
    var listView: PinnedHeaderListView? = null
        private set

    /**
     * Shown when a fetch returns no alerts, or when onResume removes the last section.
     */
    private var emptyView: View? = null

    /**
     * Filled by the component injection in onCreateView; every use before that point would find
     * null.
     */
    @JvmField
    @Inject
    var deviceDataSource: IDeviceDataSource? = null

    @JvmField
    @Inject
    var userDataSource: IUserDataSource? = null

    /**
     * Device uid taken from the "uid" argument or from saved state; initMessage returns without
     * fetching while it is null.
     */
    private var uid: String? = null
    var deviceInfo: DeviceInfo2? = null
    var latestAlertInfo: PlayerStatus? = null

    @Inject
    lateinit var yiStatistic: IYiStatistic

    /**
     * Alert last sent to the video screen. onResume removes it from the list when the delete
     * preference is set, then clears it.
     */
    private var playAlertInfo: PlayerStatus? = null

    /**
     * Time in ms of the last accepted navigation. startPlayVideo and onMessageClick ignore taps
     * within 800 ms of it, and onResume resets it to 0.
     */
    var mClickTime: Long = 0

    /**
     * Scoped to parentFragment in onCreate, so the fold state it holds is shared with the parent.
     */
    private lateinit var playerViewModel: PlayerViewModel

    /**
     *填充报警消息
     */
    private fun fillAlertSection(alertInfoArr: List<PlayerStatus>): MutableList<AlertSection> {
        // Groups alerts by their formatted start date. A new section starts whenever the date
        // string is non-empty and differs from the previous one; an alert with an empty date joins
        // the current section. Input order is kept, so dates D1, D1, D2 give [D1: 2], [D2: 1],
        // while D1, D2, D1 give three sections. The open section is added to the result only when
        // indexOf finds the current alert at the last index.
        var res: MutableList<AlertSection> = mutableListOf()

        var sectionDate = ""
        var alertSection: AlertSection? = null
        for (alertInto in alertInfoArr) {
            val sectionTime = DateUtil2.formatDateDashOrSlash(alertInto.startTimestamp)

            if (!TextUtils.isEmpty(sectionTime) && sectionTime != sectionDate) {
                if (alertSection != null) {
                    res.add(alertSection)
                }
                alertSection = AlertSection().apply {
                    this.time = sectionTime
                }
                sectionDate = sectionTime
            }
            alertSection!!.list.add(alertInto)
            if (alertInfoArr.indexOf(alertInto) == (alertInfoArr.size - 1)) {
                res.add(alertSection)
            }
        }

        return res
    }

    // 计算某一时间点对应的列表位置（含分组标题），找不到时返回 -1
    private fun getSelectItemIndex(timestamp: Long): Int {
        // Returns the flat list position, headers included, of the alert nearest to timestamp. The
        // section is matched by comparing date strings case-insensitively. Inside that section,
        // items are scanned until the distance to timestamp stops shrinking, which finds the
        // nearest item when the section is ordered by time. Returns -1 for an empty list or when
        // no section has that date.
        var count = -1
        val sectionDate = DateUtil2.formatDateDashOrSlash(timestamp)
        if (alertSectionList.isNotEmpty()) {
            var sectionIndex = -1
            var alertSection: AlertSection? = null
            for (section in alertSectionList) {
                sectionIndex++
                if (section.time.equals(sectionDate, ignoreCase = true)) {
                    alertSection = section
                    break
                }
            }

            var itemIndex = -1

            if (alertSection != null) {
                var tempValue: Long = -1
                for (alertInfo: PlayerStatus in alertSection.list) {
                    // The first item only seeds tempValue. After that, the first item whose
                    // distance is not smaller ends the scan, so itemIndex stays on the closest
                    // item before it.
                    if (tempValue != -1L && abs(alertInfo.startTimestamp - timestamp) >= tempValue) {
                        break
                    }
                    tempValue = abs(alertInfo.startTimestamp - timestamp)
                    itemIndex++
                }
            }

            if (sectionIndex >= 0 && itemIndex >= 0) {
                // Example: sections of 3 and 4 items, with the match in section 1 at item 2. count
                // goes -1 → 3 (header plus 3 items) → 6, which is the row of that item below the
                // second header.
                for (index in 0..sectionIndex) {
                    count += 1 + if (index == sectionIndex) itemIndex else alertSectionList[index].list.size
                }
            }
        }

        return count
    }

    /**
     * Runs in onCreateView before initMessage, so fetched results have a list, adapter and empty
     * view to land in.
     */
    private fun initView(view: View) {
        listView = view.findViewById<View>(R.id.pinnedListView) as PinnedHeaderListView
        adapter = ListViewAdapter(activity)
        listView!!.adapter = adapter

        listView!!.setHeaderClickListener(this)
        // Item clicks go through the sectioned listener, which supplies a section and position
        // instead of a flat index.
        listView!!.setOnItemClickListener(onItemClickListener)
        emptyView = view.findViewById(R.id.alertNoMessageText)

    }

    /**
     * Both subscriptions deliver on the main thread and are disposed through scopeProvider. A
     * refresh event refetches the alerts, and a DeviceStatus event recomputes the cloud header.
     */
    private fun registerRxBus() {
        RxBus.getDefault()
            .toObservable(AlertRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                initMessage()
            }

        RxBus.getDefault()
            .toObservable(DeviceStatus::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { _ ->
                setCloudServiceStatus()
            }
    }

    /**
     * True while cloudAdView is attached as a list header; it keeps the header from being added
     * twice.
     */
    private var isShowAded = false
    /**
     * Created lazily on first need and then kept for the life of the fragment.
     */
    private var cloudAdView: CloudAlarmStatusView? = null

    /**
     * Adds, updates or removes the cloud-status header. Only devices owned by the user and lacking
     * the simcardSupport feature qualify; for any other device the header is left as it is. An
     * empty alarm cache for uid removes the header and resets isShowAded. Otherwise the view is
     * created once, gets its fold state from the view model, and is added only while isShowAded is
     * false. The adapter is notified in every case.
     */
    fun setCloudServiceStatus() {
        if (isAdded && deviceInfo != null && deviceInfo!!.isMyDevice && !deviceInfo!!.isSupportFeature(DeviceFeature.simcardSupport)) {
            val cache = CloudAlarmCache.getInstance().getAlarms(uid)
            if (cache.isNullOrEmpty()) {
                isShowAded = false
                cloudAdView?.let {
                    listView?.removeHeaderView(it)
                }
            } else {
                if (cloudAdView == null) {
                    cloudAdView = CloudAlarmStatusView(activity!!)
                }
                cloudAdView?.setFold(playerViewModel.cloudAdFoldData.value ?: false)
                if (!isShowAded) {
                    isShowAded = true
                    listView?.addHeaderView(cloudAdView)
                }

                // The listener is replaced on each call. Toggling fold writes the view model,
                // which onHiddenChanged and later calls read back.
                cloudAdView?.listener = object : CloudAlarmStatusView.OnCloudServiceListener {
                    override fun toService(data: Int, tips: String) {
                        toCloudService(data, tips)
                    }

                    override fun fold(isFold: Boolean) {
                        playerViewModel.cloudAdFoldData.value = isFold
                    }
                }
                cloudAdView?.setCloudAlarmStatus(0, uid ?: "", cache)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 进入云服务界面
     */
    fun toCloudService(data: Int, tips: String) {
        // Maps the code from the status view to an entry point. Codes 1, 2, 3 and 5 each use their
        // own entry. Code 4 opens the cloud page when uid is known and otherwise falls back to the
        // code 2 purchase, and any other code also behaves like 2.
        when (data) {
            1 -> CloudManager.getInstance().openCloudPurchase("C39", uid)
            2-> CloudManager.getInstance().openCloudPurchase("C27", uid)
            3 -> {
                ChinaPurchaseDialogFragment.getInstance("C31",uid,tips).show(activity)
            }
            4 -> {
                if (TextUtils.isEmpty(uid)) {
                    CloudManager.getInstance().openCloudPurchase("C27", uid)
                } else {
                    CloudManager.getInstance().openCloud(uid!!)
                }
            }
            5 -> CloudManager.getInstance().openService("C26", uid)
            else -> CloudManager.getInstance()
                .openCloudPurchase("C27", uid)
        }
    }

    /**
     * Taps are ignored while a known device is offline; with no deviceInfo they go through.
     */
    private val onItemClickListener = object : PinnedHeaderListView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>?,
            view: View,
            section: Int,
            position: Int,
            id: Long
        ) {
            if (deviceInfo != null && !deviceInfo!!.isOnline) {
                return
            }
            // getItem returns null for an out-of-range section or position, so such taps do
            // nothing.
            val itemData = adapter?.getItem(section, position)
            if (itemData != null && itemData is PlayerStatus) {
                // A network is required unless videoQuality is 3, which playAlertVideo treats as a
                // file already on the device.
                if (helper.isNetworkAvailable() || itemData.videoQuality == 3) {
                    // Branch order matters. maxCount 1 is checked first, then unsupported items
                    // whose batteryLevel is not 13, then supported items. The last branch is
                    // reached only by an unsupported item with batteryLevel 13.
                    if (itemData.maxCount == 1) {
                        // Without extraInfo a confirm dialog handled by
                        // CameraSettingDialogListener is shown instead of navigating.
                        if (TextUtils.isEmpty(itemData.extraInfo)) {
                            helper.showConfirmDialog(
                                R.string.alert_list_detial_picvideooff_2,
                                R.string.cancel,
                                R.string.system_goSet,
                                CameraSettingDialogListener(this@PlayerMessageFragment)
                            )
                        } else {
                            // Stored so onResume can remove this alert; this route does not check
                            // or update mClickTime.
                            playAlertInfo = itemData
                            itemData.getTitle(activity)
                            ARouter.getInstance()
                                .build("/message/alert/video2")
                                .withString("uid", uid)
                                .withParcelable("alertInfo", itemData as Parcelable)
                                .navigation()
                        }
                    } else if (!itemData.isSupported && itemData.batteryLevel != 13) {
                        itemData.setSpeed(1)
                        onMessageClick(itemData)
                    } else if (itemData.isSupported) {
                        itemData.setSpeed(1)
                        playAlertVideo(itemData)
                    } else if (itemData.batteryLevel == 13)
                    {
                        itemData.setSpeed(1)
                        startPlayVideo("", itemData)
                    }
                    // Every handled tap passes the item back through updateAlert and redraws the
                    // list, whichever branch ran.
                    PlayerModuleManager.getCameraInterface().updateAlert(itemData)
                    adapter!!.notifyDataSetChanged()
                } else {
                    helper.showMessage(R.string.camera_not_network)
                }
            }
        }

        /**
         * 点击报警消息：有云服务时跳转回放，否则查看设备 SD 卡历史
         */
        private fun onMessageClick(vo: PlayerStatus) {

            // The gates are checked in order: network, device known, device online, then the 800
            // ms throttle, and only the throttle updates mClickTime. With a bound, in-service
            // cloud plan, the parent PlayerFragment seeks playback to the alert's start. Without
            // one, devices lacking sdcardSupport show a purchase hint. The rest go to
            // seekCameraHistory when isVideoAlertFlag is set, or to the no-picture dialog
            // otherwise.
            AntsLog.d(TAG, " messageClick")
            if (!helper.isNetworkAvailable()) {
                helper.showToast(R.string.no_wifi_network)
            } else if (deviceInfo == null) {
                helper.showToast(R.string.device_not_exist)
            } else if (!deviceInfo!!.isOnline) {
                AntsLog.d(TAG, "device is offline")
                helper.showMessage(R.string.camera_not_connection)
            } else if (System.currentTimeMillis() - mClickTime >= 800L) {
                mClickTime = System.currentTimeMillis()
                val cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo!!.uid)
                if (cloudInfo != null && cloudInfo.isInService && cloudInfo.hasBind()) { //普通云
                    // With any parent other than a PlayerFragment, the tap ends here after
                    // mClickTime was already updated.
                    if (parentFragment != null && parentFragment is PlayerFragment) {
                        (parentFragment as PlayerFragment).toPlayback(vo.startTimestamp)
                    }
                } else if (!deviceInfo!!.isSupportFeature(DeviceFeature.sdcardSupport)) { // 未购买云，不支持sd卡
                    helper.showToast(R.string.camera_alert_video_play_purchase_cloud)
                } else {
                    if (deviceInfo!!.isVideoAlertFlag) {
                        seekCameraHistory(vo.startTimestamp)
                    } else {
                        showVideoImageCloseDialog()
                    }
                }
            }
        }

        //播放报警视频
        private fun playAlertVideo(itemData: PlayerStatus) {
            // Uses the download route when the device keyed by itemData.timezone has an in-service
            // cloud plan, or when VipStatus reports isVipRestricted; otherwise it calls
            // startPlayVideo with an empty path. Within the download route, isConnected starts a
            // download. Otherwise, videoQuality 2 only shows a loading toast, and 3 plays the file
            // at the getStatusText path.
            var isCloud = CloudManager.getInstance()
                .getDeviceCloudInfo(itemData.timezone)?.isInService ?: false

            if (isCloud || VipStatus.getInstance().isVipRestricted) {
                // The same callback is handed to both download routes below.
                val cb: VideoDownloadCallback = VideoDownloadCallback(this@PlayerMessageFragment)
                latestAlertInfo = itemData
                val path = itemData.getStatusText(activity)
                if (itemData.isConnected) {
                    if (!helper.isNetworkAvailable()) {
                        helper.showToast(R.string.no_wifi_network)
                    } else {
                        // The loading indicator appears before either download starts. The
                        // mobile-network toast is only a warning and does not stop the download.
                        mActivity.showLoading()
                        if (helper.isMobileNetwork()) {
                            helper.showToast(R.string.video_not_wifi)
                        }
                        // Recording items whose videoQuality is not 1 are marked with
                        // setVolumeLevel(1) and go through the camera interface's downloadAlert.
                        // All others are marked with setVolumeLevel(2) and fetched from ipAddress
                        // to the local path by VideoDownTask.
                        if (itemData.isRecording && itemData.videoQuality != 1) {
                            helper.showToast(R.string.start_download_video)
                            itemData.setVolumeLevel(1)
                            PlayerModuleManager.getCameraInterface()
                                .downloadAlert(helper.getConfig("USER_NAME"), itemData, VideoClickCallback(itemData,
                                    this@PlayerMessageFragment, cb))
                        } else {
                            itemData.setVolumeLevel(2)
                            helper.showToast(R.string.start_download_video)
                            var local = itemData.getStatusText(activity)
                            VideoDownTask(itemData, mActivity, cb).execute(
                                itemData.ipAddress,
                                local
                            )
                        }
                    }
                } else if (itemData.videoQuality == 2) {
                    helper.showToast(R.string.loading_video)
                } else if (itemData.videoQuality == 3) {
                    // When the local file is missing, the item is reset with setVolumeLevel(0),
                    // stored through updateAlert and passed through playAlertVideo again.
                    if (File(path).exists()) {
                        startPlayVideo(path, itemData)
                    } else {
                        itemData.setVolumeLevel(0)
                        PlayerModuleManager.getCameraInterface().updateAlert(itemData)
                        playAlertVideo(itemData)
                    }
                }
            } else {
                startPlayVideo("", itemData)
            }
        }

        // Header taps reported through the item listener are forwarded to the fragment's own
        // onHeaderClick with the same view, x and section.
        override fun onHeaderClick(
            parent: AdapterView<*>?,
            view: View,
            section: Int,
            id: Long,
            x: Float
        ) {
            onHeaderClick(view, x, section)
        }
    }

    fun seekCameraHistory(startTimestamp: Long) {
    }

    /**
     * Scrolls so that the header of the given section becomes the first visible row. With sections
     * of 3 and 4 items, section 2 gives selection (1 + 3) + (1 + 4) = 9. Negative sections are
     * ignored.
     */
    private fun setSelectionFromSection(section: Int) {
        AntsLog.d("onHeaderClick", "setSelectionFromSection section : $section")
        var selection = 0
        if (section >= 0 && section <= alertSectionList.size) {
            for (i in 0 until section) {
                selection += 1 + alertSectionList[i].list.size
            }
            listView!!.setSelection(selection)
            listView!!.invalidate()
        }
    }

    /**
     * The positive button opens camera settings for the current device with is_need_pin_code set
     * to false; the negative button only closes the dialog.
     */
    private fun showVideoImageCloseDialog() {
        helper.showConfirmDialog(
            R.string.alert_hint_noPicVideo,
            R.string.cancel,
            R.string.system_goSet,
            object : DialogButtonListener {
                override fun onNegativeClick(simpleDialogFragment: SimpleDialogFragment) {
                }

                override fun onPositiveClick(simpleDialogFragment: SimpleDialogFragment) {
                    ARouter.getInstance().build("/system/camera_setting")
                        .withString("uid", deviceInfo!!.uid)
                        .withBoolean("is_need_pin_code", false)
                        .navigation()
                }
            })
    }

    /**
     * Opens the alert video screen with url passed as "path", which is empty when no local file is
     * involved. Does nothing when another navigation was accepted within the last 800 ms. Sets
     * playAlertInfo so onResume can take the alert out of the list afterwards.
     */
    fun startPlayVideo(url: String, itemData: PlayerStatus) {
        if (System.currentTimeMillis() - mClickTime < 800L) {
            return
        }
        mClickTime = System.currentTimeMillis()
        playAlertInfo = itemData
        ARouter.getInstance()
            .build("/message/alert/video2")
            .withString("path", url)
            .withString("uid", uid)
            .withParcelable("alertInfo", itemData as Parcelable)
            .navigation()
    }

    /**
     * Fetches the last seven days of alerts: 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which fits
     * in an Int before being subtracted from the Long end time. Shared devices without view
     * permission, and a null uid, return before any request is made. The callback rebuilds both
     * lists, then switches to the UI thread to refresh the cloud header and the empty view.
     */
    fun initMessage() {
        var userName = userDataSource!!.getUserInfo().geAccount()
        var endTime = System.currentTimeMillis()
        var startTime = endTime - (1000 * 60 * 60 * 24 * 7)
        if (deviceInfo != null) {
            if (!deviceInfo!!.isMyDevice && !deviceInfo!!.hasViewPermission()) {
                AppLog.logger.debug(TAG, "has no permission, return")
                return
            }
        }
        PlayerModuleManager.getCameraInterface()
            .fetchAlerts(userName, uid ?: return, startTime, endTime, object : ResultCallback<List<PlayerStatus>> {
                override fun onResult(alertInfoArr: List<PlayerStatus>?) {
                    // Both lists are cleared even for a null result, so an empty or failed fetch
                    // empties the list on screen.
                    alertSectionList.clear()
                    alertInfoList.clear()
                    if (alertInfoArr != null && alertInfoArr.isNotEmpty()) {
                        alertInfoList.addAll(alertInfoArr)
                        //填充报警信息
                        if (alertInfoList.isNotEmpty()) {
                            alertSectionList.addAll(fillAlertSection(alertInfoList))
                        }
                    }
                    // setCloudServiceStatus also notifies the adapter, which is how the rebuilt
                    // sections reach the screen.
                    requireActivity().runOnUiThread {
                        //显示云服务广告栏位
                        setCloudServiceStatus()
                        //判断 空界面是否显示
                        emptyView?.apply {
                            this.visibility = when (alertInfoList.isNotEmpty()) {
                                true -> View.GONE
                                false -> View.VISIBLE
                            }
                        }
                    }
                }

                override fun onDone() {

                }

            })
    }

    /**
     * One date group. time is the date string from DateUtil2.formatDateDashOrSlash, and list holds
     * that date's alerts in fetch order.
     */
    private inner class AlertSection {
        var time: String? = null
        var list: MutableList<PlayerStatus> = mutableListOf()
    }

    /**
     * Reads alertSectionList live, so any change to that list needs notifyDataSetChanged before it
     * shows.
     */
    inner class ListViewAdapter(private val mContext: Context?) :
        SectionedBaseAdapter() {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(this.mContext)
        }

        override fun getCountForSection(section: Int): Int {
            return alertSectionList[section].list.size
        }

        override fun getSectionCount(): Int {
            return alertSectionList.size
        }

        /**
         * Bounds-checked, so an invalid section or position yields null instead of throwing; the
         * click listener relies on that.
         */
        override fun getItem(section: Int, position: Int): Any? {
            return if (section >= 0 && section < alertSectionList.size && position >= 0 && position < alertSectionList[section].list.size) {
                alertSectionList[section].list[position]
            } else null
        }

        /**
         * Every id is 0, so ids cannot tell items apart.
         */
        override fun getItemId(section: Int, position: Int): Long {
            return 0
        }

        override fun getItemView(
            section: Int,
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {

            val itemView: View
            val holder: ViewHolder
            // A row is inflated once and afterwards reuses the ViewHolder stored in its tag. Each
            // bind therefore has to set every visibility, because a recycled row keeps the
            // previous alert's state.
            if (convertView == null) {
                holder = ViewHolder()
                itemView = inflater.inflate(R.layout.alert_message_item_new, null)//新的报警列表样式

                holder.setImgAlert(itemView.findViewById(R.id.messageItemAlertImg))
                holder.setTxtCameraName(itemView.findViewById(R.id.messageNickname))
                holder.setImgAlertType(itemView.findViewById(R.id.messageTypeAlertImg))
                holder.setTxtAlertType(itemView.findViewById(R.id.messageItemSmg))
                holder.setTxtAlertTime(itemView.findViewById(R.id.messageItemTime))
                holder.setIvFaces(itemView.findViewById(R.id.ivFaces))
                holder.setIvFaceDefault(itemView.findViewById(R.id.ivFaceDefault))
                itemView.setTag(holder)
            } else {
                holder = convertView.tag as ViewHolder
                itemView = convertView
            }
            val infoVo = getItem(section, position) as PlayerStatus?
            if (infoVo != null) {
                holder.bindToAlert(infoVo)
            }

            return itemView
        }

        /**
         * Each header row shows its section date. The left arrow is disabled on the last section
         * and the right arrow on the first, matching the moves onHeaderClick allows.
         */
        override fun getSectionHeaderView(
            section: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var holder: LinearLayout
            if (convertView == null) {
                val inflater = parent.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                holder =
                    inflater.inflate(R.layout.layout_message_pinned_header_item, null) as LinearLayout

            } else {
                holder = convertView as LinearLayout
            }
            holder.findViewById<View>(R.id.left)
                .setEnabled(if (section == alertSectionList.size - 1) false else true)
            holder.findViewById<View>(R.id.right)
                .setEnabled(if (section == 0) false else true)
            if (section >= 0 && section < alertSectionList.size) {
                val textItem = holder.findViewById<View>(R.id.textItem) as TextView
                textItem.text = alertSectionList[section].time
            }
            return holder
        }
    }

    /**
     * Holds the views of one alert row and binds a PlayerStatus into them.
     */
    private inner class ViewHolder {
        private var txtAlertType: TextView? = null
        private var txtAlertTime: TextView? = null
        private var imgAlert: RoundImageView2? = null
        private var imgAlertType: ImageView? = null
        private var txtCameraName: TextView? = null
        private var ivFaces: ImageView? = null
        private var ivFaceDefault: ImageView? = null
        /**
         * Items that are supported, have maxCount 1 or have batteryLevel 13 show the image at the
         * getTitle path. When that path is empty or the file is missing, a placeholder is shown
         * and the image is loaded from the server. If such an item is isLocal, a face image is
         * shown as well and the type text and icon are hidden. All other items get the
         * placeholder, plus a default face icon when isLocal. Read alerts show the camera name in
         * one colour at alpha 0.5, unread ones in another at alpha 1.0.
         */
        fun bindToAlert(alert: PlayerStatus) {
            val timeStr: String
            timeStr = DateUtil2.formatHourMinute(alert.startTimestamp)
            setAlertTime(timeStr)
            // getSegments returns the type text resource at index 0 and the type icon resource at
            // index 1.
            val resArr = alert.getSegments(alert.batteryLevel)
            setAlertTypeText(resArr[0])
            setAlertTypeImage(resArr[1])

            // Reset first because rows are recycled, and only the isLocal branch for other items
            // shows it again.
            ivFaceDefault?.visibility = View.GONE
            AntsLog.d("bindToAlert","-- time = $timeStr")
            AntsLog.d("bindToAlert","-- isFaceAlert = ${alert.isLocal}")
            AntsLog.d("bindToAlert","-- alert.mCategory = ${alert.batteryLevel}")
            AntsLog.d("bindToAlert","-- video URl = ${alert.wifiInfo?.first}")
            AntsLog.d("bindToAlert","-- LocalPath = ${(alert.getTitle(this@PlayerMessageFragment.activity))}")
            AntsLog.d("bindToAlert","-- LocalPath = ${(alert.getSummary(this@PlayerMessageFragment.activity))}")
            AntsLog.d("bindToAlert","--  alert.itemPushType = ${alert.maxCount }")

            // The camera name comes from the device keyed by alert.timezone, or from the default
            // camera string when that device is unknown.
            val deviceinfo = deviceDataSource!!.getDeviceInfo(alert.timezone)
            var cameraName: String =
                if (deviceinfo != null) deviceinfo.nickName else txtCameraName?.context!!.getString(R.string.system_YiCamera)
            setCameraName(cameraName)
            if (alert.isSupported || alert.maxCount == 1 || alert.batteryLevel == 13) {
                val title = alert.getTitle(imgAlert!!.context)
                if (alert.isLocal) {
                    txtAlertType?.visibility = View.GONE
                    imgAlertType?.visibility = View.GONE
                    val desc = alert.getSummary(imgAlert!!.context)
                    if (TextUtils.isEmpty(title) || !File(title).exists()) {
                        ivFaces?.visibility = View.GONE
                        ImageLoader2.loadImageWithOptions(imgAlert!!.context, R.drawable.ic_message_pic,
                            imgAlert as ImageView, RequestOptions().dontAnimate().centerCrop(),null)
                        ImageLoader2.loadImageWithOptions(imgAlert!!.context,R.drawable.ic_message_pic,ivFaces,RequestOptions().dontAnimate().centerCrop().circleCrop(),null)
                        loadAlertImageFromServer(alert, imgAlert!!, ivFaces)
                    } else {
                        // For batteryLevel 24 the face image is the "_all.png" variant of the
                        // title file; otherwise it is loaded from the getSummary path.
                        if (alert.batteryLevel == 24) {
                            ImageLoader2.loadImageWithOptions(imgAlert!!.context,
                                title!!.replace(".png", "_all.png"),
                                ivFaces,RequestOptions(),null)
                        } else {
                            ImageLoader2.loadImageWithOptions(imgAlert!!.context,
                                desc,
                                ivFaces,
                                RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.ic_message_pic),null
                            )
                        }
                        ImageLoader2.loadImageWithOptions(imgAlert!!.context,
                            title,
                            imgAlert as ImageView,
                            RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.ic_message_pic),null
                        )
                        ivFaces?.visibility = View.VISIBLE
                    }
                } else {
                    ivFaces?.visibility = View.GONE
                    txtAlertType?.visibility = View.VISIBLE
                    imgAlertType?.visibility = View.VISIBLE
                    if (TextUtils.isEmpty(title) || !File(title).exists()) {
                        ImageLoader2.loadImageWithOptions(imgAlert!!.context, R.drawable.ic_message_pic,
                            imgAlert as ImageView, RequestOptions().dontAnimate().centerCrop(), null)
                        loadAlertImageFromServer(alert, imgAlert!!, null)
                    } else {
                        ImageLoader2.loadImageWithOptions(imgAlert!!.context,
                            title,
                            imgAlert as ImageView,
                            RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.ic_message_pic),null
                        )
                    }
                }
            } else {
                ImageLoader2.loadImageCenterCropped(imgAlert!!.context, R.drawable.ic_message_pic,
                    imgAlert as ImageView, R.drawable.ic_message_pic)

                if (alert.isLocal) {
                    ImageLoader2.loadImageCenterCropped(
                        imgAlert!!.context, R.drawable.icon_face_default, ivFaceDefault, R.drawable.ic_message_pic)
                    ivFaceDefault?.visibility = View.VISIBLE
                    ivFaces?.visibility = View.GONE
                    txtAlertType?.visibility = View.GONE
                    imgAlertType?.visibility = View.GONE
                } else {
                    ivFaces?.visibility = View.GONE
                    txtAlertType?.visibility = View.VISIBLE
                    imgAlertType?.visibility = View.VISIBLE
                }
            }
            if (alert.isRead) {
                txtCameraName?.setTextColor(resources.getColor(R.color.color_768299))
                txtCameraName?.alpha = 0.5f
            } else {
                txtCameraName?.setTextColor(resources.getColor(R.color.color_4286FE))
                txtCameraName?.alpha = 1.0f
            }
        }

        /**
         * Does nothing unless wifiInfo is present; its first value is used as a URL and its second
         * as an address. Recording alerts first load whatever the getTitle path holds, then call
         * downloadAlert with AlertImageCallback. Other alerts are loaded by an ImageDownloader for
         * the alert's deviceUid, passing the getTitle path, with AlertImageLoadCallback receiving
         * ivFaces.
         */
        private fun loadAlertImageFromServer(
            alertInfo: PlayerStatus,
            imgAlert: RoundImageView2,
            ivFaces: ImageView?
        ) {
            var wifiPair = alertInfo.wifiInfo
            if (wifiPair != null) {
                val url = wifiPair.first as String?
                val ip = wifiPair.second as String?
                val title = alertInfo.getTitle(imgAlert.context.applicationContext)
                if (alertInfo.isRecording) {
                    ImageLoader2.loadImageCenterCropped(
                        this@PlayerMessageFragment.activity!!.getApplicationContext(), title,
                        imgAlert as ImageView, R.drawable.ic_message_pic
                    )
                    PlayerModuleManager.getCameraInterface().downloadAlert(
                        helper.getConfig("USER_NAME"), alertInfo,
                        AlertImageCallback(this@PlayerMessageFragment, alertInfo, imgAlert, ivFaces))

                } else {
                    val imageDownloader = ImageDownloader(alertInfo.deviceUid)
                    imageDownloader.loadImage(this@PlayerMessageFragment.activity, url, ip, title
                        , imgAlert, alertInfo, AlertImageLoadCallback(ivFaces, this@PlayerMessageFragment, alertInfo, title))
                }
            }
        }

        fun setAlertTypeText(rid: Int) {
            txtAlertType?.setText(rid)
        }

        fun setAlertTypeImage(rid: Int) {
            imgAlertType?.setImageResource(rid)
        }

        fun setImgAlert(imgAlert: RoundImageView2?) {
            this.imgAlert = imgAlert
        }

        fun setImgAlertType(imgAlertType: ImageView?) {
            this.imgAlertType = imgAlertType
        }

        fun setIvFaces(ivTime: ImageView?) {
            this.ivFaces = ivTime
        }

        fun setIvFaceDefault(ivFaceDefault: ImageView?) {
            this.ivFaceDefault = ivFaceDefault
        }

        fun setTxtAlertType(txtAlertType: TextView?) {
            this.txtAlertType = txtAlertType
        }

        fun setTxtAlertTime(txtAlertTime: TextView?) {
            this.txtAlertTime = txtAlertTime
        }

        fun setTxtCameraName(txtTitle: TextView?) {
            this.txtCameraName = txtTitle
        }

        fun setAlertTime(name: String) {
            txtAlertTime?.setText(name)
        }

        fun setCameraName(name: String) {
            txtCameraName?.text = name
        }

        fun getImgAlert(): RoundImageView2? {
            return imgAlert
        }

        fun getImgAlertType(): ImageView? {
            return imgAlertType
        }

        fun getIvFaces(): ImageView? {
            return ivFaces
        }

        fun getIvFaceDefault(): ImageView? {
            return ivFaceDefault
        }

        fun getTxtAlertType(): TextView? {
            return txtAlertType
        }

        fun getTxtAlertTime(): TextView? {
            return txtAlertTime
        }

        fun getTxtCameraName(): TextView? {
            return txtCameraName
        }
    }

    /**
     * The view model comes from parentFragment, so this fragment has to be created as a child
     * fragment. Bus subscriptions are registered here once per fragment instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerViewModel = ViewModelProvider(parentFragment!!)[PlayerViewModel::class.java]

        registerRxBus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection comes first because deviceDataSource is read right after it. uid comes from
        // the argument set by newInstance, and the first fetch starts only after initView has
        // bound the list.
        PlayerModuleManager.getPlayerComponent().inject(this)
        uid = arguments?.getString("uid")
        if (!TextUtils.isEmpty(uid)) {
            deviceInfo = deviceDataSource!!.getDeviceInfo(uid!!)
        }
        val res = inflater.inflate(R.layout.fragment_player_message, null)
        categories.clear()
        categories.add(-1)
        initView(res)
        initMessage()
        needTransparent = false

        return res
    }

    /**
     * 响应用户对列表顶部时间轴的点击动作。
     */
    override fun onHeaderClick(headerView: View, x: Float, section: Int) {
        // Splits the header by x into a tap zone 40 dp wide just left of the date text and another
        // just right of it, with the text taken as centred on the screen's short side. Example: a
        // short side of 1080 px and a text width of 200 px put the edges at 440 and 640. A tap
        // between 440 minus 40 dp and 440 moves to section + 1, and a tap between 640 and 640 plus
        // 40 dp moves to section - 1, when that section exists.
        val textViewAlertDate = headerView.findViewById<View>(R.id.textItem)
        val shortSide = ScreenUtil2.helper.getShortSide(activity!!)
        //上一天的点击区域 所覆盖区域 割界线坐标---
        var splitXFalg = (shortSide - (textViewAlertDate?.width
            ?: 0)) / 2

        //下一天的点击区域 所覆盖区域 割界线坐标 +++
        var splitXOtherFalg = (shortSide + (textViewAlertDate?.width
            ?: 0)) / 2

        if (x < splitXFalg && (x > splitXFalg - ScreenUtil2.helper.dip2px(40f, activity!!))) {
            //向左上一天的 位置点区域范围 响应
            if (section >= 0 && alertSectionList.size > section + 1) {
                setSelectionFromSection(section + 1)
            }
        } else if (x > splitXOtherFalg && (x < splitXOtherFalg + ScreenUtil2.helper.dip2px(
                40f,
                activity!!
            ))
        ) {
            //下一天的点击区域
            if (section > 0 && alertSectionList.size > section) {
                setSelectionFromSection(section - 1)
            }
        }
    }

    /**
     * Reapplies the view-model fold state whenever the fragment is shown or hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        cloudAdView?.setFold(playerViewModel.cloudAdFoldData.value ?: false)
    }

    /**
     * Clearing mClickTime lets the first tap after returning through at once. When the
     * isDeleteAlertVideo preference is set and an alert was opened from here, that alert is
     * removed from the first section containing it and an emptied section is dropped. The flag is
     * then cleared so the removal happens once.
     */
    override fun onResume() {
        super.onResume()
        mClickTime = 0
        if (PreferenceHelper.getInstance().getBoolean("isDeleteAlertVideo", false) && playAlertInfo != null) {
            var iterator = alertSectionList.iterator()
            loop@ while (iterator.hasNext()) {
                val section = iterator.next()
                if (section.list.contains(playAlertInfo!!)) {
                    section.list.remove(playAlertInfo!!)
                    if (section.list.size == 0) {
                        alertSectionList.remove(section)
                    }
                    break@loop
                }
            }
            // The empty view is shown when no section remains.
            if (alertSectionList.size == 0) {
                emptyView!!.visibility = View.VISIBLE
            }
            adapter!!.notifyDataSetChanged()
            playAlertInfo = null
            PreferenceHelper.getInstance().putBoolean("isDeleteAlertVideo", false)
        }
    }


    /**
     * Saves the device uid under the same "uid" key as the argument; onViewStateRestored reads it
     * back and reloads deviceInfo.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("uid", deviceInfo?.uid)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            uid = it.getString("uid")
            if (!TextUtils.isEmpty(uid)) {
                deviceInfo = deviceDataSource!!.getDeviceInfo(uid!!)
            }
        }

    }

    companion object {

        private const val TAG = "PlayerMessageFragment"

        private const val CALENDAR_START_TIME = "000000"
        private const val CALENDAR_END_TIME = "235959"

        /**
         * Puts the device uid in the arguments under "uid", the key onCreateView reads.
         */
        fun newInstance(deviceUid: String?): PlayerMessageFragment {
            val bundle = Bundle()
            bundle.putString("uid", deviceUid)
            val fragment = PlayerMessageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * The empty click listener makes the mask consume taps so they do not reach the list below.
     * The mask is shown only when isShow is true and the fragment is attached.
     */
    fun showBottomMaskView(isShow: Boolean) {
        view!!.findViewById<View>(R.id.bottomMaskView)?.setOnClickListener { }
        if (isShow && isAdded) {
            view!!.findViewById<View>(R.id.bottomMaskView)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<View>(R.id.bottomMaskView)?.visibility = View.GONE
        }
    }

    /**
     * Scrolls to the alert nearest targetTimetamp, using the header-inclusive position from
     * getSelectItemIndex; a -1 result leaves the list where it is.
     */
    fun selectMessageByTime(targetTimetamp: Long) {
        val position = getSelectItemIndex(targetTimetamp)
        if (position >= 0) {
            listView!!.setSelection(position)
            listView!!.invalidate()
        }
    }
}
