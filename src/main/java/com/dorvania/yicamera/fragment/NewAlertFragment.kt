/*
 * Hosts the alerts screen. A two-page pager holds the alert list and the notification list, and a
 * banner or text tip comes from AlertBannerEvent posts on RxBus. The menu popup offers
 * mark-all-read and delete. Delete switches on an edit mode that puts a delete and mark-read panel
 * on the activity's root layout. The class keeps mIsEdit, the select-all flags and the last banner
 * event, and it calls newAlertListFragment directly for selection, counts and deletes. Views bound
 * in onViewCreated are lateinit, so setEdit and chooseMessage only work after it has run.
 */
package com.dorvania.yicamera.fragment

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.AlertStateManager
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.constants.RetentionPeriods
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.facetag.FaceImage
import com.dorvania.yicamera.facetag.FaceTag
import com.dorvania.yicamera.facetag.FaceTagListener
import com.dorvania.yicamera.facetag.FaceTagManager
import com.dorvania.yicamera.facetag.FaceTagPayload
import com.dorvania.yicamera.receiver.MiMessageReceiver
import com.dorvania.yicamera.event.AlertBannerEvent
import com.dorvania.yicamera.bus.event.AlertRefreshEvent
import com.dorvania.yicamera.util.GlideUtils
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.view.ScrollableViewPager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.dorvania.yicamera.adapter.BaseFragmentPagerAdapter
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ad.VipStatus
import com.syvolin.yiplayer.ui.PermissionExceptionDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * Every clickable view in the fragment, the popup menu and the delete panel uses this class as its
 * listener, so all clicks go through onClick.
 */
class NewAlertFragment : BaseFragment(), View.OnClickListener {
  private var isDelete = false
  val TAG = "NewAlertFragment"
  /**
   * Built once in onViewCreated from the operation menu layout, and shown under imageMenu by
   * onClick.
   */
  private var menuPopupWindow: PopupWindow? = null
  /**
   * Inflated once and reused. setEdit attaches it to mainRelative on entering edit mode and
   * removes it on leaving.
   */
  private lateinit var alertDeleteView: View
  private lateinit var alertDeleteText: TextView
  /**
   * Covers the panel actions while nothing is selected. chooseMessage shows it for a count of 0
   * and hides it otherwise.
   */
  private lateinit var vBlock: View
  private lateinit var tvSelectDownload: TextView
  private lateinit var tvSelectRead: TextView
  private lateinit var mainRelative: ViewGroup
  /**
   * Kept so that onResume can dismiss a dialog that was still open when the fragment paused.
   */
  private var alertSelectDialogFragment: AlertSelectDialogFragment? = null
  /**
   * The same instance is handed to the pager adapter, so direct calls here act on the page the
   * user sees.
   */
  private var newAlertListFragment = NewAlertListFragment()
  private var newNotifyListFragment = NewNotifyListFragment()
  /**
   * These three are filled in by onHiddenChanged from MiMessageReceiver when the fragment is shown
   * after a matching push.
   */
  private var alertPushReceived = false
  private var pushedAlertTime: Long = 0
  private var pushedAlertDeviceId = ""

  //alertFragment的编辑的状态
  protected var mIsEdit = false

  /**
   * After a choice in the select dialog, at most one of the two select-all flags is true.
   * setEdit(false) clears both.
   */
  protected var mIsSelectTodayAll = false

  protected var mIsSelectHistoryAll = false

