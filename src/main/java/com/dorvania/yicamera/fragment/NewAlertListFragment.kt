/*
 * Shows one day of camera alerts, filtered by device and by alert category, with a week/month
 * calendar, pull-to-refresh to move between days, and a shared popup list for picking a device or
 * a category. onCreate sets the starting day, device and categories. onResume, onHiddenChanged and
 * switchDevice each consume a pending device id stored in preferences, then run setupViews and
 * updateAlertList. updateAlertList builds the day's time window, clamps it to the retention period
 * and loads alerts through AlertViewModel; updateAlertListSuccess copies them into `alerts`, which
 * the adapter shares. Edit mode uses `choosedAlert`, `mIsEdit` and the select-all flags for delete
 * and mark-read, and an alert opened from a push is tracked by `alertPushReceived` and
 * `pushedAlertTime` until it is found and opened.
 */
package com.dorvania.yicamera.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity2
import com.dorvania.yicamera.adapter.AlertListAdapter
import com.dorvania.yicamera.adapter.CameraAlertTypeAdapter
import com.dorvania.yicamera.adapter.WeekDayAdapter
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertViewModel
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.base.AlertStateManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.YiEvent
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.constants.RetentionPeriods
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.facetag.FaceImage
import com.dorvania.yicamera.facetag.FaceTag
import com.dorvania.yicamera.facetag.FaceTagManager
import com.dorvania.yicamera.facetag.FaceTagListener
import com.dorvania.yicamera.facetag.FaceTagPayload
import com.dorvania.yicamera.bus.event.AlertRefreshEvent
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.dorvania.yicamera.event.IndexHolder
import com.dorvania.yicamera.receiver.MiMessageReceiver
import com.dorvania.yicamera.util.AlarmBannerUtil
import com.dorvania.yicamera.util.AlarmPlayTimeUtil
import com.dorvania.yicamera.util.CameraUtil
import com.dorvania.yicamera.util.AppDateUtil
import com.dorvania.yicamera.task.AlertVideoDownload
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.autoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.view.AntsPopupWindow
import com.syvolin.babycam.calendar.CalendarDay
import com.syvolin.base.view.calendar.MaterialCalendarView
import com.syvolin.base.view.calendar.OnDateChangedListener
import com.syvolin.cloud.model.CloudPlan
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ad.VipStatus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_alert_list_new.*

import java.util.Date

class NewAlertListFragment : BaseFragment(), View.OnClickListener, AdapterView.OnItemClickListener {

  val TAG = "NewAlertFragment"
  private var adapter: AlertListAdapter? = null
  /**
   * Appended to `selectedDate.formatKey()` and parsed by AppDateUtil.parseToMillis, giving the
   * first and last second of the selected day.
   */
  private val CALENDAR_START_TIME = "000000"
  private val CALENDAR_END_TIME = "235959"

  private lateinit var userid: String
  private lateinit var alertmodel: AlertViewModel
  private var fromNotification: Boolean = false
  /**
   * Category choices as (label, comma-separated category numbers); onItemClick parses the second
   * part with intStrListToIntList.
   */
  private val typeList = ArrayList<Pair<String, String>>()
  /**
   * Device choices as (nickname, uid); fetchDeviceList always appends an "all products" entry with
   * an empty uid as the last item.
   */
  private val cameraList = ArrayList<Pair<String, String>>()

  lateinit var cameralistAndTypePopup: AntsPopupWindow
  lateinit var cameraTypeView: View
  /**
   * Says which list the shared popup adapter holds, so onItemClick can treat a tap as a device
   * pick or a category pick; setupViews clears both so the next open reloads the adapter.
   */
  private var isCameraType: Boolean = false
  private var isCameraDynamic: Boolean = false
  /**
   * When false, a header click re-arms this flag instead of opening the popup.
   */
  protected var isShowPopWindow = true
  /**
   * Positions in typeList and cameraList of the current choices, passed to the adapter to mark the
   * selected row.
   */
  protected var selectedCameraDynamicIndex: Int = 0
  protected var selectedCameraTypeIndex: Int = 0
  lateinit var cameraTypeList: ListView
  /**
   * Uid to nickname for devices the user owns or may view; an empty map makes updateAlertList show
   * the no-pairing hint and disable pull-to-refresh.
   */
  var deviceMap: HashMap<String, String> = HashMap()
  /**
   * The list on screen; the same list object is handed to the adapter, so it is cleared and
   * refilled in place.
   */
  private val alerts = ArrayList<Alert>()
  /**
   * Raised and lowered by chooseMessage; it is the count reported to the parent and used in the
   * delete prompt while the history select-all mode is on.
   */
  internal var allAlertCount: Int = 0
  /**
   * Alerts picked in edit mode; setEdit clears it and setSelectAll fills it with every shown
   * alert.
   */
  internal var choosedAlert: java.util.ArrayList<Alert> = java.util.ArrayList()
  internal var isDelete: Boolean = false
  private lateinit var typeAdapter: CameraAlertTypeAdapter

  var refreshDisposable: Disposable? = null
  /**
   * While true, updateAlertList returns without loading so a reload cannot wipe the current
   * selection.
   */
  protected var mIsEdit = false
  protected var mIsSelectTodayAll = false
  protected var mIsSelectHistoryAll = false

  private lateinit var selectedDate: CalendarDay
  private lateinit var selectedDeviceId: String
  private lateinit var selectedCategories: java.util.ArrayList<Int>

  /**
   * Set when the screen was opened for a pushed alert and cleared once that alert is found and
   * opened; pushedAlertTime is the exact time used to find it.
   */
  private var alertPushReceived = false

  private var pushedAlertTime = 0L
  private var pushedAlertDeviceId = ""

  /**
   * Days that have alerts, as strings parsed by AppDateUtil.parseDateYmd to mark the calendar.
   */
  private var hasAlertDays: List<String>? = ArrayList<String>()
  /**
   * Formatted dates filled by lockDate and checked by setCloudCloseStatus2 on the China server
   * branch.
   */
  private val lockDays = ArrayList<String>()

  /**
   * Set when a pull gesture starts, so the matching refresh indicator is ended and the list
   * scrolled to the top after the load, or ended early in the out-of-retention branch.
   */
  private var headerRefresh = false
  private var footerRefresh = false

  /**
   * True until the shared-device toast has been shown in the current edit session; setEdit sets it
   * back to true.
   */
  internal var hasShowShareDeviceToast = true

  /**
   * Time of the last accepted open, used for an 800 ms debounce by startPlayVideo and
   * messageClick; onResume resets it to zero so the first tap after returning always passes.
   */
  var mClickTime = 0L


  /**
   * Only face images trigger work, a full redraw of the list; onResume registers this listener and
   * onPause removes it.
   */
  private val iFaceLoadInterface = object : FaceTagListener {
    override fun onFaceTags(tags: MutableList<FaceTag>?) {
    }

    override fun onFacePayloads(faces: MutableList<FaceTagPayload>?) {
    }

    override fun onFaceImages(faces: MutableList<FaceImage>?) {
      AntsLog.d("bindToAlert", "-- iFaceLoadInterface :  = " + faces?.size)
      adapter?.notifyDataSetChanged()
    }
  }

