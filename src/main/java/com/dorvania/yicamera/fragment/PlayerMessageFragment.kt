/*
 * Shows one camera's alert messages as a pinned-header list grouped by date inside a player
 * screen, loading one calendar day per request and adding further days as the user reaches the
 * bottom or taps a header arrow. initMessage builds the reversed day list and points dayPosition
 * at its last index. requestAlertInfos loads the day at dayPosition, merges it with the alerts
 * already shown, regroups everything through fillAlertSection and then decrements dayPosition.
 * ListViewAdapter and ViewHolder read alertSectionList directly, so each change to that list is
 * followed by notifyDataSetChanged. Row taps go by alert category either to a seek or cloud
 * playback in the hosting player activity, or to a clip download that ends in
 * MessageAlertVideoPlayActivity.
 */
package com.dorvania.yicamera.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvania.yicamera.AntsApplication
import com.dorvania.yicamera.R
import com.syvolin.base.ui.BaseActivity
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity
import com.dorvania.yicamera.adapter.SectionedBaseAdapter
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.AlertManager
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.facetag.FaceImage
import com.dorvania.yicamera.facetag.FaceTag
import com.dorvania.yicamera.facetag.FaceTagListener
import com.dorvania.yicamera.facetag.FaceTagManager
import com.dorvania.yicamera.facetag.FaceTagPayload
import com.dorvania.yicamera.mp4recorder.MP4Recorder
import com.dorvania.yicamera.task.AlertVideoDownload
import com.dorvania.yicamera.task.ImageDownloader
import com.dorvania.yicamera.util.AppDateUtil
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.util.GlideUtils
import com.dorvania.yicamera.view.PinnedHeaderListView
import com.bumptech.glide.request.RequestOptions
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.view.RoundImageView2
import com.syvolin.cloud.model.CloudPlan
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.Collections
import kotlin.math.abs