  /**
   * Dismisses only when the dialog exists and is showing. dismissAllowingStateLoss lets this run
   * even after the state has been saved, and any exception is printed instead of thrown.
   */
  private fun closeAlertSelectDialog() {
    try {
      if (alertSelectDialogFragment != null && alertSelectDialogFragment!!.dialog != null && alertSelectDialogFragment!!.dialog!!.isShowing) {
        alertSelectDialogFragment!!.dismissAllowingStateLoss()
        alertSelectDialogFragment = null
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * The last banner event is cached, so that selecting the first tab again can show the banner
   * without a new post.
   */
  private var alertBannerEvent: AlertBannerEvent? = null
  /**
   * The subscription is bound to scopeProvider through AutoDispose, so it ends with the fragment's
   * scope. Events are delivered on the main thread because showAlertBanner changes views.
   */
  private fun registerRxBus() {
    RxBus.getDefault().toObservable(
        AlertBannerEvent::class.java).observeOn(
        AndroidSchedulers.mainThread()).`as`(
        AutoDispose.autoDisposable(scopeProvider)).subscribe(
        Consumer { event ->
          alertBannerEvent = event
          if (alertBannerEvent != null)
          showAlertBanner(alertBannerEvent!!)
        })
  }

  /**
   * There are three cases. An empty url hides both the banner and the tip. With isImage set, the
   * url is loaded as a bitmap and the banner is sized to it. Otherwise the url text itself is
   * shown in the tip. In both visible cases, a click routes on type: 1 opens the service page, 3
   * shows the purchase dialog, and any other value opens cloud purchase.
   */
  private fun showAlertBanner(alertBannerEvent: AlertBannerEvent) {
    if (!TextUtils.isEmpty(alertBannerEvent.url)) {
      if (alertBannerEvent.isImage) {
        GlideUtils.loadBitmapDrawable(requireActivity(), alertBannerEvent.url, object : SimpleTarget<BitmapDrawable>() {

          override fun onResourceReady(resource: BitmapDrawable, transition: Transition<in BitmapDrawable>?) {
            try {
              if (resource.bitmap != null) {
                val w = resource.bitmap.width
                val h = resource.bitmap.height
                // Example: short side 1080 px and a 60 px margin give width 1080 - 120 = 960. A
                // 750×250 bitmap then gets height 250 * 960 / 750 = 320, using integer division. A
                // bitmap width of 0 throws an ArithmeticException, which the catch below turns
                // into a hidden banner.
                val margin = resources.getDimensionPixelSize(R.dimen.layout_margin_20dp)
                val width = ScreenUtil2.getShortSide(this@NewAlertFragment.requireActivity()) - margin * 2
                val height = h * width / w

                // The container is the short side minus 20dp and 15dp wide, and 10dp taller than
                // the image, which is pinned to its bottom.
                val rlWidth = ScreenUtil2.getShortSide(this@NewAlertFragment.requireActivity()) - resources.getDimensionPixelSize(R.dimen.layout_margin_20dp) - resources.getDimensionPixelSize(R.dimen.layout_margin_15dp)
                val rlHeight = height + resources.getDimensionPixelSize(R.dimen.layout_margin_10dp)
                val rlLayoutParams = requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner).layoutParams
                val rlParams = rlLayoutParams as RelativeLayout.LayoutParams
                rlParams.width = rlWidth
                rlParams.height = rlHeight
                rlParams.leftMargin = margin
                rlParams.bottomMargin = margin
                // Places the banner directly above toolLine.
                rlParams.addRule(RelativeLayout.ABOVE, R.id.toolLine)
                requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner).layoutParams = rlParams

                val layoutParams = requireView().findViewById<ImageView>(R.id.ivCloudAdBanner).layoutParams
                val params = layoutParams as RelativeLayout.LayoutParams
                params.width = width
                params.height = height
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                requireView().findViewById<ImageView>(R.id.ivCloudAdBanner).layoutParams = params

                requireView().findViewById<ImageView>(R.id.ivCloudAdBanner).setImageBitmap(resource.bitmap)
                requireView().findViewById<ImageView>(R.id.ivCloudAdBanner).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner).visibility = View.VISIBLE
                val llCloudBuyTip = requireView().findViewById<LinearLayout>(R.id.llCloudBuyTip)
                // The image banner and the text tip are never shown together, so showing the image
                // hides the tip.
                llCloudBuyTip?.visibility = View.GONE
              } else {
                requireView().findViewById<ImageView>(R.id.ivCloudAdBanner).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner).visibility = View.GONE
              }
            } catch (e: Exception) {
              e.printStackTrace()
              requireView().findViewById<ImageView>(R.id.ivCloudAdBanner).visibility = View.GONE
              requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner).visibility = View.GONE
            }
          }
        })
        // The same type routing is set on the text tip below. Each call passes the device uid
        // currently selected in the alert list.
        requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner).setOnClickListener {
          if (alertBannerEvent.type == 1) {
            CloudManager.getInstance().openService("C36", newAlertListFragment.getSelectDeviceUid())
          } else if (alertBannerEvent.type == 3) {
            ChinaPurchaseDialogFragment.getInstance("C38", newAlertListFragment.getSelectDeviceUid()).show(activity)
          } else {
            CloudManager.getInstance().openCloudPurchase("C37", newAlertListFragment.getSelectDeviceUid())
          }
        }
        // Closing only sets the banner to GONE. A new event, or selecting the first tab again,
        // shows it again through the cached event.
        requireView().findViewById<ImageView>(R.id.ivCloudAdBannerClose)?.setOnClickListener {
          val rlCloudAdBanner = requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner)
          rlCloudAdBanner?.visibility = View.GONE
        }
      } else {
        // For a text event, the url field holds the tip text, and the image banner is hidden.
        val llCloudBuyTip = requireView().findViewById<LinearLayout>(R.id.llCloudBuyTip)
        llCloudBuyTip?.visibility = View.VISIBLE
        val tvCloudBuyTip1 = requireView().findViewById<TextView>(R.id.tvCloudBuyTip1)
        tvCloudBuyTip1?.text = alertBannerEvent.url

        requireView().findViewById<LinearLayout>(R.id.llCloudBuyTip)?.setOnClickListener {
          if (alertBannerEvent.type == 1) {
            CloudManager.getInstance().openService("C36", newAlertListFragment.getSelectDeviceUid())
          } else if (alertBannerEvent.type == 3) {
            ChinaPurchaseDialogFragment.getInstance("C38", newAlertListFragment.getSelectDeviceUid()).show(activity)
          } else {
            CloudManager.getInstance().openCloudPurchase("C37", newAlertListFragment.getSelectDeviceUid())
          }

        }
        val rlCloudAdBanner = requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner)
        rlCloudAdBanner?.visibility = View.GONE
      }
    } else {
      val rlCloudAdBanner = requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner)
      rlCloudAdBanner?.visibility = View.GONE

      val llCloudBuyTip = requireView().findViewById<LinearLayout>(R.id.llCloudBuyTip)
      llCloudBuyTip?.visibility = View.GONE
    }
  }

  /**
   * The dialog's callback sets the scope. "Today" selects the loaded list and shows getAlertSize.
   * History asks AlertRepo for a count across the retention window and stores it in allAlertCount.
   */
  private fun showAlertSelectTypeDialog() {
    alertSelectDialogFragment = AlertSelectDialogFragment()
    alertSelectDialogFragment?.setOnSelectAlertMessageListener(object : AlertSelectDialogFragment.OnSelectAlertMessageListener {
      override fun onSelect(isSelectToday: Boolean) {
        mIsSelectTodayAll = isSelectToday
        mIsSelectHistoryAll = !isSelectToday
        val hasShareDevice = newAlertListFragment.hasShareAlert()
        newAlertListFragment.setSelectAll(isSelectToday)
        vBlock.visibility = View.GONE

        if (isSelectToday) {
          requireView().findViewById<TextView>(R.id.alertSelectCount).text = getString(R.string.alert_select_numSeleted, newAlertListFragment.getAlertSize())
        } else {
          val uniqueId = UserManager.getInstance().user.userAccount
          val devices: Array<String>
          // An empty selected uid means every device in deviceMap is counted.
          if (newAlertListFragment.getSelectDeviceUid().isEmpty()) {
            devices = newAlertListFragment.deviceMap.keys.toTypedArray()
          } else {
            devices = listOf(newAlertListFragment.getSelectDeviceUid()).toTypedArray()
          }
          // startTime holds the current time and endTime holds the current time minus the
          // retention period. They are passed with endTime, the earlier instant, first.
          val startTime = System.currentTimeMillis()
          val endTime = System.currentTimeMillis() - RetentionPeriods.retentionMillis
          newAlertListFragment.allAlertCount = AlertRepo.getAllAlertCount(uniqueId, devices, endTime, startTime)
          requireView().findViewById<TextView>(R.id.alertSelectCount).text = getString(R.string.alert_select_numSeleted, newAlertListFragment.allAlertCount)
        }

        // The share-device toast shows only while the list fragment's flag is set, and clearing
        // the flag keeps it from repeating.
        if (hasShareDevice && newAlertListFragment.hasShowShareDeviceToast) {
          showShareDeviceMessageDeleteToast()
          newAlertListFragment.hasShowShareDeviceToast = false
        }
      }
    })
    alertSelectDialogFragment?.show(childFragmentManager, "AlertSelectDialogFragment")
  }

  private fun showReadedDialog() {
    // On confirm, every message is marked read via the null argument, the list reloads, and
    // AlertRefreshEvent tells other subscribers to refresh.
    SimpleDialogFragment.newInstance().setMessage(getString(R.string.alert_mark_all_readed)).setLeftButtonText(getString(R.string.system_cancel)).setLeftButtonTextColor(R.color.color_4286FE).setRightButtonText(getString(R.string.system_confirm2)).setRightButtonTextColor(R.color.color_4286FE).setDialogClickListener(object : DialogButtonListener {
      override fun onLeftClick(fragment: SimpleDialogFragment) {}

      override fun onRightClick(fragment: SimpleDialogFragment) {
        AlertRepo.updateReadMessage(null)
        newAlertListFragment.updateAlertList(false)
        RxBus.getDefault().post(AlertRefreshEvent())
      }
    }).show(childFragmentManager)
  }

  private fun showShareDeviceMessageDeleteToast() {
    val helper = helper
    helper?.showMessage(R.string.alert_share_message)
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Each time the fragment is created with notifications disabled, the permission dialog is
    // shown with KEY_TYPE 112, passed on unchanged.
    val managerCompat = NotificationManagerCompat.from(requireActivity())
    if (!managerCompat.areNotificationsEnabled()) {
      val permissionExceptionDialogFragment = PermissionExceptionDialogFragment()
      val bundle = Bundle()
      bundle.putInt("KEY_TYPE", 112)
      permissionExceptionDialogFragment.arguments = bundle
      permissionExceptionDialogFragment.show(requireActivity())
    }

    // The RxBus subscription starts here in onCreate, so banner events can arrive before the view
    // exists.
    registerRxBus()
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_alert_new, null)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Uses activity!!, so it throws if the fragment is already detached.
    ViewCompat.setOnApplyWindowInsetsListener(activity!!.window.decorView, null)
    // Clears face-tag alert data that FaceTagManager holds on the alerts' behalf.
    FaceTagManager.getInstance().clearAlerts()
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // !hidden.not() equals hidden. Going hidden leaves edit mode and stops here, and the rest runs
    // only when the fragment becomes visible.
    if (!hidden.not()) {
      setEdit(false)
      return
    }
    val uid = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID", "")
    // The stored device uid is cleared only if that device is still known. It is compared with
    // AlertStateManager.lastUid below either way.
    if (uid.isNotEmpty() && DevicesManager.getInstance().getDeviceByUid(uid) != null) {
      PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", "")
    }
    // Push data is taken only for a MiPush whose uid matches lastUid and whose alert time is
    // non-zero. It is then reset, so it is consumed once.
    if ((MiMessageReceiver.getIsMiPush() && uid == AlertStateManager.lastUid) && MiMessageReceiver.getAlertTime() != 0L) {
      alertPushReceived = true
      pushedAlertTime = MiMessageReceiver.getAlertTime()
      pushedAlertDeviceId = MiMessageReceiver.getDeviceId()
      MiMessageReceiver.resetMiPush()
    }
    VipStatus.getInstance().fetchVipInfo()
  }

  override fun onPause() {
    super.onPause()
    // Paired with addListener in onResume, so face callbacks arrive only while resumed. Pausing
    // also leaves edit mode.
    FaceTagManager.getInstance().removeListener(iFaceLoadInterface)
    setEdit(false)
  }

  override fun onResume() {
    super.onResume()
    Log.d(TAG, "Onresume")
    FaceTagManager.getInstance().addListener(iFaceLoadInterface)
    // Dismisses a select dialog left over from before the pause.
    closeAlertSelectDialog()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Swiping is disabled, so pages change only through the tabs. The two listeners keep the tab
    // indicator and the pager in sync.
    requireView().findViewById<ScrollableViewPager>(R.id.alertViewPager).setScrollable(false)
    requireView().findViewById<ScrollableViewPager>(R.id.alertViewPager).addOnPageChangeListener(
        TabLayout.TabLayoutOnPageChangeListener(
            requireView().findViewById<TabLayout>(R.id.tabLayout)))
    requireView().findViewById<ScrollableViewPager>(R.id.alertViewPager).adapter = BaseFragmentPagerAdapter(childFragmentManager, newAlertListFragment, newNotifyListFragment)
    // A limit of 2 keeps both pages alive when switching tabs.
    requireView().findViewById<ScrollableViewPager>(R.id.alertViewPager).offscreenPageLimit = 2
    requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ScrollableViewPager>(R.id.alertViewPager)))
    requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        Log.d("onViewCreated", "----------------------- onTabSelected = ${tab?.position}")
        // A null tab becomes -1 and is treated as not the alerts tab.
        val currentPagePosition = tab?.position ?: -1
        val selected = (currentPagePosition == 0)
        // The menu is dimmed to half alpha and disabled on every tab but the first. The banner and
        // tip show only on the first tab.
        requireView().findViewById<ImageView>(R.id.imageMenu)?.alpha = if (selected) 1F else 0.5F
        requireView().findViewById<ImageView>(R.id.imageMenu)?.isEnabled = selected
        if (selected) {
          if (alertBannerEvent != null) {
            showAlertBanner(alertBannerEvent!!)
          }
        } else {
          requireView().findViewById<RelativeLayout>(R.id.rlCloudAdBanner)?.visibility = View.GONE
          requireView().findViewById<LinearLayout>(R.id.llCloudBuyTip)?.visibility = View.GONE
        }
      }

      override fun onTabReselected(tab: TabLayout.Tab?) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
      }
    })
    val layout_menu: View? = View.inflate(activity, R.layout.layout_alert_operat_menu, null)
    layout_menu?.findViewById<View>(R.id.imageMakeRead)?.setOnClickListener(this)
    layout_menu?.findViewById<View>(R.id.tvDelete)?.setOnClickListener(this)
    // Focusable and outside-touchable, with a transparent background, so a touch outside the popup
    // dismisses it.
    menuPopupWindow = PopupWindow(layout_menu, resources.getDimensionPixelSize(R.dimen.height_112dp), resources.getDimensionPixelSize(R.dimen.height_85dp))
    menuPopupWindow!!.isFocusable = true
    menuPopupWindow!!.isOutsideTouchable = true
    menuPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    requireView().findViewById<ImageView>(R.id.imageMenu).setOnClickListener(this)
    requireView().findViewById<RelativeLayout>(R.id.rlImageNotice).setOnClickListener(this)
    requireView().findViewById<ImageView>(R.id.imageNotice).setOnClickListener(this)
    // The notice entry shows only on the China server with an owned cloud device. Its red dot
    // shows until the first click sets ALERT_NOTICE_EMAIL, which defaults to true, to false.
    requireView().findViewById<RelativeLayout>(R.id.rlImageNotice).visibility = if (RegionConfig.isChinaServer() && DevicesManager.getInstance().hasOwnCloudDevice()) View.VISIBLE else View.GONE
    requireView().findViewById<ImageView>(R.id.imageNoticeRed).visibility = if (PreferenceHelper.getInstance().getBoolean("ALERT_NOTICE_EMAIL", true)) View.VISIBLE else View.GONE
    requireView().findViewById<TextView>(R.id.alertSelectAll).setOnClickListener(this)
    requireView().findViewById<TextView>(R.id.alertCancel).setOnClickListener(this)

    // The delete panel goes into the activity's mainRelative, not the fragment's view, so it sits
    // at the bottom of the whole screen.
    mainRelative = mActivity.findViewById<View>(R.id.mainRelative) as ViewGroup
    alertDeleteView = LayoutInflater.from(activity).inflate(R.layout.new_message_delete, null) as View
    // Consume touches so they do not reach the views underneath the delete panel
    alertDeleteView.setOnTouchListener(View.OnTouchListener { _, _ -> true })

    vBlock = alertDeleteView.findViewById(R.id.vBlock)
    // The empty listener makes vBlock clickable, so taps on it are used up there.
    vBlock.setOnClickListener { }

    alertDeleteText = alertDeleteView.findViewById<View>(R.id.alertDeleteText) as TextView
    tvSelectRead = alertDeleteView.findViewById<View>(R.id.tvSelectRead) as TextView
    tvSelectDownload = alertDeleteView.findViewById<View>(R.id.tvSelectDownload) as TextView
    tvSelectRead.setOnClickListener(this)
    alertDeleteText.setOnClickListener(this)
    tvSelectRead.isEnabled = true
    alertDeleteText.isEnabled = true
    tvSelectDownload.isEnabled = true
  }

  /**
   * Does nothing when not editing, so callers can use it at any time.
   */
  fun cancelEdit() {
    if (!mIsEdit) return
    setEdit(false)
  }

  /**
   * Only onFaceImages acts: it refreshes the alert list so that newly loaded face images show. The
   * tag and payload callbacks are ignored.
   */
  private val iFaceLoadInterface: FaceTagListener = object : FaceTagListener {
    override fun onFaceImages(images: List<FaceImage>?) {
      AntsLog.d("bindToAlert", "-- iFaceLoadInterface :  = ${images?.size}")
      newAlertListFragment.notifyDataSetChanged()
    }

    override fun onFaceTags(faceTags: List<FaceTag?>) {

    }

    override fun onFacePayloads(facePayloads: List<FaceTagPayload?>) {

    }
  }

  /**
   * Edit mode swaps the title bar for the selection bar, and the list fragment is told last in
   * both directions. Entering edit mode attaches the 100dp panel at the bottom of mainRelative and
   * shows vBlock until something is chosen. Leaving it detaches the panel and clears the
   * select-all flags.
   */
  fun setEdit(isEdit: Boolean) {
    mIsEdit = isEdit
    if (mIsEdit) {
      requireView().findViewById<LinearLayout>(R.id.llAlertTitle).visibility = View.GONE
      requireView().findViewById<RelativeLayout>(R.id.rlSelectAlert).visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.alertSelectCount).text = getString(R.string.alert_select_message)
      try {
        val params = android.widget.RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(100f))
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Detaching from any previous parent first stops addView from throwing for a view that
        // already has a parent.
        if (alertDeleteView.parent != null) {
          (alertDeleteView.parent as ViewGroup).removeView(alertDeleteView)
        }
        mainRelative.addView(alertDeleteView, params)
      } catch (e: Exception) {
        e.printStackTrace()
      }

      vBlock.visibility = View.VISIBLE
    } else {
      requireView().findViewById<LinearLayout>(R.id.llAlertTitle).visibility = View.VISIBLE
      requireView().findViewById<RelativeLayout>(R.id.rlSelectAlert).visibility = View.GONE
      mainRelative.removeView(alertDeleteView)
      mIsSelectTodayAll = false
      mIsSelectHistoryAll = false
      vBlock.visibility = View.GONE
    }
    newAlertListFragment.setEdit(mIsEdit)
  }

  override fun onClick(v: View?) {
    // v!! throws on a null view before the when is reached.
    Log.d(TAG, "onClick " + v!!.id)
    when (v?.id) {
      R.id.rlImageNotice,
      R.id.imageNotice,
      -> {
        PreferenceHelper.getInstance().putBoolean("ALERT_NOTICE_EMAIL", false)
        requireView().findViewById<ImageView>(R.id.imageNoticeRed)?.visibility = View.GONE
        CloudManager.getInstance().openCloudPage("B5")
      }
      R.id.alertSelectAll -> {
        showAlertSelectTypeDialog()
      }
      //取消编辑
      R.id.alertCancel -> {
        setEdit(false)
      }

      //消息菜单
      R.id.imageMenu -> {
        if (menuPopupWindow != null) {
          val location = IntArray(2)
          v.getLocationOnScreen(location)
          // Example: an icon at x = 900 with width 96 and a popup 336 px wide gives x = 900 - 336
          // + 48 = 612. The popup's right edge then meets the icon's center, and its top sits just
          // below the icon.
          val x = location[0] - menuPopupWindow!!.width + v.width / 2
          val y = location[1] + v.height
          menuPopupWindow?.showAtLocation(v, Gravity.NO_GRAVITY, x, y)
        }
      }

      R.id.imageMakeRead -> {
        if (menuPopupWindow != null && menuPopupWindow!!.isShowing) menuPopupWindow!!.dismiss()
        showReadedDialog()
      }
      R.id.tvDelete -> {
        if (menuPopupWindow != null && menuPopupWindow!!.isShowing) menuPopupWindow!!.dismiss()
        // With no alerts a hint is shown instead. Edit mode starts only while the fragment is
        // visible.
        if (newAlertListFragment.isAlertEmpty()) {
          helper.showMessage(R.string.alert_hint_noSavedMessage_hint)
        } else {
          if (!isHidden) setEdit(true)
        }
      }

      R.id.alertDeleteText -> {
        newAlertListFragment.deleteChooseAlert()
      }

      // Edit mode ends only when readChooseAlert reports success.
      R.id.tvSelectRead ->
        // 标记为已读
        if (newAlertListFragment.readChooseAlert()) {
          setEdit(false)
        }
    }
  }

  /**
   * Called with the number of chosen alerts. A positive count shows the count and uncovers the
   * panel actions; zero restores the prompt and covers them with vBlock.
   */
  fun chooseMessage(canSelectAll: Boolean, alertSize: Int) {
    if (alertSize > 0) {
      requireView().findViewById<TextView>(R.id.alertSelectCount).text = getString(R.string.alert_select_numSeleted, alertSize)
    } else {
      requireView().findViewById<TextView>(R.id.alertSelectCount).text = getString(R.string.alert_select_message)
    }
    vBlock.visibility = if (alertSize > 0) View.GONE else View.VISIBLE
  }
}