  /**
   * Makes onResume load only once; a pushed alert clears it so the next onResume loads again.
   */
  private var loadAlert = false

  /**
   * Disposes any pending timer first so at most one is waiting, then after 5 seconds redraws the
   * first 10 rows on the main thread; errors are dropped and autoDispose cancels the timer with
   * the fragment scope.
   */
  private fun delayedRefresh() {
    refreshDisposable?.let {
      if (!it.isDisposed)
        it.dispose()
    }
    refreshDisposable = Observable.timer(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .autoDispose(scopeProvider)
            .subscribe({ adapter?.notifyItemRangeChanged(0, 10) }, { })
  }


  /**
   * selectedDeviceId must be set before fetchDeviceList, which builds typeList for that id.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    alertmodel = ViewModelProvider(this).get(AlertViewModel::class.java)
    this.selectedDate = CalendarDay.today()
    this.selectedDeviceId = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID", "")
    fetchDeviceList()
    // With no devices, cameraList holds only the "all products" entry, so the id becomes empty and
    // every device is queried.
    if (DevicesManager.getInstance().getDeviceByUid(selectedDeviceId) == null) { //没有選中設備，設置成第一個
      selectedDeviceId = cameraList[0].second
    }
    // An empty category list means no category filter.
    this.selectedCategories = ArrayList()
    this.userid = UserManager.getInstance().user.userAccount
    registerRxBus()
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_alert_list_new, null)
  }

  /**
   * With no device selected, asks for the days of every device in DevicesManager; blockingGet
   * waits on the calling thread, and days that fail to parse are skipped by mapNotNull.
   */
  private fun initAlertDataCalendar() {
    val deviceIds = arrayListOf<String>()
    if (TextUtils.isEmpty(selectedDeviceId)) {
      DevicesManager.getInstance().deviceList.forEach {
        deviceIds.add(it.getUid())
      }
    }
    hasAlertDays = AlertRepo.getAlertDays(if (TextUtils.isEmpty(selectedDeviceId)) deviceIds.toTypedArray() else arrayOf(selectedDeviceId), selectedCategories.toIntArray()).blockingGet()
    var date = ""
    hasAlertDays?.forEach {
      date += "$it,"
    }
    emuiCalendar?.setAlertCalendar(*hasAlertDays.orEmpty().mapNotNull { day -> AppDateUtil.parseDateYmd(day)?.let { CalendarDay.fromDate(it) } }.toTypedArray())
    AntsLog.d(TAG, " alert days are: ${date}]")
  }

  /**
   * A touch on the content view dismisses the popup and returns false so the touch still reaches
   * the list; on dismiss both header arrows are reset to the closed icon.
   */
  private fun getPopWindowByView(view: View, height: Int = ViewGroup.LayoutParams.MATCH_PARENT): AntsPopupWindow {
    val popWindow = AntsPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height)
    popWindow.isFocusable = true
    popWindow.setBackgroundDrawable(BitmapDrawable())
    popWindow.animationStyle = R.style.popAlertAnimation
    view.setOnTouchListener { v, event ->
      popWindow.dismiss()
      false
    }
    popWindow.setOnDismissListener {
      cameraTypeText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_pull_next_new, 0)
      cameraDynamic?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_pull_next_new, 0)
    }
    return popWindow
  }

  /**
   * Rebuilds both lists from DevicesManager, keeping devices that are the user's own or have view
   * permission; typeList is built for whatever selectedDeviceId holds at the time of the call, and
   * requireActivity needs the fragment attached.
   */
  private fun fetchDeviceList() {
    Log.d(TAG, "fetch Device List ")
    cameraList.clear()
    deviceMap.clear()
    DevicesManager.getInstance().deviceList.forEach {
      if (it.isMy || it.hasViewPermission()) {
        deviceMap[it.UID] = it.nickName
        cameraList.add(Pair(it.nickName, it.uid))
      }
    }
    cameraList.add(Pair(getString(R.string.alert_type_allProducts), ""))
    typeList.clear()
    typeList.addAll(alertmodel.getDynamicType(requireActivity(), selectedDeviceId))
  }

  /**
   * Loads every local alert of the devices in deviceMap from the retention start to now, with no
   * category filter. Each starts as chosen, but an alert also shown in the list copies that row's
   * choose flag. Example: three stored alerts, one shown and unchecked, gives two results.
   */
  internal fun getAllSelectAlert(): List<Alert> {
    val userid = UserManager.getInstance().user.userAccount
    val deviceIds = deviceMap.keys.toTypedArray()
    val endTime = System.currentTimeMillis()
    val startTime = System.currentTimeMillis() - RetentionPeriods.retentionMillis
    val allAlerts = AlertRepo.loadFromLocal2(userid, deviceIds, startTime, endTime, intArrayOf())
    allAlerts.forEach { alert ->
      alert.choose = true
      // keep the selection of alerts that are already shown in the list
      alerts.find { it.getAlertId() == alert.getAlertId() }?.let {
        alert.choose = it.choose
      }
    }
    return allAlerts.filter { it.choose }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    tvMonth.setOnClickListener(this)
    ivMonth.setOnClickListener(this)


    rvWeek.layoutManager = GridLayoutManager(activity, 7)
    rvWeek.adapter = WeekDayAdapter(requireActivity())
    // Re-selecting the same day is ignored by comparing millis; a new day sets dateChanged so the
    // result scrolls to the top, then the calendar collapses to week view at 60dp.
    emuiCalendar.setOnDateChangedListener(object : OnDateChangedListener {
      override fun onDateChanged(widget: MaterialCalendarView, data: CalendarDay?) {
        data?.also {
          val time = data.date.time
          if (selectedDate.date.time != time) {
            selectedDate = it
            dateChanged = true
            updateAlertList(false)
            emuiCalendar?.toWeek()
            var params = emuiCalendar?.layoutParams
            if (params != null) {
              params.height = resources.getDimensionPixelSize(R.dimen.height_60dp)
            }
            emuiCalendar.layoutParams = params
          }
        }
      }
    })
    // Runs after the calendar listener is set, so the alert-day marks appear on the first draw.
    initAlertDataCalendar()
    cameraAlertList.layoutManager = LinearLayoutManager(activity)

    val alertAdapter = AlertListAdapter(requireActivity())
    adapter = alertAdapter
    alertAdapter.itemClickListener = BaseRecyclerAdapter.OnItemClickListener {
      _, position ->
      onAlertClicked(position)

    }
    // Only outside edit mode and for a valid position: asks to delete this single alert, with the
    // count 1 in the prompt.
    alertAdapter.itemLongClickListener = BaseRecyclerAdapter.OnItemLongClickListener { _, position ->
      alertAdapter.let {
        if (!it.mIsEdit && position >= 0 && it.alerts != null && !it.alerts.isEmpty() && position < it.alerts.size) {
          val message = String.format(getString(R.string.system_video_deletealerts_hint), 1)
          showDeleteDialog(message, it.alerts[position])
        }
      }
    }
    cameraAlertList.adapter = alertAdapter
    //地点列表和类型列表弹框
    val inflater = LayoutInflater.from(activity)
    // One popup and one adapter serve both the device list and the category list; onClick swaps
    // the data in the adapter.
    cameraTypeView = inflater.inflate(R.layout.alert_message_popupwindow_new, null)
    cameraTypeList = cameraTypeView.findViewById<View>(R.id.cameraTypeList) as ListView
    cameralistAndTypePopup = getPopWindowByView(cameraTypeView)
    typeAdapter = CameraAlertTypeAdapter(activity!!)
    cameraTypeList.adapter = typeAdapter
    cameraTypeList.onItemClickListener = this

    cameraTypeText.setOnClickListener(this)
    cameraDynamic.setOnClickListener(this)


    alertPullToRefresh.setPermitToRefreshNoChildView(true)
    alertPullToRefresh.setIsHeaderLoad(true)
    alertPullToRefresh.setIsFooterLoad(true)
    // Header pull: on today it reloads with cache allowed; on an earlier day it moves forward one
    // day. Example: selected the 10th gives the 11th.
    alertPullToRefresh.setOnHeaderRefreshListener {
      AntsLog.d(TAG, "onHeaderRefresh")
      headerRefresh = true
      if (selectedDate.equals(CalendarDay.today())) {
        updateAlertList(true)
      } else {
        val date = GregorianCalendar(selectedDate.year, selectedDate.month, selectedDate.day)
        date.add(Calendar.DATE, +1)
        selectedDate = CalendarDay.fromCalendar(date)
        val time = AppDateUtil.formatDate(selectedDate.date.time)
        emuiCalendar?.setSelectedDate(selectedDate)
        updateAlertList(false)
      }
    }
    // Footer pull always moves back one day, for example from the 10th to the 9th, and loads
    // without cache.
    alertPullToRefresh.setOnFooterRefreshListener {

      AntsLog.d(TAG, "onFooterRefresh ")
      selectedDate.also {
        val date = GregorianCalendar(it.year, it.month, it.day)
        date.add(Calendar.DATE, -1)
        selectedDate = CalendarDay.fromCalendar(date)
        val time = AppDateUtil.formatDate(selectedDate.date.time)
        emuiCalendar?.setSelectedDate(selectedDate)
        footerRefresh = true
        updateAlertList(false)
      }
    }

    val deviceUid = this.selectedDeviceId
    // Banner and play-time data are requested for the starting device; onItemClick asks again
    // whenever the device changes.
    AlarmBannerUtil.fetchAlertBanner(deviceUid)
    AlarmPlayTimeUtil.requestAlarmPlayTime(selectedDeviceId)

  }

  /**
   * Shows "all products" when the id is empty, unknown to DevicesManager or missing from
   * deviceMap; otherwise shows the nickname and finds its index in cameraList. The category label
   * is reset only when no categories are selected.
   */
  fun setupViews() {
    isCameraType = false
    isCameraDynamic = false
    val info = DevicesManager.getInstance().getDeviceByUid(this.selectedDeviceId)
    if (this.selectedDeviceId.length == 0 || info == null) {
      cameraTypeText.text = getString(R.string.alert_type_allProducts)
      cameraTypeList.setSelection(0)
    } else {
      val name = deviceMap[this.selectedDeviceId]
      if ((!TextUtils.isEmpty(name))) {
        cameraTypeText.text = name
        cameraList.forEachIndexed { index, s ->
          if (s.second == this.selectedDeviceId) {
            cameraTypeList.setSelection(index)
            selectedCameraTypeIndex = index
          }
        }
      } else {
        cameraTypeText.text = getString(R.string.alert_type_allProducts)
        cameraTypeList.setSelection(0)
      }
    }
    if (this.selectedCategories.size == 0) {
      this.selectedCameraDynamicIndex = 0
      cameraDynamic.setText(R.string.alert_type_allActivities)
    }
  }

  /**
   * Both header buttons first collapse the calendar to week view, then load their list into the
   * shared adapter only if it is not already there.
   */
  override fun onClick(v: View) {
    Log.d(TAG, "onClick " + v.id)
    var params: ViewGroup.LayoutParams?
    when (v.id) {
      R.id.tvMonth,
      R.id.ivMonth -> {
        emuiCalendar?.also {
          val params = it.layoutParams
          // State 100 expands the calendar to a 300dp month view; any other state collapses it to
          // a 60dp week view.
          if (it.state == 100) {
            it.toMonth()
            params.height = resources.getDimensionPixelSize(R.dimen.height_300dp)
            ivMonth.setImageResource(R.drawable.ic_alert_pull_next_new_up)
          } else {
            it.toWeek()
            params.height = resources.getDimensionPixelSize(R.dimen.height_60dp)
            ivMonth.setImageResource(R.drawable.ic_alert_pull_next_new2)
          }
          emuiCalendar.layoutParams = params
        }
      }

      R.id.cameraTypeText -> {
        emuiCalendar?.toWeek()
        params = emuiCalendar?.layoutParams
        if (params != null) {
          params.height = resources.getDimensionPixelSize(R.dimen.height_60dp)
        }
        emuiCalendar?.layoutParams = params
        ivMonth?.setImageResource(R.drawable.ic_alert_pull_next_new2)
        isCameraDynamic = false
        if (!isCameraType) {
          isCameraType = true
          typeAdapter.setTypeList(cameraList)

        }
        typeAdapter.setCurrentIndex(selectedCameraTypeIndex)
        typeAdapter.notifyDataSetChanged()
        cameraTypeList.requestLayout()
        if (isShowPopWindow) {
          requireView().findViewById<TextView>(R.id.cameraTypeText)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_push_next_new, 0)
          //显示的选择列表高度=所在Activity中主界面高度-titleBarLayout底部的Web距离屏幕顶部的高度
          val location = intArrayOf(0, 0)
          requireView().findViewById<View>(R.id.horizontalLineView).getLocationInWindow(location) //获取在当前窗口内的绝对坐标  获得控件底部距屏幕顶部的高度
          var tabBottomY = (requireActivity() as MainActivity).getTabBottomY() //获得底部控件的距离顶部的高度
          // The popup fills the space between the divider and the bottom tabs. Example: tabs
          // starting at 1800 px and the divider at 400 px give 1400 px. The cast needs
          // MainActivity as host.
          val showHeight = tabBottomY - location[1]
          cameralistAndTypePopup.showPopWindow(showHeight, requireView().findViewById<View>(R.id.horizontalLineView))
        } else {
          isShowPopWindow = true
        }
      }

      R.id.cameraDynamic -> {
        emuiCalendar?.toWeek()
        params = emuiCalendar?.layoutParams
        if (params != null) {
          params.height = resources.getDimensionPixelSize(R.dimen.height_60dp)
        }
        emuiCalendar.layoutParams = params
        ivMonth?.setImageResource(R.drawable.ic_alert_pull_next_new2)

        isCameraType = false
        if (!isCameraDynamic) {
          isCameraDynamic = true
          typeAdapter.setTypeList(typeList)

        }
        typeAdapter.setCurrentIndex(selectedCameraDynamicIndex)
        typeAdapter.notifyDataSetChanged()
        cameraTypeList.requestLayout()
        if (isShowPopWindow) {
          requireView().findViewById<TextView>(R.id.cameraDynamic)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_push_next_new, 0)
          //显示的选择列表高度=所在Activity中主界面高度-titleBarLayout底部的Web距离屏幕顶部的高度
          val location = intArrayOf(0, 0)
          requireView().findViewById<View>(R.id.horizontalLineView).getLocationInWindow(location) //获取在当前窗口内的绝对坐标  获得控件底部距屏幕顶部的高度
          var tabBottomY = (requireActivity() as MainActivity).getTabBottomY() //获得底部控件的距离顶部的高度
          val showHeight = tabBottomY - location[1]
          cameralistAndTypePopup.showPopWindow(showHeight, requireView().findViewById<View>(R.id.horizontalLineView))
        } else {
          isShowPopWindow = true
        }
      }
    }
  }

  /**
   * Clicks from any other list are ignored. A device pick reloads the list, then rebuilds the
   * category choices, calendar marks, banner and play time for the new device; the chosen
   * categories are kept.
   */
  override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
    if (parent.id == R.id.cameraTypeList) {
      val item: Pair<String, String> = typeAdapter.getItem(position) as Pair<String, String>
      if (isCameraType) {
        this.selectedDeviceId = item.second
        cameraTypeList.setSelection(position)
        updateAlertList(false)
        cameralistAndTypePopup.dismiss()
        cameraTypeText.text = item.first
        selectedCameraTypeIndex = position
        this.typeList.clear()
        this.typeList.addAll(alertmodel.getDynamicType(requireActivity(), selectedDeviceId))
        initAlertDataCalendar()
        AlarmBannerUtil.fetchAlertBanner(selectedDeviceId)
        AlarmPlayTimeUtil.requestAlarmPlayTime(selectedDeviceId)
      } else if (isCameraDynamic) {
        // "1,3" gives [1, 3]; a choice that contains the all-category value clears the selection,
        // which means no filter.
        val sel: List<Int> = intStrListToIntList(item.second)
        if (!sel.contains(Alert.AlertStatus.allCategory())) {
          selectedCategories.clear()
          selectedCategories.addAll(sel)
        } else {
          selectedCategories.clear()
        }
        cameraTypeList.setSelection(position)
        updateAlertList(false)
        cameralistAndTypePopup.dismiss()
        cameraDynamic.text = item.first
        selectedCameraDynamicIndex = position
      }
    }
  }

  /**
   * Restores full-size layout params on the root view, then takes the pending device id once: it
   * is cleared after being read.
   */
  override fun onResume() {
    super.onResume()
    mClickTime = 0L
    Log.d(TAG, "Onresume")

    FaceTagManager.getInstance().addListener(iFaceLoadInterface)

    fetchDeviceList()
    view?.apply {
      var params = layoutParams
      if (params == null) {
        params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      }
      params.height = ViewGroup.LayoutParams.MATCH_PARENT
      params.width = ViewGroup.LayoutParams.MATCH_PARENT
      layoutParams = params
    }

    val did = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID", "")
    if (did.isEmpty() == false && DevicesManager.getInstance().getDeviceByUid(did) != null) { //从推送过来的
      this.selectedDeviceId = did
      this.selectedDate = CalendarDay.today()
      this.selectedCategories.clear()
      PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", "")
    }
    setupViews()

    // The local `did` still holds the value read before it was cleared. A Mi push for that device
    // with a time is recorded, the receiver is reset, and loadAlert is cleared to force a reload.
    if (MiMessageReceiver.getIsMiPush() && did == AlertStateManager.lastUid && MiMessageReceiver.getAlertTime() != 0L) {
      Log.d(TAG, " mi push received")
      alertPushReceived = true
      pushedAlertTime = MiMessageReceiver.getAlertTime()
      pushedAlertDeviceId = MiMessageReceiver.getDeviceId()
      MiMessageReceiver.resetMiPush()
      loadAlert = false
    }
    if (!loadAlert) {
      loadAlert = true
      updateAlertList(true)
    }
  }

  /**
   * Leaving the screen also leaves edit mode, so selections do not survive a pause.
   */
  override fun onPause() {
    super.onPause()
    FaceTagManager.getInstance().removeListener(iFaceLoadInterface)
    setEdit(false)
  }

  /**
   * activity!! throws if the fragment is already detached.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    ViewCompat.setOnApplyWindowInsetsListener(activity!!.window.decorView, null)

  }

  /**
   * Unlike onResume, every reveal reloads. With no pending id and selectedCameraTypeIndex at 0,
   * the device filter is cleared; hiding leaves edit mode.
   */
  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    if (!hidden) {
      fetchDeviceList()
      val did = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID", "")
      if (did.isEmpty() == false && DevicesManager.getInstance().getDeviceByUid(did) != null) { //从推送过来的
        this.selectedDeviceId = did
        this.selectedDate = CalendarDay.today()
        this.selectedCategories.clear()
        PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", "")
      } else if (selectedCameraTypeIndex == 0) {
        this.selectedDeviceId = ""
      }
      setupViews()
      if (MiMessageReceiver.getIsMiPush() && did == AlertStateManager.lastUid && MiMessageReceiver.getAlertTime() != 0L) {
        alertPushReceived = true
        pushedAlertTime = MiMessageReceiver.getAlertTime()
        pushedAlertDeviceId = MiMessageReceiver.getDeviceId()
        MiMessageReceiver.resetMiPush()
      }
      updateAlertList(true)
      VipStatus.getInstance().fetchVipInfo()
    } else {
      setEdit(false)
    }
  }


  /**
   * Steps: skip while editing, handle the no-device case, build the day window, handle days beyond
   * retention, clamp the start, open a pushed alert, and then load asynchronously.
   */
  fun updateAlertList(isLoadCache: Boolean) {

    AntsLog.d(TAG, "updateAlertList called")
    if (mIsEdit) {
      return
    }
    if (deviceMap.isEmpty()) { //无设备
      showMessageCount(null)
      alertNoCamera?.apply {
        visibility = View.VISIBLE
        setText(R.string.alert_hint_noPairing)
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_no_connect, 0, 0)
      }
      alerts.clear()
      adapter?.setAlertList(alerts)
      alertPullToRefresh?.apply {
        setIsHeaderLoad(false)
        setIsFooterLoad(false)
      }
      return
    }
    alertPullToRefresh?.apply {
      setIsHeaderLoad(true)
      setIsFooterLoad(true)
    }
    alertNoCamera?.visibility = View.GONE
    // The window covers the whole selected day, from the 000000 suffix to the 235959 suffix.
    val endTImeMillis = AppDateUtil.parseToMillis(selectedDate.formatKey() + CALENDAR_END_TIME)
    var startTImeMillis = AppDateUtil.parseToMillis(selectedDate.formatKey() + CALENDAR_START_TIME)
    var isCloudSupport = true
    // The cloud check only applies to a selected own device without 4G; in every other case the
    // cloud is treated as supported.
    if (selectedDeviceId.isNotEmpty()) {
      val info = DevicesManager.getInstance().getDeviceByUid(selectedDeviceId)
      if (info != null && info.isMyDevice && !info.isSupport4G) {
        val cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(selectedDeviceId)
        isCloudSupport = cloudInfo != null && cloudInfo.isInService
      }
    }
    // A day that ended more than the retention period ago shows the outdated hint and an empty
    // list without querying. Example: with a seven-day retention, a day that ended eight days ago
    // lands here.
    if (System.currentTimeMillis() - endTImeMillis >= RetentionPeriods.retentionMillis) {
      if (headerRefresh) {
        alertPullToRefresh?.onHeaderRefreshComplete()
        headerRefresh = false
      }
      if (footerRefresh) {
        alertPullToRefresh?.onFooterRefreshComplete()
        footerRefresh = false
      }
      if (isCloudSupport) {
        llNoCloudTip?.visibility = View.GONE
        alertNoCamera?.apply {
          visibility = View.VISIBLE
          setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_no_alert2, 0, 0)
          setOnClickListener { }
          setText(R.string.cloud_message_outdated2)
        }
      } else {
        llNoCloudTip?.visibility = View.GONE
        alertNoCamera?.apply {
          visibility = View.VISIBLE
          setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_no_alert2, 0, 0)
          setText(R.string.cloud_message_outdated2)
        }
      }
      alerts.clear()
      adapter?.setAlertList(alerts)
      showMessageCount(null)
      return
    } else {
      alertNoCamera?.visibility = View.GONE
      llNoCloudTip?.visibility = View.GONE
      // A day that only partly lies inside retention starts at now minus retention, so only the
      // part still kept is loaded.
      if ((System.currentTimeMillis() - startTImeMillis) > RetentionPeriods.retentionMillis) {
        startTImeMillis = System.currentTimeMillis() - RetentionPeriods.retentionMillis
      }
      if (alertPushReceived) {
        // The start and end are both the pushed time, so only an alert stored at exactly that
        // moment matches. If none is found, alertPushReceived stays true and
        // updateAlertListSuccess searches the loaded list.
        val alertList = AlertRepo.loadFromLocal2(userid, arrayOf(MiMessageReceiver.getDeviceId()), pushedAlertTime, pushedAlertTime, intArrayOf())
        if (alertList != null && alertList.size > 0) {
          val alert = alertList[0]
          if (alert != null) {
            alertPushReceived = false
            pushedAlertTime = 0
            alert.setReadStatus(1)
            AlertRepo.updateAlerts(alert)
            // Type 1 alerts open the player directly, or the settings prompt when they have no
            // image; other types go through the video or message path.
            if (alert.getType() == 1) {
              if (TextUtils.isEmpty(alert.getImageUrl())) { //无显示设置
                helper.showConfirmDialog(R.string.alert_list_detial_picvideooff_2, R.string.cancel, R.string.system_goSet, PushAlertPicVideoOffListener(alert, this))
              } else {
                val i = Intent(activity, MessageAlertVideoPlayActivity2::class.java)
                i.putExtra("uid", selectedDeviceId)
                i.putExtra("alertInfo", alert)
                i.putExtra("nickname", getDeviceNickname(alert.getUid()!!))
                startActivity(i)
              }
            } else {
              if (!alert.isVideo()) {
                messageClick(alert)
                StatisticHelper.reportAlertMessageClick(activity, true)
              } else {
                videoClick(alert)
                StatisticHelper.reportAlertMessageClick(activity, false)
              }
            }

          }
        }
      }
      val deviceIds = if (selectedDeviceId.isNotEmpty()) arrayOf(selectedDeviceId) else deviceMap.keys.toTypedArray()
      // Observable.create has no subscribeOn here, so getAlert2 runs on the thread that
      // subscribes; results are delivered on the main thread and dropped once the scope ends.
      Observable.create<List<Alert>> { it.onNext(alertmodel.getAlert2(userid, isLoadCache, deviceIds, startTImeMillis, endTImeMillis, selectedCategories.toIntArray())) }
              .observeOn(AndroidSchedulers.mainThread())
              .autoDispose(scopeProvider)
              .subscribe({
                updateAlertListSuccess(it)
              })
    }
  }

  /**
   * Called only when the loaded list is empty. Outside the China server it offers a purchase when
   * the selected own non-4G device has no cloud service in effect, where missing cloud info also
   * counts; on the China server it offers a renewal when the selected day is in lockDays.
   */
  private fun setCloudCloseStatus2(): Unit {

    var isShow = false
    if (selectedDeviceId.length > 0) {
      if (!RegionConfig.isChinaServer()) {
        DevicesManager.getInstance().deviceList.forEach {
          if (it.isMyDevice && !it.isSupport4G) {
            if (it.getUid() == selectedDeviceId) {
              isShow = CloudManager.getInstance().getDeviceCloudInfo(it.getUid())?.isInService != true
              // return@forEach only skips to the next device; the loop keeps running, and since
              // uids are matched one by one the result is not changed.
              return@forEach
            }
          }
        }

        if (isShow) {

          llNoCloudTip.visibility = View.VISIBLE
          tvNoCloudTip.setText(R.string.cloud_message_cloud_service)
          tvNoCloudBuy.setOnClickListener {
            CloudManager.getInstance().openCloudPurchase("", selectedDeviceId)
            StatisticHelper.reportEvent(context, "Number_of_hits4", HashMap<String, String>())
          }
        } else {
          llNoCloudTip.visibility = View.GONE
        }
      } else {
        val device = DevicesManager.getInstance().getDeviceByUid(selectedDeviceId)
        if (device != null && device.isMyDevice && !device.isSupport4G) {
          val dateString = AppDateUtil.formatDate(selectedDate.date.time)
          Log.d("setCloudCloseStatus2", "------------------ dateString = $dateString")
          if (lockDays.contains(dateString)) {
            llNoCloudTip.visibility = View.VISIBLE
            tvNoCloudTip.setText(R.string.cloud_message_cloud_service)
            tvNoCloudBuy.setOnClickListener {
              CloudManager.getInstance().openRenewPage("", selectedDeviceId)
              StatisticHelper.reportEvent(context, "Number_of_hits4", HashMap<String, String>())
            }
          } else {
            llNoCloudTip.visibility = View.GONE
          }
        } else {
          llNoCloudTip.visibility = View.GONE
        }

      }
    } else {
      llNoCloudTip.visibility = View.GONE
    }
  }

  /**
   * Set by the calendar listener so the next successful load scrolls to the top.
   */
  private var dateChanged = false

  /**
   * Replaces the contents of the shared list, updates the count label, ends any pull indicator and
   * scrolls to the top after a pull or a date change.
   */
  private fun updateAlertListSuccess(alertList: List<Alert>) {
    alerts.clear()
    alerts.addAll(alertList)
    adapter?.setAlertList(alerts)

    showMessageCount(alertList)
    if (headerRefresh) {
      alertPullToRefresh?.onHeaderRefreshComplete()
      headerRefresh = false
      cameraAlertList.layoutManager!!.scrollToPosition(0)
    }
    if (footerRefresh) {
      alertPullToRefresh?.onFooterRefreshComplete()
      footerRefresh = false
      cameraAlertList.layoutManager!!.scrollToPosition(0)
    }
    if (dateChanged) {
      dateChanged = false
      cameraAlertList.layoutManager!!.scrollToPosition(0)
    }
    if (alertList.isEmpty()) {
      alertNoCamera?.apply {
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_no_alert2, 0, 0)
        setText(R.string.cloud_message_outdated2)
        setOnClickListener { }
        visibility = View.VISIBLE
      }
      setCloudCloseStatus2()
    } else {
      alertNoCamera?.visibility = View.GONE
      llNoCloudTip?.visibility = View.GONE
    }
    // The fallback for a pushed alert that was not in local storage: the first loaded alert with
    // the same time is marked read, saved and opened, then the loop stops.
    if (alertPushReceived) {
      for (alert in alertList) {
        if (alert != null && alert.getTime() == pushedAlertTime) {
          alertPushReceived = false
          pushedAlertTime = 0
          alert.setReadStatus(1)
          AlertRepo.updateAlerts(alert)
          if (alert.getType() == 1) {
            if (TextUtils.isEmpty(alert.getImageUrl())) { //无显示设置
              helper.showConfirmDialog(R.string.alert_list_detial_picvideooff_2, R.string.cancel, R.string.system_goSet, AlertPicVideoOffListener(alert, this))
            } else {
              val i = Intent(activity, MessageAlertVideoPlayActivity2::class.java)
              i.putExtra("uid", selectedDeviceId)
              i.putExtra("alertInfo", alert)
              i.putExtra("nickname", getDeviceNickname(alert.getUid()!!))
              startActivity(i)
            }
          } else {
            if (!alert.isVideo()) {
              messageClick(alert)
              StatisticHelper.reportAlertMessageClick(activity, true)
            } else {
              videoClick(alert)
              StatisticHelper.reportAlertMessageClick(activity, false)
            }
          }
          break
        }
      }
    }

  }


  /**
   * Registered in onCreate, so both subscriptions last as long as scopeProvider's scope. A refresh
   * event reloads without cache and schedules a redraw, but is ignored while hidden;
   * onHiddenChanged reloads on reveal.
   */
  private fun registerRxBus() {

    RxBus.getInstance().toObservable(AlertRefreshEvent::class.java).observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).subscribe {
      if (!isHidden) {
        updateAlertList(false)
        delayedRefresh()
      }
    }
    // IndexHolder carries the day count passed to lockDate.
    RxBus.getInstance().toObservable(IndexHolder::class.java).observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).subscribe {
      Log.d("lockDate", "------------------------ AlertLockListEvent =${it.index}")
      if (!isHidden) {
        lockDate(it.index)
      }
    }
  }


  /**
   * The alert whose download was started most recently by videoClick.
   */
  internal var latestAlertInfo: Alert? = null

  /**
   * Downloads and plays only for a 4G device, an active cloud service or a user without the VIP
   * restriction; otherwise the player opens with an empty path.
   */
  fun videoClick(info: Alert) {


    val device = DevicesManager.getInstance().getDeviceByUid(info.getUid()!!)
    val cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(info.getUid()!!)
    if ((device != null && device.isSupport4G() || cloudInfo != null && cloudInfo.isInService || !VipStatus.getInstance().isVipRestricted())) {
      val callback = NewAlertVideoDownloadCallback(info, this)
      latestAlertInfo = info
      val filePath = info.getLocalVideoPath(activity!!)
      // A connected alert starts a download into its local path. A downloading one only shows a
      // toast. A downloaded one plays if its file exists, otherwise its status goes back to not
      // downloaded and videoClick runs again. Any other state on a disconnected alert does
      // nothing.
      if (info.isConnected()) {
        mActivity.showLoading()
        info.setDownloadStatus(Alert.AlertStatus.downloading())
        helper.showToast(R.string.alert_camera_hint_loading1)
        AlertVideoDownload(info, mActivity, callback).execute(info.getVideoUrl(), info.getLocalVideoPath(mActivity))
      } else if (info.getDownloadStatus() == Alert.AlertStatus.downloading()) {
        helper.showToast(R.string.alert_camera_hint_loading2)
      } else if (info.getDownloadStatus() == Alert.AlertStatus.downloaded()) {
        if (File(filePath).exists()) {
          startPlayVideo(filePath!!, info)
        } else {
          info.setDownloadStatus(Alert.AlertStatus.notDownloaded())
          AlertRepo.updateAlerts(info)
          videoClick(info)
        }
      }
    } else {
      startPlayVideo("", info)
    }
  }

  /**
   * Whether the alert is already in choosedAlert decides between deselect and select. Select-all
   * turns on when every shown alert is picked, for example the fifth of five, and a pick of an
   * alert that is not the user's own shows the shared-device toast once per edit session.
   */
  fun chooseMessage(alert: Alert, position: Int) {
    // if it was selected, remove it
    alert.choose = !alert.choose
    if (choosedAlert.contains(alert)) {
      choosedAlert.remove(alert)
      adapter?.mIsSelectAll = (false)
      allAlertCount--

    } else {
      choosedAlert.add(alert)
      adapter?.mIsSelectAll = (choosedAlert.size == alerts.size)
      allAlertCount++
      if (hasShowShareDeviceToast && !alert.isMy) {
        hasShowShareDeviceToast = false
        showShareDeviceMessageDeleteToast()
      }
    }
    adapter?.notifyItemChanged(position)

    // In history select-all mode the parent gets allAlertCount; otherwise it gets the number of
    // picked alerts.
    if (mIsSelectHistoryAll) {
      if (parentFragment is NewAlertFragment) {
        (parentFragment as NewAlertFragment).chooseMessage(true, allAlertCount)
      }
    } else {
      if (parentFragment is NewAlertFragment) {
        (parentFragment as NewAlertFragment).chooseMessage(false, choosedAlert.size)
      }
    }
  }


  /**
   * Two opens 500 ms apart: the second falls within 800 ms and is ignored.
   */
  internal fun startPlayVideo(videoPath: String, alert: Alert) {
    if (activity == null) {
      return
    }
    if (System.currentTimeMillis() - mClickTime < 800) {
      return
    }
    mClickTime = System.currentTimeMillis()
    val intent = Intent(activity, MessageAlertVideoPlayActivity2::class.java)
    intent.putExtra("uid", selectedDeviceId)
    intent.putExtra("path", videoPath)
    intent.putExtra("alertInfo", alert)
    intent.putExtra("nickname", getDeviceNickname(alert.getUid()!!))

    startActivity(intent)
  }

  /**
   * Returns false with a toast when nothing is picked and history select-all has no positive
   * count; otherwise shows the confirm dialog with the matching count and returns true.
   */
  fun deleteChooseAlert(): Boolean {
    if (choosedAlert.isEmpty() && (!mIsSelectHistoryAll || allAlertCount <= 0)) {
      helper.showToast(R.string.alert_delete_no_message)
      return false
    } else {
      val message = String.format(getString(R.string.system_video_deletealerts_hint), if (mIsSelectHistoryAll) allAlertCount else choosedAlert.size)
      showDeleteDialog(message)
      return true
    }
  }

  /**
   * `alert` is set for a single long-press delete and null for a batch; DeleteAlertDialogListener
   * gets it together with this fragment.
   */
  private fun showDeleteDialog(message: String, alert: Alert? = null) {
    val dialog = SimpleDialogFragment.newInstance()
            .setMessage(message)
            .setLeftButtonText(getString(R.string.system_cancel))
            .setRightButtonText(getString(R.string.system_confirm2))
            .setLeftButtonTextColor(R.color.btn_simple_dialog_left)
            .setRightButtonTextColor(R.color.color_4286FE)
            .setDialogClickListener(DeleteAlertDialogListener(alert, this))
    dialog.show(childFragmentManager)
  }


  /**
   * In history select-all mode the repository marks the selected device's messages read, and each
   * shown alert gets read status 1 if chosen or 0 if not; otherwise only the picked alerts become
   * read. The posted event triggers the reload subscription.
   */
  fun readChooseAlert(): Boolean {
    if (choosedAlert.isEmpty() && (!mIsSelectHistoryAll || allAlertCount <= 0)) {
      helper.showToast(R.string.alert_delete_no_message)
      return false
    } else {

      if (mIsSelectHistoryAll) {
        AlertRepo.updateReadMessage(selectedDeviceId)
        for (alert in alerts) {
          alert.setReadStatus(if (alert.choose) 1 else 0)
        }
        AlertRepo.updateAlerts(alerts.toTypedArray())
      } else {
        for (alert in choosedAlert) {
          alert.setReadStatus(1)
        }
        AlertRepo.updateAlerts(choosedAlert.toTypedArray())
      }
      RxBus.getInstance().post(AlertRefreshEvent())
      return true
    }
  }


  /**
   * For a positive day count, dates from day+1 days ago through retentionDays ago are locked.
   * Example: day 3 and seven retention days lock the dates 4, 5, 6 and 7 days back. The 86400L
   * keeps the multiplication in Long.
   */
  private fun lockDate(day: Int) {
    lockDays.clear()
    try {
      Log.d("lockDate", "------------------------ day =" + day)
      val today = System.currentTimeMillis()
      if (day > 0) {
        for (j in day + 1..RetentionPeriods.retentionDays) {
          val currentConvertDate = AppDateUtil.formatDate(today - (j * 86400L * 1000))
          Log.d("lockDate", "------------------------ date =" + currentConvertDate)
          lockDays.add(currentConvertDate)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Log.d("lockDate", "------------------------ day =" + e.message)
    }
    Log.d("lockDate", "------------------------ lockDays =" + lockDays.size)
    Log.d("lockDate", "------------------------ selectedDate!!.toFullTimeString() =" + selectedDate.formatKey())

    // The calendar cannot go further back than `day` days; a day count of zero or less removes the
    // limit.
    emuiCalendar.setMinimumDate(if (day > 0) CalendarDay.fromDate(Date(System.currentTimeMillis() - day * 86400L * 1000)) else null)
  }

  fun getSelectDeviceUid(): String {
    return this.selectedDeviceId
  }

  /**
   * Every call clears the selection. Pull-to-refresh is allowed only outside edit mode and when
   * there are devices.
   */
  fun setEdit(isEdit: Boolean) {
    hasShowShareDeviceToast = true
    mIsEdit = isEdit
    choosedAlert.clear()
    for (alert in alerts) {
      alert.choose = false
    }
    alertPullToRefresh?.setIsHeaderLoad(!mIsEdit && !deviceMap.isEmpty())
    alertPullToRefresh?.setIsFooterLoad(!mIsEdit && !deviceMap.isEmpty())
    adapter?.mIsEdit = mIsEdit
    adapter?.mIsSelectAll = (mIsSelectTodayAll || mIsSelectHistoryAll)
    adapter?.notifyDataSetChanged()


    var params: ViewGroup.LayoutParams?
    if (mIsEdit) {
      rlMonth?.visibility = View.GONE
      rvWeek?.visibility = View.GONE
      params = emuiCalendar?.layoutParams
      if (params != null) {
        params.height = 1
      }

      emuiCalendar?.layoutParams = params
      ivMonth?.setImageResource(R.drawable.ic_alert_pull_next_new2)
      llType?.visibility = View.GONE
    } else {
      mIsSelectTodayAll = false
      mIsSelectHistoryAll = false
      rlMonth?.visibility = View.VISIBLE
      rvWeek?.visibility = View.VISIBLE
      emuiCalendar?.toWeek()
      params = emuiCalendar?.layoutParams
      if (params != null) {
        params.height = resources.getDimensionPixelSize(R.dimen.height_60dp)
      }
      emuiCalendar?.layoutParams = params
      ivMonth?.setImageResource(R.drawable.ic_alert_pull_next_new2)
      llType?.visibility = View.VISIBLE
    }
  }

  fun getAdapter(): AlertListAdapter? {
    return this.adapter
  }

  fun setAdapter(adapter: AlertListAdapter?) {
    this.adapter = adapter
  }

  protected fun getCALENDAR_START_TIME(): String {
    return this.CALENDAR_START_TIME
  }

  protected fun getCALENDAR_END_TIME(): String {
    return this.CALENDAR_END_TIME
  }

  fun getAllAlertCount(): Int {
    return this.allAlertCount
  }

  fun setAllAlertCount(allAlertCount: Int) {
    this.allAlertCount = allAlertCount
  }

  /**
   * Returns to today, then applies the same pending-id rule as onHiddenChanged before reloading
   * with cache allowed.
   */
  fun switchDevice() {
    this.selectedDate = CalendarDay.today()

    emuiCalendar?.also {
      it.setSelectedDate(this.selectedDate)
    }

    fetchDeviceList()
    val did = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID", "")
    if (did.isEmpty() == false && DevicesManager.getInstance().getDeviceByUid(did) != null) { //从推送过来的
      this.selectedDeviceId = did
      this.selectedDate = CalendarDay.today()
      this.selectedCategories.clear()
      PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", "")
    } else if (selectedCameraTypeIndex == 0) {
      this.selectedDeviceId = ""
    }
    setupViews()

    updateAlertList(true)

  }

  /**
   * Colours the number inside the formatted text. Example: for 12 alerts the first "12" found gets
   * the span, with a length of 2; a single alert colours the first "1".
   */
  private fun showMessageCount(alerts: List<Alert>?) {
    if (alerts != null && !alerts.isEmpty()) {
      if (alerts.size == 1) {
        val message = resources.getString(R.string.alert_message_one)
        tvMsgCount.text = message
        val style = SpannableStringBuilder(message)
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_4286FE)), message.indexOf("1"), message.indexOf("1") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tvMsgCount.text = style
      } else {
        val message = resources.getString(R.string.alert_message_mutiple, alerts.size)
        tvMsgCount.text = message
        val style = SpannableStringBuilder(message)
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_4286FE)), message.indexOf(alerts.size.toString()), message.indexOf(alerts.size.toString()) + alerts.size.toString().length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tvMsgCount.text = style
      }
    } else {
      tvMsgCount.text = resources.getString(R.string.alert_message_noalert)
    }
  }

  /**
   * Keeps a per-URL flag, where -1 is unset, 0 is failed and 1 is succeeded. The first result is
   * reported as success or failure, and a success after a stored failure is reported as
   * SUCCESS_AFTER_FAILURE. Example: fail, fail, success gives FAILURE, then nothing, then
   * SUCCESS_AFTER_FAILURE.
   */
  @SuppressLint("CheckResult")
  internal fun downloadAlertVideoStatistic(alert: Alert?, isSuccess: Boolean) {
    if (alert == null || TextUtils.isEmpty(alert.getVideoUrl())) {
      return
    }
    if (helper.getInt("DOWNLOAD_ALERT_VIDEO" + alert.getVideoUrl(), -1) == -1) {
      StatisticHelper.reportDownloadAlertVideo(activity, if (isSuccess) StatisticHelper.DownloadAlertVideoEvent.SUCCESS else StatisticHelper.DownloadAlertVideoEvent.FAILURE)
    } else if (helper.getInt("DOWNLOAD_ALERT_VIDEO" + alert.getVideoUrl(), -1) == 0 && isSuccess) {
      StatisticHelper.reportDownloadAlertVideo(activity, StatisticHelper.DownloadAlertVideoEvent.SUCCESS_AFTER_FAILURE)
    }
    helper.putInt("DOWNLOAD_ALERT_VIDEO" + alert.getVideoUrl(), if (isSuccess) 1 else 0)
  }

  internal fun showShareDeviceMessageDeleteToast() {
    if (helper != null) {

      helper.showToast(R.string.alert_share_message)
    }
  }

  /**
   * "1,4,7" gives [1, 4, 7] and "5" gives [5]; Integer.parseInt throws NumberFormatException for
   * empty, spaced or non-numeric parts.
   */
  private fun intStrListToIntList(input: String): List<Int> {
    val res = ArrayList<Int>()
    if (input.contains(',')) {
      val strs = input.split(',')
      for (str in strs) {
        res.add(Integer.parseInt(str))
      }
    } else {
      res.add(Integer.parseInt(input))
    }
    Log.d(TAG, " intStrListToIntList : " + Arrays.toString(res.toIntArray()))
    return res
  }

  fun getHasShowShareDeviceToast(): Boolean {
    return hasShowShareDeviceToast
  }

  fun setHasShowShareDeviceToast(hasShow: Boolean) {
    this.hasShowShareDeviceToast = hasShow
  }

  /**
   * The today and history modes exclude each other; every shown alert is added to choosedAlert.
   */
  fun setSelectAll(selectTodayAll: Boolean) {
    mIsSelectTodayAll = selectTodayAll
    mIsSelectHistoryAll = !selectTodayAll
    adapter?.mIsSelectAll = (true)
    choosedAlert.clear()
    choosedAlert.addAll(alerts)
    adapter?.notifyDataSetChanged()
  }

  public fun cancelEdit() {
    if (mIsEdit) {
      setEdit(false)
    }
  }


  /**
   * 通知消息点击
   */
  fun messageClick(alertInfo: Alert) {
    if (activity == null) {
      return
    }
    val info = DevicesManager.getInstance().getDeviceByDid(alertInfo.getUid())
    if (info == null) {
      helper.showToast(R.string.device_not_exist)
      return
    }
    if (!info.online) {
      AntsLog.d(TAG, "device is offline")
      helper.showMessage(R.string.camera_hint_noConnection)
      return
    }
    if (System.currentTimeMillis() - mClickTime < 800) {
      return
    }
    mClickTime = System.currentTimeMillis()
    val cloudService = CloudManager.getInstance().getDeviceCloudInfo(info.UID)
    if (cloudService != null && cloudService.isInService && cloudService.hasBind()) {
      RxBus.getInstance().post(CloudPlan(info.nickName, info.UID, alertInfo.getTime(), true))
      AntsLog.d(TAG, "seekTime = ${alertInfo.getTime()}")
    } else {
      if (info.videoAlertFlag) {
        AntsLog.d(TAG, "Jump  to camera:" + info.UID
                + ", at time:" + AppDateUtil.formatToNormalStyle(alertInfo.getTime()))
        toLive(info.did, info.isSetPincode == 1, alertInfo.getTime())
      } else {
        showVideoImageCloseDialog(info)
      }
    }
  }

  /**
   * 视频录像关闭时的提示
   */
  private fun showVideoImageCloseDialog(deviceInfo: DeviceInfo) {
    helper.showConfirmDialog(R.string.alert_hint_noPicVideo, R.string.cancel, R.string.system_goSet, VideoImageCloseListener(deviceInfo, this))
  }


  /**
   * 跳转到直播页面
   */
  internal fun toLivePage(alert: Alert) {
    val info = DevicesManager.getInstance().getDeviceByUid(alert.getUid())
    if (info == null) {
      helper.showToast(R.string.device_not_exist)
      return
    }
    toLive(info.did, true, alert.getTime())
  }


  /**
   * Unknown uids fall back to the system_number text followed by CameraUtil.getShowDeviceId(uid,
   * false).
   */
  protected fun getDeviceNickname(deviceUid: String): String? {
    return if (deviceMap.containsKey(deviceUid)) deviceMap[deviceUid] else getString(R.string.system_number) + CameraUtil.getShowDeviceId(deviceUid, false)
  }

  fun getAlertSize(): Int {
    return alerts.size
  }

  /**
   * In edit mode a tap toggles the selection. Otherwise it needs a network or a downloaded video.
   * Known-category alerts not of type 1 take the video or message path; the rest open the settings
   * prompt when they have no image, or the player without a file path.
   */
  fun onAlertClicked(position: Int) {
    val alert = alerts[position]
    fromNotification = false
    if (!mIsEdit) {
      if (helper.isNetworkAvailable() || alert.getDownloadStatus() == Alert.AlertStatus.downloaded()) {
        StatisticHelper.reportYiEvent(context, YiEvent.MessageListClick)
        alert.setReadStatus(1)
        AlertRepo.updateAlerts(alert)
        val device = DevicesManager.getInstance().getDeviceByDid(alert.getUid()!!)
        if (alert.getType() != 1 && alert.getCategory() != Alert.CATEGORY_UNKNOWN) {
          if (alert.isVideo()) {
            videoClick(alert)
            StatisticHelper.reportAlertMessageClick(activity, false)
          } else {
            messageClick(alert)
            StatisticHelper.reportAlertMessageClick(activity, true)
          }
        } else if (TextUtils.isEmpty(alert.getImageUrl())) { //无显示设置
          helper.showConfirmDialog(R.string.alert_list_detial_picvideooff_2, R.string.cancel, R.string.system_goSet, PicVideoOffListener(device, this))
        } else {
          val i = Intent(activity, MessageAlertVideoPlayActivity2::class.java)
          i.putExtra("uid", selectedDeviceId)
          i.putExtra("alertInfo", alert)
          i.putExtra("nickname", getDeviceNickname(alert.getUid()!!))
          startActivity(i)
        }
      } else {
        helper.showMessage(R.string.network_connectNetworkFailed)
      }
    } else {
      chooseMessage(alert, position)
    }
  }

  fun notifyDataSetChanged() {
    adapter?.notifyDataSetChanged()
  }

  fun isAlertEmpty() = alerts.isEmpty()

  /**
   * Marks every shown alert as chosen along the way, and returns true if any of them is not the
   * user's own.
   */
  fun hasShareAlert(): Boolean {
    var res = false
    alerts.forEach {
      it.choose = true
      if (res || !it.isMy) {
        res = true
      }
    }
    return res
  }

}