class PlayerMessageFragment : BaseFragment(), AbsListView.OnScrollListener,
    PinnedHeaderListView.HeaderClickListener {

    /**
     * Time of the last accepted tap. handleMessageClick and startPlayVideo both read and write it,
     * and each drops a tap that comes within 800 ms of the previous accepted one.
     */
    var mClickTime: Long = 0
    var listView: PinnedHeaderListView? = null
        private set
    private var emptyView: View? = null
    var adapter: ListViewAdapter? = null
    private var deviceInfo: DeviceInfo? = null

    /**
     * False while a day request is running. onScroll starts another load only when this is true,
     * so repeated scroll callbacks at the bottom do not stack requests.
     */
    private var isLoadFinish: Boolean = false
    /**
     * Set when a header tap asks for a section whose day has not been requested yet. onNext then
     * scrolls to that new section and clears the flag. onScroll does not load while it is set.
     */
    private var isSectionLoad: Boolean = false

    /**
     * Day strings from AlertManager, reversed. getCurrentDate removes the '-' separators before
     * the day is turned into time bounds.
     */
    private var mAlertDays: MutableList<String>? = null
    /**
     * Index into mAlertDays of the next day to request. A value of -1 means no days are left, and
     * getCurrentDate then returns an empty string.
     */
    private var dayPosition: Int = -1
    private var startMillionSeconds: Long = 0
    private var endMillionSeconds: Long = 0
    /**
     * Category filter passed to filterDids. onCreateView fills it with CATEGORY_ALL only, before
     * initMessage reads it.
     */
    private val categories = ArrayList<Int>()

    /**
     * alertDaySize - dayPosition - 1 is the number of days already requested. With 5 days,
     * dayPosition starts at 4, and after one request it is 3, which gives 5 - 3 - 1 = 1.
     */
    private var alertDaySize = 0
    /**
     * Backs the adapter. onNext replaces it as a whole, and onResume edits it in place.
     */
    private var alertSectionList: MutableList<AlertSection> = ArrayList()
    /**
     * Flat list of every loaded alert in load order. The next day's result is appended to it
     * before the sections are rebuilt.
     */
    private var alertInfoList: MutableList<Alert> = ArrayList()

    /**
     * Alert whose clip download handleAlertClick started most recently.
     */
    var latestAlertInfo: Alert? = null

    /**
     * Alert last handed to startPlayVideo. onResume removes it from the list when the playback
     * screen has set the "isDeleteAlertVideo" preference.
     */
    private var playAlertInfo: Alert? = null

    /**
     * One header row plus its alerts. time holds the text from AppDateUtil.formatDateByRegion. It
     * is shown in the header and used as the match key in getSelectItemIndex.
     */
    private inner class AlertSection {
        var time: String? = null
        var list: MutableList<Alert> = ArrayList()
    }

    /**
     * Only the arrival of face images changes the list: the rows are redrawn so bindToAlert runs
     * again. Registered in onResume and removed in onDestroy.
     */
    private val iFaceLoadInterface: FaceTagListener = object : FaceTagListener {
        override fun onFaceTags(faceTagList: List<FaceTag>) {

        }

        override fun onFacePayloads(faceTagList: List<FaceTagPayload>) {

        }

        override fun onFaceImages(faceImageList: List<FaceImage>) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Routes header taps to onHeaderClick and row taps to playback or seeking, based on the
     * alert's category.
     */
    private val onItemClickListener = object : PinnedHeaderListView.OnItemClickListener {
        override fun onHeaderClick(parent: AdapterView<*>?, view: View, section: Int, id: Long, x: Float) {
            this@PlayerMessageFragment.onHeaderClick(view, x, section)
        }

        override fun onItemClick(parent: AdapterView<*>?, view: View, section: Int, position: Int, id: Long) {
            // While the host player is writing an MP4 recording, the tap is refused and the host
            // shows its recording prompt.
            if (activity != null) {
                if (activity is CameraPlayerActivity) {
                    if (MP4Recorder.getInstance().isEncoding) {
                        (activity as CameraPlayerActivity).showIsRecordingPrompt()
                        return
                    }
                } else if (activity is CameraPlayerV2Activity) {
                    if (MP4Recorder.getInstance().isEncoding) {
                        (activity as CameraPlayerV2Activity).showIsRecordingPrompt()
                        return
                    }
                }
            }
            val mAlertInfo = adapter!!.getItem(section, position) as Alert
            // Without Wi-Fi, only an alert whose clip is already DOWNLOADED may go on.
            if (!helper.isWifiConnected && mAlertInfo.playStatus != Alert.AlertStatus.DOWNLOADED) {
                helper.showMessage(R.string.camera_not_network)
                return
            }

            // The when is keyed on category. Event types go to live/cloud/SD playback at the
            // event time, video types go to the clip download path, and cloud video opens the
            // player with an empty path. Any other value only gets marked read.
            when (mAlertInfo.category) {
                Alert.AlertStatus.TYPE_MOTION_EVENT,
                Alert.AlertStatus.TYPE_HUMAN_EVENT,
                Alert.AlertStatus.TYPE_SOUND_EVENT,
                Alert.AlertStatus.TYPE_BABY_CRY_EVENT,
                Alert.AlertStatus.TYPE_PET_EVENT,
                Alert.AlertStatus.TYPE_GESTURE_EVENT,
                Alert.AlertStatus.TYPE_DOORBELL_EVENT,
                Alert.AlertStatus.TYPE_VEHICLE_EVENT,
                Alert.AlertStatus.TYPE_ABNORMAL_SOUND_EVENT,
                Alert.AlertStatus.TYPE_FACE_EVENT -> {
                    handleMessageClick(mAlertInfo)
                    StatisticHelper.reportAlertMessageClick(activity, true)
                }
                Alert.AlertStatus.TYPE_MOTION_VIDEO,
                Alert.AlertStatus.TYPE_HUMAN_VIDEO,
                Alert.AlertStatus.TYPE_SOUND_VIDEO,
                Alert.AlertStatus.TYPE_BABY_CRY_VIDEO,
                Alert.AlertStatus.TYPE_PET_VIDEO,
                Alert.AlertStatus.TYPE_GESTURE_VIDEO,
                Alert.AlertStatus.TYPE_VEHICLE_VIDEO,
                Alert.AlertStatus.TYPE_ABNORMAL_SOUND_VIDEO,
                Alert.AlertStatus.TYPE_FACE_VIDEO -> {
                    handleAlertClick(mAlertInfo)
                    StatisticHelper.reportAlertMessageClick(activity, false)
                }
                Alert.AlertStatus.TYPE_CLOUD_VIDEO -> startPlayVideo("", mAlertInfo)
            }

            // Runs after the when for every category. The early returns inside handleMessageClick
            // and handleAlertClick end only those helpers, so the alert is marked read and saved
            // even when nothing was played.
            mAlertInfo.setReadStatus(1)
            AlertRepo.updateAlerts(mAlertInfo)
            adapter!!.notifyDataSetChanged()
        }

        // Checks run in this order: Wi-Fi, host player error, device present, device online, then
        // the 800 ms debounce. Only after all of them does it choose cloud playback or an SD-card
        // seek.
        private fun handleMessageClick(mAlertInfo: Alert) {
            AntsLog.d(TAG, " messageClick")
            if (!helper.isWifiConnected) {
                helper.showToast(R.string.no_wifi_network)
                return
            }

            if (activity != null) {
                if (activity is CameraPlayerActivity) {
                    if ((activity as CameraPlayerActivity).isCameraPlayerError) {
                        helper.showToast(R.string.camera_not_connection)
                        return
                    }
                } else if (activity is CameraPlayerV2Activity) {
                    if ((activity as CameraPlayerV2Activity).isCameraPlayerError) {
                        helper.showToast(R.string.camera_not_connection)
                        return
                    }
                }
            }

            val mDeviceInfo = deviceInfo
            if (mDeviceInfo == null) {
                helper.showToast(R.string.device_not_exist)
                return
            }
            if (!mDeviceInfo.online) {
                AntsLog.d(TAG, "device is offline")
                helper.showMessage(R.string.camera_not_connection)
                return
            }
            // mClickTime is updated only once every earlier check has passed, so a refused tap
            // does not start the debounce window.
            if (System.currentTimeMillis() - mClickTime < 800) {
                return
            }
            mClickTime = System.currentTimeMillis()
            val mDeviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo!!.UID)

            // If the device has cloud service that is in service and bound, a CloudPlan for the
            // event start time is posted on RxBus. Otherwise the SD-card history is seeked if the
            // device supports an SD card, and if not a cloud-purchase toast is shown.
            if (mDeviceCloudInfo != null && mDeviceCloudInfo.isInService &&
                mDeviceCloudInfo.hasBind()
            ) {
                RxBus.getInstance().post(
                    CloudPlan(
                        deviceInfo!!.nickName,
                        deviceInfo!!.UID,
                        mAlertInfo.startTimestamp,
                        false
                    )
                )
            } else {
                if (!deviceInfo!!.isSupportSDCard()) {
                    helper.showToast(R.string.camera_alert_video_play_purchase_cloud)
                } else {
                    seekCameraHistory(mAlertInfo.startTimestamp)
                }
            }
        }

        // isConnected picks the path. When it is true, the clip is fetched over the network. When
        // it is false, the outcome depends on the stored downloadStatus and on whether the local
        // file exists.
        private fun handleAlertClick(mAlertInfo: Alert) {
            val mVideoDownCallback = VideoDownloadCallback(this@PlayerMessageFragment)
            latestAlertInfo = mAlertInfo
            val videoPath = mAlertInfo.getVideoLocalPath(activity!!)
            if (mAlertInfo.isConnected) {
                if (!helper.isWifiConnected) {
                    helper.showToast(R.string.no_wifi_network)
                    return
                }
                mActivity.showLoading()
                if (helper.isMobileNetwork) {
                    helper.showToast(R.string.video_not_wifi)
                }
                // If the camera is still recording this clip and no download is already running,
                // the alert is marked DOWNLOADING and refreshed from the server. The result is
                // passed to VideoClickAlertObserver together with the download callback.
                if (mAlertInfo.isRecording && mAlertInfo.playStatus != Alert.AlertStatus.DOWNLOADING) {
                    helper.showToast(R.string.start_download_video)
                    mAlertInfo.playStatus = Alert.AlertStatus.DOWNLOADING
                    AlertRepo.updateAlertFromServer(mAlertInfo)
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(VideoClickAlertObserver(mAlertInfo, this@PlayerMessageFragment, mVideoDownCallback))
                } else {
                    // Otherwise the download starts directly from videoUrl to the alert's local
                    // video path, and the alert is marked LOADING first.
                    mAlertInfo.downloadStatus = Alert.AlertStatus.LOADING
                    helper.showToast(R.string.alert_camera_hint_loading1)
                    AlertVideoDownload(mAlertInfo, mActivity as BaseActivity, mVideoDownCallback).execute(
                        mAlertInfo.videoUrl,
                        mAlertInfo.getVideoLocalPath(activity!!)
                    )
                }
            } else {
                // LOADING only shows a toast. If the status is DOWNLOADED but the file is gone,
                // the status is reset to NOT_DOWNLOADED, saved, and handleAlertClick is entered
                // again with the reset status. Any other status does nothing here.
                if (mAlertInfo.downloadStatus == Alert.AlertStatus.LOADING)
                    helper.showToast(R.string.alert_camera_hint_loading2)
                else if (mAlertInfo.downloadStatus == Alert.AlertStatus.DOWNLOADED) {
                    if (!File(videoPath).exists()) {
                        mAlertInfo.downloadStatus = Alert.AlertStatus.NOT_DOWNLOADED
                        AlertRepo.updateAlerts(mAlertInfo)
                        handleAlertClick(mAlertInfo)
                    } else {
                        startPlayVideo(videoPath, mAlertInfo)
                    }
                }
            }
        }
    }

    /**
     * Groups alerts into sections by formatted date. A new section starts each time the date
     * differs from the last non-empty date seen, so the input order decides the grouping. Dates A,
     * A, B give [A: 2] and [B: 1]. An empty date keeps the alert in the current section, and empty
     * input returns an empty list.
     */
    private fun fillAlertSection(infoList: List<Alert>): MutableList<AlertSection> {
        val sectionList = ArrayList<AlertSection>()
        var time = ""
        var alertSection: AlertSection? = null
        for (mAlertInfo in infoList) {
            val timeResult = AppDateUtil.formatDateByRegion(mAlertInfo.startTimestamp)
            if (!TextUtils.isEmpty(timeResult) && timeResult != time) {
                if (alertSection != null) sectionList.add(alertSection)
                alertSection = AlertSection()
                alertSection.time = timeResult
                time = timeResult
            }
            alertSection!!.list.add(mAlertInfo)
            // The loop never sees a date change after the last alert, so the section that is still
            // open is closed here.
            if (infoList.indexOf(mAlertInfo) == infoList.size - 1) {
                sectionList.add(alertSection)
            }
        }
        return sectionList
    }

    /**
     * Joins the '-'-separated parts of mAlertDays[position]. It returns an empty string when the
     * list is null or the position is negative or beyond the end.
     */
    private fun getCurrentDate(position: Int): String {
        val sb = StringBuffer()
        if (mAlertDays == null || position < 0) return sb.toString()
        if (position < mAlertDays!!.size) {
            val day = mAlertDays!![position]
            val targetStrs = day.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (subStr in targetStrs) {
                sb.append(subStr)
            }
        }
        return sb.toString()
    }

    /**
     * Returns a flat list position for the loaded alert nearest to time. It finds the section
     * whose header date matches (ignoring case), then the item, then adds the header and item
     * rows. It returns -1 when no section matches, because itemIndex stays at -1.
     */
    private fun getSelectItemIndex(time: Long): Int {
        val date = AppDateUtil.formatDateByRegion(time)
        var position = -1
        if (alertSectionList.isNotEmpty()) {
            var temp: AlertSection? = null
            var sectionIndex = -1
            for (s in alertSectionList) {
                sectionIndex++
                if (s.time.equals(date, true)) {
                    temp = s
                    break
                }
            }
            var itemIndex = -1
            if (temp != null) {
                // stops once the distance to the given time starts growing again
                var min = -1L
                // Scans from the start of the section. With distances 50, 20, 30 the scan stops at
                // the third alert and itemIndex is 1.
                for (alert in temp.list) {
                    if (min != -1L && abs(alert.startTimestamp - time) >= min) {
                        break
                    }
                    min = abs(alert.startTimestamp - time)
                    itemIndex++
                }
            }
            // Example: section sizes [3, 2] with the match at item 0 of section 1 give -1 + (1 +
            // 3) + (1 + 0) = 4.
            if (sectionIndex >= 0 && itemIndex >= 0) {
                var i = 0
                while (true) {
                    // every section also takes one row for its header
                    position += 1 + if (i == sectionIndex) itemIndex else alertSectionList[i].list.size
                    if (i == sectionIndex) return position
                    i++
                }
            }
        }
        return position
    }

    /**
     * Must run before initMessage, which uses emptyView and the adapter.
     */
    private fun initView(view: View) {
        listView = view.findViewById<View>(R.id.pinnedListView) as PinnedHeaderListView
        adapter = ListViewAdapter(activity!!)
        listView!!.setAdapter(adapter)
        listView!!.setHeaderClickListener(this)
        listView!!.setOnItemClickListener(onItemClickListener)
        listView!!.setOnScrollListener(this)
        emptyView = view.findViewById<View>(R.id.alertNoMessageText)
    }

    /**
     * Needs the "uid" argument. If the device is missing or lacks view permission, only the empty
     * view is shown and nothing is loaded.
     */
    fun initMessage() {
        val uid = arguments!!.getString("uid")
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid)
        if (deviceInfo == null || !deviceInfo!!.hasViewPermission()) {
            emptyView!!.setVisibility(View.VISIBLE)
            return
        }
        isLoadFinish = false
        val uids = ArrayList<String>()
        uids.add(deviceInfo!!.DID)
        mAlertDays = AlertManager.getInstance().filterDids(uids, categories)
        if (mAlertDays == null) mAlertDays = ArrayList()
        // The list is reversed and loading starts at its last index, so the first day requested is
        // the first entry that filterDids returned.
        Collections.reverse(mAlertDays)
        for (day in mAlertDays!!) Log.d(TAG, " days is $day")
        alertDaySize = mAlertDays!!.size
        dayPosition = alertDaySize - 1
        requestAlertInfos()
    }

    /**
     * categories is filled before initMessage because filterDids reads it, and initView runs first
     * so the views initMessage touches already exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.player_message, null)
        categories.clear()
        categories.add(Alert.AlertStatus.CATEGORY_ALL)
        initView(view)
        initMessage()
        needTransparent = false

        return view

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addListener call in onResume.
        FaceTagManager.getInstance().removeListener(iFaceLoadInterface)
    }

    /**
     * The header title is centred. A tap in the 40 dp strip left of it moves to section + 1, and a
     * tap in the 40 dp strip right of it moves to section - 1. Example: a 1080 px screen and a 300
     * px title give leftWidth 390 and rightWidth 690.
     */
    override fun onHeaderClick(headerView: View, x: Float, section: Int) {
        val viewItem = headerView.findViewById<View>(R.id.textItem)
        val screenWidth = DensityUtil.screenWidth
        val leftWidth = (screenWidth - viewItem.width) / 2
        val rightWidth = (screenWidth + viewItem.width) / 2
        if (x < leftWidth && x > leftWidth - DensityUtil.dp2px(40f)) {
            // Returns only for an out-of-range section when no days are left to load. Otherwise
            // setSelectionFromSection either scrolls or loads the missing day.
            if (section < 0 || alertSectionList.size <= section + 1) {
                if (dayPosition < 0) return
            }
            val newSection = section + 1
            setSelectionFromSection(newSection)
        } else if (x > rightWidth && x < rightWidth + DensityUtil.dp2px(40f) && section > 0) {
            if (alertSectionList.size > section) {
                setSelectionFromSection(section - 1)
            }
        }
    }


    /**
     * When the playback screen has set "isDeleteAlertVideo", the played alert is removed from its
     * section and the section is dropped if it becomes empty. The loop breaks right after the
     * removal, so iteration never continues over the changed list.
     */
    override fun onResume() {
        super.onResume()
        FaceTagManager.getInstance().addListener(iFaceLoadInterface)
        val preferenceHelper = PreferenceHelper.getInstance()
        val isDeleteAlbum = preferenceHelper.getBoolean("isDeleteAlertVideo", false)
        if (isDeleteAlbum && playAlertInfo != null) {
            val alertInfo = playAlertInfo
            for (list in alertSectionList) {
                if (list.list.contains(alertInfo)) {
                    list.list.remove(alertInfo)
                    if (list.list.size == 0) {
                        alertSectionList.remove(list)
                    }
                    break
                }

            }
            if (alertSectionList!!.size == 0) {
                emptyView!!.setVisibility(View.VISIBLE)
            }
            adapter!!.notifyDataSetChanged()
            playAlertInfo = null
            preferenceHelper.putBoolean("isDeleteAlertVideo", false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the uid so onViewStateRestored can look up deviceInfo again after the fragment is
        // recreated.
        outState.putString("uid", deviceInfo?.UID)
    }

    /**
     * Loads the next day when the last visible row is the final row. For example, totalItemCount
     * 12 with lastVisiblePosition 11 triggers a request.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (totalItemCount > 0 && isLoadFinish && !isSectionLoad) {
            if (totalItemCount == view.lastVisiblePosition + 1) {
                requestAlertInfos()

            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            val uid = savedInstanceState.getString("uid")
            deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid)
        }
    }

    /**
     * Requests alerts for the single day at dayPosition. The subscription is tied to
     * scopeProvider, and the callback runs on the main thread.
     */
    private fun requestAlertInfos() {
        isLoadFinish = false
        // If there are no days at all, the list is cleared and the empty view is shown.
        if (alertDaySize == 0) {
            emptyView!!.setVisibility(View.VISIBLE)
            alertSectionList = ArrayList()
            alertInfoList = ArrayList()
            adapter!!.notifyDataSetChanged()
            return
        }
        // An empty date means dayPosition has gone past index 0. The method marks loading finished
        // without a request, and this is how paging stops.
        val dateStr = getCurrentDate(dayPosition)
        if (TextUtils.isEmpty(dateStr)) {
            isLoadFinish = true
            return
        }
        // The day string followed by "000000" and "235959" gives the day's start and end bounds.
        endMillionSeconds = AppDateUtil.parseDateTimeCompact("$dateStr$CALENDAR_END_TIME")
        startMillionSeconds = AppDateUtil.parseDateTimeCompact("$dateStr$CALENDAR_START_TIME")
        isLoadFinish = false
        Log.i(TAG, "requestAlertInfos called + $dateStr")
        AlertRepo.loadAlertListByDevice(
            helper.getConfig("USER_NAME"),
            deviceInfo!!.DID,
            startMillionSeconds,
            endMillionSeconds
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<List<Alert>>() {
                override fun onNext(result: List<Alert>) {
                    AntsLog.d(TAG, "z onSuccess, result:" + result.size + ", dayPosition : " + dayPosition)
                    var alertList = ArrayList<Alert>()
                    var sectionList: MutableList<AlertSection> = ArrayList()
                    // alertDaySize equals dayPosition + 1 only for the first day requested, so
                    // that load replaces the list and later loads append to it. With 5 days, the
                    // first request has dayPosition 4 and 5 == 5.
                    if (alertDaySize != dayPosition + 1) {
                        alertList.addAll(alertInfoList!!)
                        sectionList.addAll(alertSectionList)
                    }

                    // An empty day adds nothing, but the alerts already loaded stay in the list.
                    if (result.isEmpty()) {
                        isLoadFinish = true
                    } else {
                        alertList.addAll(result)
                    }
                    if (alertList.isEmpty()) {
                        sectionList = ArrayList()
                        emptyView!!.setVisibility(View.VISIBLE)
                    } else {
                        // Sections are rebuilt from the whole merged list. A newly loaded alert
                        // whose date matches the last section's header joins that section.
                        sectionList = fillAlertSection(alertList)
                        emptyView!!.setVisibility(View.GONE)
                    }
                    for (alert in alertList) {
                        alert.isLocal
                    }
                    this@PlayerMessageFragment.alertSectionList = sectionList
                    this@PlayerMessageFragment.alertInfoList = alertList
                    adapter!!.notifyDataSetChanged()
                    // For a load started by a header tap, this counts one header row plus the
                    // items for each section before the new one and scrolls there. With size 1 and
                    // a first section of 3 alerts, it calls setSelection(4).
                    if (isSectionLoad) {
                        isSectionLoad = false
                        var section = 0
                        val size = alertDaySize - dayPosition - 1
                        AntsLog.d(TAG, "getFooterRefresh section : $size")
                        for (i in 0 until size) {
                            section++
                            val sectionItem = alertSectionList[i]
                            section += sectionItem.list.size
                        }
                        listView!!.setSelection(section)
                        listView!!.invalidate()
                    }
                    // dayPosition moves on after success and after failure alike, so a day that
                    // failed is not requested again.
                    dayPosition--
                    isLoadFinish = true
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    isSectionLoad = false
                    dayPosition--
                    isLoadFinish = true
                }
            })
    }

    /**
     * The host player returns -2 when the seek finds no recording. The SD-card toast appears only
     * for devices that support an SD card.
     */
    fun seekCameraHistory(time: Long) {
        if (activity != null) {
            if (activity is CameraPlayerV2Activity) {
                val responseCode = (activity as CameraPlayerV2Activity).doSeekByMessage(time)
                if (responseCode == -2) {
                    if (deviceInfo!!.isSupportSDCard) helper.showToast(R.string.no_sdcard_info)
                }
            } else if (activity is CameraPlayerActivity) {
                val responseCode = (activity as CameraPlayerActivity).doSeekByMessage(time)
                if (responseCode == -2) {
                    if (deviceInfo!!.isSupportSDCard) helper.showToast(R.string.no_sdcard_info)
                }
            }
        }
    }

    /**
     * Accepts sections up to alertSectionList.size. If section equals the number of days already
     * requested, that day is loaded. For example, 5 days with dayPosition 2 and section 2 give 2 +
     * 2 + 1 = 5, so it loads.
     */
    private fun setSelectionFromSection(section: Int) {
        AntsLog.d("onHeaderClick", "setSelectionFromSection section : $section")
        if (section < 0 || section > alertSectionList.size) {
            return
        }
        if (dayPosition + section + 1 == alertDaySize) {
            isSectionLoad = true
            requestAlertInfos()
            return
        }
        var position = 0
        // Otherwise the target is the sum of one header row plus the items of each earlier
        // section. Sizes [3, 2] with section 1 give 4.
        for (i in 0 until section) {
            position++
            val sectionItem = alertSectionList[i]
            position += sectionItem.list.size
        }
        listView!!.setSelection(position)
        listView!!.invalidate()

    }

    /**
     * Uses the same 800 ms debounce as handleMessageClick. Player hosts start the activity with
     * request code 1002 through startActForResult, and other hosts use a plain startActivity with
     * fromPlayer set to false. Cloud video passes an empty path.
     */
    fun startPlayVideo(mLocalVideoUrl: String, info: Alert) {
        if (System.currentTimeMillis() - mClickTime < 800) return
        mClickTime = System.currentTimeMillis()
        playAlertInfo = info
        val intent = Intent(activity, MessageAlertVideoPlayActivity::class.java)
        intent.putExtra("path", mLocalVideoUrl)
        intent.putExtra("alertInfo", info)
        intent.putExtra("nickname", deviceInfo!!.nickName)
        if (activity is CameraPlayerV2Activity) {
            (activity as CameraPlayerV2Activity).startActForResult(intent, 1002)
        } else if (activity is CameraPlayerActivity) {
            (activity as CameraPlayerActivity).startActForResult(intent, 1002)
        } else {
            intent.putExtra("fromPlayer", false)
            startActivity(intent)
        }
    }

    /**
     * Caches one row's views. Each field is nullable, and every setter skips a view that is
     * missing.
     */
    private inner class ViewHolder {

        var imgAlert: RoundImageView2? = null
        var txtCameraName: TextView? = null
        var imgAlertType: ImageView? = null
        var txtAlertType: TextView? = null
        var txtAlertTime: TextView? = null
        var ivFaces: ImageView? = null
        var ivFaceDefault: ImageView? = null

        /**
         * Needs the alert's wifiInfo pair, made of a URI and a session id, and returns early
         * without it. While the camera is still recording, the alert is refreshed from the server
         * and AlertImageObserver receives the result. Otherwise ImageDownloader loads from
         * imageUrl, with the local image path and a logging callback.
         */
        private fun loadAlertImageFromServer(info: Alert, ivImage: RoundImageView2, faceView: ImageView?) {
            val wifiInfo = info.wifiInfo ?: return
            val mURI = wifiInfo.first
            val mSessionId = wifiInfo.second
            val context = ivImage.context.applicationContext
            val localPath = info.getLocalImagePath(context)
            if (info.isRecording) {
                Log.d("AlertViewHolder", " update alert: + " + info.debugInfo)
                AlertRepo.updateAlertFromServer(info).observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(
                        AlertImageObserver(ivImage, info, faceView)
                    )
            } else {
                val mDownloader = ImageDownloader(info.imageUrl)
                mDownloader.loadImageOrFallback(
                    ivImage.context.applicationContext,
                    mURI,
                    mSessionId,
                    localPath,
                    ivImage,
                    info,
                    AlertImageLoadCallbackLogged(faceView, ivImage, info, localPath)
                )
            }
        }

        fun setAlertTypeImage(imageId: Int) {
            if (imgAlertType != null)
                imgAlertType!!.setImageResource(imageId)
        }

        fun setCameraName(name: String) {
            if (txtCameraName != null) txtCameraName!!.text = name
        }

        fun setAlertTime(time: String) {
            if (txtAlertTime != null) txtAlertTime!!.text = time
        }

        fun setAlertTypeText(textId: Int) {
            if (txtAlertType != null) txtAlertType!!.setText(textId)
        }


        /**
         * Fills a row in one of four modes: a face alert with a local clip, a face alert without
         * one, a face-type alert that is not a face alert, or a plain alert. The alert is stored
         * as the image view's tag.
         */
        fun bindToAlert(alert: Alert) {
            imgAlert?.setTag(R.id.messageItemAlertImg, alert)
            val time = AppDateUtil.formatTimeAmPm(alert.time)
            setAlertTime(time)
            // types[0] is used as the label string resource and types[1] as the icon resource.
            val types = alert.getTypeIcons(alert.category)
            setAlertTypeText(types[0])
            setAlertTypeImage(types[1])
            if (ivFaceDefault != null) {
                ivFaceDefault!!.setVisibility(View.GONE)
            }

            AntsLog.d("bindToAlert", "-- time = $time")
            AntsLog.d("bindToAlert", "-- isFaceAlert = " + alert.isFaceAlertFlag)
            AntsLog.d("bindToAlert", "-- alert.mCategory = " + alert.category)
            val wifiInfo = alert.wifiInfo
            AntsLog.d("bindToAlert", "-- video URl = " + wifiInfo?.first)
            AntsLog.d(
                "bindToAlert",
                "-- LocalPath = " + alert.getLocalImagePath(AntsApplication.getAntsApplication())
            )
            AntsLog.d(
                "bindToAlert",
                "-- LocalPath = " + alert.getVideoLocalPath(AntsApplication.getAntsApplication())
            )
            // The camera name comes from the device registry by the alert's uid. If the device is
            // not found, a fixed string resource is used.
            val mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(alert.uid)
            var cameraName: String
            cameraName = if (mDeviceInfo != null) {
                mDeviceInfo.nickName
            } else {
                txtCameraName?.context!!.getString(R.string.system_YiCamera)
            }
            setCameraName(cameraName)
            if (alert.isFaceAlert) {
                var url = alert.getLocalImagePath(imgAlert!!.context)
                // For a local face alert, the type label is hidden. When the local image file
                // exists, a face video shows the "_all.png" sibling of that image in ivFaces, and
                // other categories show the local video path there.
                if (alert.isLocal) {
                    txtAlertType?.visibility = View.GONE
                    imgAlertType?.visibility = View.GONE
                    var videoImgThumb = alert.getVideoLocalPath(imgAlert!!.context)
                    if (!TextUtils.isEmpty(url) && File(url).exists()) {
                        if (alert.category == Alert.AlertStatus.TYPE_FACE_VIDEO) {
                            // For example, ".../x.png" becomes ".../x_all.png".
                            var imgAllFaceUrl = url.replace(".png", "_all.png")
                            GlideUtils.loadWithOptions(imgAlert!!.context, imgAllFaceUrl, ivFaces, RequestOptions(), null)
                        } else {
                            GlideUtils.loadWithOptions(
                                imgAlert!!.context,
                                videoImgThumb,
                                ivFaces,
                                RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.ic_message_pic),
                                null
                            )
                        }
                        GlideUtils.loadWithOptions(
                            imgAlert!!.context,
                            url,
                            imgAlert!!,
                            RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.ic_message_pic),
                            null
                        )
                        ivFaces?.setVisibility(View.VISIBLE)
                    } else {
                        // If the local image is missing, both views get the placeholder first, and
                        // then the image is fetched from the server with ivFaces as the face
                        // target.
                        ivFaces?.setVisibility(View.GONE)
                        GlideUtils.loadWithOptions(
                            imgAlert!!.context,
                            R.drawable.ic_message_pic,
                            imgAlert!!,
                            RequestOptions().dontAnimate().centerCrop(),
                            null
                        )
                        GlideUtils.loadWithOptions(
                            imgAlert!!.context,
                            R.drawable.ic_message_pic,
                            ivFaces,
                            RequestOptions().dontAnimate().centerCrop().circleCrop(),
                            null
                        )
                        loadAlertImageFromServer(alert, imgAlert!!, ivFaces)
                    }
                } else {
                    // For a face alert without a local clip, the type label is shown and the face
                    // view is hidden. The local image is used if it exists, otherwise a server
                    // fetch with no face view.
                    ivFaces?.setVisibility(View.GONE)
                    txtAlertType?.visibility = View.VISIBLE
                    imgAlertType?.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(url) && File(url).exists()) {
                        GlideUtils.loadWithOptions(
                            imgAlert!!.context,
                            url,
                            imgAlert!!,
                            RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.ic_message_pic),
                            null
                        )
                    } else {
                        GlideUtils.loadWithOptions(
                            imgAlert!!.context,
                            R.drawable.ic_message_pic,
                            imgAlert!!,
                            RequestOptions().dontAnimate().centerCrop(),
                            null
                        )
                        loadAlertImageFromServer(alert, imgAlert!!, null)
                    }
                }
            } else {
                // For a face-type alert that is not a face alert, the default face icon is shown
                // and the type label is hidden.
                if (alert.isFaceType) {

                    GlideUtils.loadWithPlaceholderOnly(
                        imgAlert!!.context,
                        R.drawable.ic_message_pic,
                        imgAlert!!,
                        R.drawable.ic_message_pic
                    )

                    GlideUtils.loadWithPlaceholderOnly(
                        imgAlert!!.context,
                        R.drawable.icon_face_default,
                        ivFaceDefault,
                        R.drawable.ic_message_pic
                    )


                    ivFaceDefault?.visibility = View.VISIBLE
                    ivFaces?.visibility = View.GONE
                    txtAlertType?.visibility = View.GONE
                    imgAlertType?.visibility = View.GONE

                } else {
                    GlideUtils.loadWithPlaceholderOnly(
                        imgAlert!!.context,
                        R.drawable.ic_message_pic,
                        imgAlert!!,
                        R.drawable.ic_message_pic
                    )
                    ivFaces?.visibility = View.GONE
                    txtAlertType?.visibility = View.VISIBLE
                    imgAlertType?.visibility = View.VISIBLE
                }
            }
            // A muted alert's camera name gets a different text colour.
            if (alert.isMuted) {
                txtCameraName?.setTextColor(resources.getColor(R.color.color_323643))
            } else {
                txtCameraName?.setTextColor(resources.getColor(R.color.color_61ADFD))
            }
        }
    }

    /**
     * Reads alertSectionList live on every call. getItemId returns 0 for every row.
     */
    inner class ListViewAdapter(private val mContext: Context) : SectionedBaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(mContext)

        override fun getSectionCount(): Int {
            return alertSectionList.size
        }

        override fun getCountForSection(section: Int): Int {
            return alertSectionList[section].list.size
        }

        override fun getItem(section: Int, position: Int): Any {
            return alertSectionList[section].list[position]
        }

        override fun getItemId(section: Int, position: Int): Long {
            return 0
        }

        /**
         * A recycled view whose tag is not a ViewHolder is returned without binding.
         */
        override fun getItemView(section: Int, position: Int, convertView: View?, parent: ViewGroup): View {
            val mAlertInfo = getItem(section, position) as Alert?
            val mHolder: ViewHolder?
            val view: View
            if (convertView == null) {
                mHolder = ViewHolder()
                view = inflater.inflate(R.layout.alert_message_item_new, null)
                mHolder!!.imgAlert = view.findViewById<View>(R.id.messageItemAlertImg) as RoundImageView2?
                mHolder.txtCameraName = view.findViewById<View>(R.id.messageNickname) as TextView?
                mHolder.imgAlertType = view.findViewById<View>(R.id.messageTypeAlertImg) as ImageView?
                mHolder.txtAlertType = view.findViewById<View>(R.id.messageItemSmg) as TextView?
                mHolder.txtAlertTime = view.findViewById<View>(R.id.messageItemTime) as TextView?
                mHolder.ivFaces = view.findViewById<View>(R.id.ivFaces) as ImageView?
                mHolder.ivFaceDefault = view.findViewById<View>(R.id.ivFaceDefault) as ImageView?
                view.tag = mHolder

            } else {
                view = convertView
                val mConvertViewTag = convertView.tag
                if (mConvertViewTag is ViewHolder) {
                    mHolder = mConvertViewTag as ViewHolder?
                } else {
                    mHolder = null
                }
            }

            if (mAlertInfo != null && mHolder != null) {
                mHolder.bindToAlert(mAlertInfo)
            }
            return view
        }

        override fun getSectionHeaderView(section: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.message_pinned_header_item,
                    null
                ) as LinearLayout
            } else {
                view = convertView as LinearLayout

            }
            // The left arrow is disabled on the last section once no days are left, and the right
            // arrow is disabled on the first section. These match the move directions in
            // onHeaderClick.
            if (section == alertSectionList.size - 1 && dayPosition < 0) {
                view!!.findViewById<View>(R.id.left).setEnabled(false)
            } else {
                view!!.findViewById<View>(R.id.left).setEnabled(true)
            }
            if (section == 0) {
                view!!.findViewById<View>(R.id.right).setEnabled(false)
            } else {
                view!!.findViewById<View>(R.id.right).setEnabled(true)
            }
            val textView = view!!.findViewById<View>(R.id.textItem) as TextView
            textView.text = alertSectionList[section].time
            return view
        }
    }

    /**
     * Searches only the sections already loaded, and scrolls only when a match is found (index >=
     * 0).
     */
    fun selectMessageByTime(time: Long) {
        val selectIndex = getSelectItemIndex(time)
        if (selectIndex >= 0) {
            listView!!.setSelection(selectIndex)
            listView!!.invalidate()
        }
    }

    companion object {

        /**
         * Appended to the compact day string to form the day's end and start bounds in
         * requestAlertInfos.
         */
        private const val CALENDAR_END_TIME = "235959"
        private const val CALENDAR_START_TIME = "000000"

        private const val TAG = "PlayerMessageFragment"

        /**
         * Puts the uid into the arguments, where initMessage reads it.
         */
        @JvmStatic
        fun newInstance(uid: String?): PlayerMessageFragment {
            val bundle = Bundle()
            bundle.putString("uid", uid)
            val playMessageFragment = PlayerMessageFragment()
            playMessageFragment.arguments = bundle
            return playMessageFragment
        }
    }

}
