/*
 * Shows up to four cameras at once in a grid of player windows, keyed by window index 0 to 3.
 * onViewCreated injects the data sources, subscribes to DeviceListEvent, sizes the cells and calls
 * initData then initView. initData fills deviceMap from the saved selection or the sorted device
 * list, and updateDevice later replaces it when a new selection arrives. Each selected window gets
 * a ReconnectRunnable that fetches the view password and rebuilds that window's P2PPlayer in
 * playerMap. Lifecycle callbacks stop, pause and release those players, and also report how many
 * windows were in use and for how long.
 */
package com.syvolin.yiplayer.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.common.AppLog
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.DeviceListEvent
import com.syvolin.yiplayer.P2PPlayer
import com.syvolin.yiplayer.PlayerEventListener
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.ResponseCallback
import com.syvolin.yiplayer.view.GridPlayerView
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Handles grid and menu clicks through onClick. Adapter item clicks only bring the title menu
 * back.
 */
class MutiPlayerFragment : BaseFragment(), View.OnClickListener,
    BaseRecyclerAdapter.OnItemClickListener {

    /**
     * When true, ReconnectRunnable resumes the existing player instead of fetching the view
     * password and building a new one.
     */
    var wifiAp: Boolean = false

    @Inject
    lateinit var deviceDataSource:IDeviceDataSource

    @Inject
    lateinit var userDataSource:IUserDataSource

    @Inject
    lateinit var yiStatistic: IYiStatistic

    private var rx: Disposable? = null
    /**
     * Maps window index 0..3 to its device; a missing key or a null value both mean the window is
     * empty.
     */
    internal val deviceMap = HashMap<Int, Device?>()
    /**
     * Maps window index to the player built for it by ReconnectRunnable; updateDevice and
     * onDestroy release these.
     */
    internal val playerMap = HashMap<Int, P2PPlayer?>()
    /**
     * Holds one reconnect task per occupied window, so each can be removed from the handler before
     * it is replaced.
     */
    internal val reconnectRunnableMap = HashMap<Int, ReconnectRunnable>()
    /**
     * Index of the window whose pincode is being entered; onClick for rlPincode needs it to point
     * at an occupied window, or the !! lookup throws.
     */
    internal var pincodeIndex = -1
    private var showMenu = true
    /**
     * Reset in onResume and read in onPause, so the reported duration covers only the latest
     * visible period.
     */
    private var enterTime = System.currentTimeMillis()
    internal lateinit var CAMERA_BUFFING_STRING: String
    internal lateinit var CAMERA_INITING_STRING: String
    internal val quarterInfo = QuarterInfo(false, "")

    /**
     * Runs 5 s after the last showMenu call: it slides the title up by 70dp while fading it out,
     * then refreshes the grid.
     */
    private val hideRunnable = Runnable {
        showMenu = false
        moveAnimation(requireView().findViewById<RelativeLayout>(R.id.rlTitle), "translationY", 0f, -ScreenUtil2.helper.dp2px(70f, context!!).toFloat(), false)
        requireView().findViewById<GridPlayerView>(R.id.playerLayout).updateView()
    }

    override fun onItemClick(view: View?, position: Int) {
        onIdleClick()
    }

    /**
     * Slides the pincode panel 239dp to the right only when it is visible (TYPE_VIDEO is 0, the
     * same value as View.VISIBLE). Always returns false.
     */
    private fun hideKeyboard(): Boolean {
        if (requireView().findViewById<FrameLayout>(R.id.flPincode).visibility == TYPE_VIDEO) {
            moveAnimation(requireView().findViewById<FrameLayout>(R.id.flPincode), "translationX", 0f, ScreenUtil2.helper.dp2px(239f, context!!).toFloat(), false)
        }
        return false
    }

    private fun onIdleClick() {
        showMenu()
    }

    /**
     * Every call re-arms the 5 s hide timer, so each tap keeps the menu up for another five
     * seconds. The title is only animated in when it is GONE.
     */
    private fun showMenu() {
        showMenu = true
        if (requireView().findViewById<RelativeLayout>(R.id.rlTitle).visibility == View.GONE) {
            moveAnimation(requireView().findViewById<RelativeLayout>(R.id.rlTitle), "translationY", -ScreenUtil2.helper.dp2px(70f, context!!).toFloat(), 0f, true)
        }
        // Removing the pending hide first keeps a single hide scheduled, however many times the
        // menu is shown.
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 5000)
        requireView().findViewById<GridPlayerView>(R.id.playerLayout).updateView()
    }

    /**
     * Builds deviceMap, then creates the reconnect tasks and reports how many windows are in use.
     * Needs the injected sources and quarterInfo.enabled to be set first.
     */
    private fun initData() {
        var count = 0
        // Comma-separated uids of the last selection, in window order.
        val text = PreferenceHelper.getInstance().getString("MUTI_PLAYER_DEVICE")
        val devices = mutableListOf<DeviceInfo2>()
        devices.addAll(deviceDataSource.getDeviceList())
        deviceDataSource.sortDeviceList(devices)
        // With no saved selection, paid or quarter-enabled users get the first four devices of the
        // sorted list; everyone else gets only the first device, in window 0.
        if (TextUtils.isEmpty(text)) {
            if (userDataSource.isPaidUser() || quarterInfo.enabled) {
                for (i in devices.indices) {
                    // TYPE_EMPTY is 4, so windows 0 to 3 are the most that fill. For example, a
                    // list of six devices fills indices 0..3 and ignores the rest.
                    if (i == TYPE_EMPTY) {
                        break
                    }
                    deviceMap.put(i, Device(devices[i]))
                }
            } else {
                if (devices.isNotEmpty()) {
                    val device = devices[TYPE_VIDEO]
                    deviceMap.put(TYPE_VIDEO, Device(device))
                }
            }
        } else {
            try {
                // A saved uid that no longer resolves leaves its window empty instead of shifting
                // later ones. For example, "a,x,c" with x gone fills windows 0 and 2.
                val list = text!!.split(",")
                if (userDataSource.isPaidUser() || quarterInfo.enabled) {
                    for (i in list.indices) {
                        if (i == TYPE_EMPTY) {
                            break
                        }
                        val device = deviceDataSource.getDevice(list[i])
                        if (device != null) {
                            deviceMap.put(i, Device(device))
                        }
                    }
                } else {
                    // Users who are not entitled see only the first saved uid, placed in window 0.
                    val device = deviceDataSource.getDevice(list[0])
                    if (device != null) {
                        deviceMap.put(TYPE_VIDEO, Device(device))
                    }
                }
            } catch (ex: Exception) {
            }
        }
        // Devices that are not the user's own are prepared as shared devices before any player is
        // built for them.
        deviceMap.values.forEach {
            if (it != null) {
                count++
                if (!it.isMyDevice()) {
                    PlayerModuleManager.getCameraInterface().prepareSharedDevice(it.uid)
                }
            }
        }
        // Gives each occupied window its own reconnect task carrying that window's index and uid.
        for (i in 0..3) {
            if (deviceMap[i] != null) {
                reconnectRunnableMap[i] = ReconnectRunnable()
                reconnectRunnableMap[i]?.index = i
                reconnectRunnableMap[i]?.uid = deviceMap[i]!!.uid
            }
        }
        // A count of zero reports nothing. Counts 1 to 4 each map to their own result string.
        when (count) {
            1 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_1D").report()
            }
            2 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_2D").report()
            }
            3 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_3D").report()
            }
            4 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_4D").report()
            }
        }
    }

    /**
     * Chooses one of three states: nothing bound (an empty panel that leads to binding), nothing
     * selected (an empty panel that leads to selection), or the player grid.
     */
    private fun initView() {
        if (deviceDataSource.getDeviceList().isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSelect).visibility = View.GONE
            requireView().findViewById<GridPlayerView>(R.id.playerLayout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTip).text = getString(R.string.camera_splitscreen_unbind_content)
            requireView().findViewById<TextView>(R.id.tvActivate).text = getString(R.string.camera_splitscreen_unbind_bottom)
        } else if (deviceMap.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSelect).visibility = View.VISIBLE
            requireView().findViewById<GridPlayerView>(R.id.playerLayout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTip).text = getString(R.string.camera_splitscreen_unadd_content)
            requireView().findViewById<TextView>(R.id.tvActivate).text = getString(R.string.camera_splitscreen_unadd_bottom)
        } else {
            // Users without the paid or quarter entitlement also see the unlock overlay, whose
            // click leads to the purchase page.
            if (!userDataSource.isPaidUser() && !quarterInfo.enabled) {
                findView<RelativeLayout>(R.id.rlUnlock).apply {
                    visibility = View.VISIBLE
                    setOnClickListener(this@MutiPlayerFragment)
                }
            }
            requireView().findViewById<TextView>(R.id.tvSelect).visibility = View.VISIBLE
            // Uses the cell size computed in onViewCreated, so it must run after that computation.
            requireView().findViewById<GridPlayerView>(R.id.playerLayout).setCellSize(width, height)
            requireView().findViewById<GridPlayerView>(R.id.playerLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.GONE
            // The adapter is attached only once; later calls just toggle visibility and refresh.
            if (requireView().findViewById<GridPlayerView>(R.id.playerLayout).getAdapter() == null) {
                requireView().findViewById<GridPlayerView>(R.id.playerLayout).setAdapter(adapter)
            }
        }
    }

    /**
     * Animates the given translation property from tranStart to tranEnd over 300 ms. Alpha goes
     * from 0 to 1 when moveIn is true and from 1 to 0 otherwise.
     */
    private fun moveAnimation(view: View, translation: String, tranStart: Float, tranEnd: Float, moveIn: Boolean) {
        val anim = ObjectAnimator.ofFloat(view, translation, tranStart, tranEnd)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", if (moveIn) {
            TYPE_VIDEO.toFloat()
        } else {
            TYPE_UNLOCK.toFloat()
        }, if (moveIn) {
            TYPE_UNLOCK.toFloat()
        } else {
            TYPE_VIDEO.toFloat()
        })
        val set = AnimatorSet()
        set.play(anim).with(alpha)
        anim.interpolator = AccelerateDecelerateInterpolator()
        alpha.interpolator = AccelerateDecelerateInterpolator()
        set.duration = 300
        // MoveAnimatorListener receives the direction and the view for when the animation set
        // runs.
        set.addListener(MoveAnimatorListener(moveIn, view))
        set.start()
    }

    /**
     * Applies a new selection from DeviceListEvent: it keeps pincode unlocks, drops players of
     * emptied windows and renews the reconnect tasks of occupied ones.
     */
    private fun updateDevice(selectedMap: HashMap<Int, Device?>) {
        // Copies clearPincode from a device already shown with the same uid, so a camera unlocked
        // before the reselection stays unlocked.
        selectedMap.values.forEach { device1 ->
            deviceMap.values.forEach { device2 ->
                if (device1?.uid == device2?.uid) {
                    device1?.clearPincode = device2!!.clearPincode
                }
            }
        }
        // Emptied windows are removed from deviceMap and their players are released and destroyed.
        // Occupied windows get a fresh reconnect task after the old one is taken off the handler.
        for (i in 0..3) {
            deviceMap[i] = selectedMap[i]
            if (deviceMap[i] == null) {
                deviceMap.remove(i)
                playerMap[i]?.release2()
                playerMap[i]?.destroy()
                playerMap.remove(i)
            } else {
                reconnectRunnableMap[i]?.let { handler.removeCallbacks(it) }
                reconnectRunnableMap[i] = ReconnectRunnable()
                reconnectRunnableMap[i]?.index = i
                reconnectRunnableMap[i]?.uid = deviceMap[i]!!.uid
            }
        }
        // Repeats the shared-device preparation for the new selection, then redraws the view state
        // and the grid.
        deviceMap.values.forEach {
            if (it != null) {
                if (!it.isMyDevice()) {
                    PlayerModuleManager.getCameraInterface().prepareSharedDevice(it.uid)
                }
            }
        }
        initView()
        requireView().findViewById<GridPlayerView>(R.id.playerLayout).updateView()
    }

    /**
     * Per-window cover entries; a window's entry is removed once its pincode is accepted.
     */
    internal val coverMap = HashMap<Int, Any>()

    override fun onClick(v: View) {
        when (v.id) {
            // Loads PincodeFragment for the device in window pincodeIndex and slides its panel in
            // from 239dp off to the right. On success it marks the device unlocked and redraws
            // only that cell; either way the panel slides back out.
            R.id.rlPincode -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_unlock").report()
                val fragment = PincodeFragment()
                val bundle = Bundle()
                bundle.putString("uid", deviceMap[pincodeIndex]!!.uid)
                fragment.arguments = bundle
                fragment.setCloseListener { isSuccess ->
                    if (isSuccess) {
                        deviceMap[pincodeIndex]?.clearPincode = true
                        coverMap.remove(pincodeIndex)
                        requireView().findViewById<GridPlayerView>(R.id.playerLayout)?.updateView(pincodeIndex)
                    }
                    hideKeyboard()
                }
                // replace keeps at most one pincode fragment in flContainer.
                childFragmentManager.beginTransaction()
                        .replace(R.id.flContainer, fragment)
                        .commit()
                moveAnimation(requireView().findViewById<FrameLayout>(R.id.flPincode), "translationX", ScreenUtil2.helper.dp2px(239f, context!!).toFloat(), 0f, true)
            }
            R.id.ivBack -> activity?.onBackPressed()
            R.id.tvSelect -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_add").report()
                val intent = Intent(context, SelectMutiPlayerActivity::class.java)
                intent.putExtra(QUARTER_INFO, quarterInfo)
                startActivity(intent)
            }
            // The empty panel leads to camera binding, which also finishes this screen, when no
            // device is bound. Otherwise it opens device selection, passing quarterInfo along.
            R.id.rlEmpty -> {
                if (deviceDataSource.getDeviceList().isEmpty()) {
                    yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_paid_bind").report()
                    val rountManager = ARouter.getInstance().build(CAMERA_TYPE_SELECT)
                    rountManager.navigation()
                    activity?.finish()
                } else {
                    yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_paid_add").report()
                    val intent = Intent(context, SelectMutiPlayerActivity::class.java)
                    intent.putExtra(QUARTER_INFO, quarterInfo)
                    startActivity(intent)
                }
            }
            // Opens the purchase page and closes this screen.
            R.id.rlUnlock -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_unpaid").report()
                userDataSource.openPurchasePage()
                activity?.finish()
            }
        }
    }

    /**
     * Cell size in pixels, computed in onViewCreated and passed to the grid by initView.
     */
    private var width = 0
    private var height = 0
    /**
     * Delay before a reconnect task runs again after it has started a new player.
     */
    internal val RECONNECT_TIMEOUT = 20_000L
    private val adapter = PlayerAdapter(this, R.layout.layout_player)

    /**
     * Rebuilds the player of one window. An outside caller is expected to post it on the handler;
     * once running, it reposts itself.
     */
    inner class ReconnectRunnable : Runnable {
        var index = TYPE_VIDEO
        var uid: String = ""
        // Counts rebuild attempts; the password path stops rebuilding once three attempts have
        // been made.
        var reconnectCount = TYPE_VIDEO

        override fun run() {
            // The password path fetches the view password on subscription and emits it. A fetch
            // error, or an unknown uid, ends in the empty onError, so no further retry is
            // scheduled.
            if (!wifiAp) {
                Observable.create(ObservableOnSubscribe<Any> {
                    val cameraInterface = PlayerModuleManager.getCameraInterface()
                    val device = deviceDataSource.getDevice(uid)!!
                    cameraInterface.getViewPassword(device, object : ResponseCallback<String> {
                        override fun onSuccess(t: String) {
                            it.onNext(t)
                        }

                        override fun onError(code: Int, errorPrompt: String?) {
                            AppLog.logger.error("PlayerFragment", "get view password error $code $errorPrompt")
                            it.onError(RuntimeException())
                        }
                    })
                }).`as`(AutoDispose.autoDisposable<Any>(scopeProvider)).subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        // On each successful fetch below three attempts, the task reschedules
                        // itself 20 s ahead, then destroys the old player and starts a new one
                        // with a PlayStateListener for this index.
                        if (reconnectCount < 3) {
                            handler.removeCallbacks(this@ReconnectRunnable)
                            handler.postDelayed(this@ReconnectRunnable, RECONNECT_TIMEOUT)
                            // If the window was emptied meanwhile, no player is built and the
                            // count stays the same, but the rerun is still scheduled.
                            if (deviceMap[index] != null) {
                                val device = deviceMap[index]
                                playerMap[index]?.release2()
                                playerMap[index]?.destroy()
                                playerMap[index] = DevicePlayerFactory.createDevicePlayer(context!!, device!!.getP2PType(), device, deviceDataSource.getDeviceList())
                                playerMap[index]?.setPlayerListener(PlayStateListener(index))
                                playerMap[index]?.start()
                                reconnectCount += 1
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
            } else {
                // In wifiAp mode the existing player is resumed, and there is no limit on
                // attempts.
                playerMap[index]?.resume()
                reconnectCount += 1
            }
        }

    }

    /** Hears the player of window index: the window shows what it reports (PlayerAdapter.eventHandler). */
    inner class PlayStateListener(index: Int) : PlayerEventListener by adapter.eventHandler(index, playerMap[index]!!)

    /**
     * Clearing every handler callback first stops pending hide and reconnect tasks from touching
     * players that are being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        playerMap.values.forEach {
            it?.release2()
            it?.destroy()
        }
        rx?.dispose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_muti_player, container, false)
    }

    /**
     * Stops every player, then reports the time since the last onResume under the count of
     * occupied windows, using the same 1 to 4 mapping as initData.
     */
    override fun onPause() {
        super.onPause()
        playerMap.values.forEach {
            it?.stop2()
        }
        var count = 0
        deviceMap.values.forEach {
            if (it != null) {
                count++
            }
        }
        when (count) {
            1 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_1D").reportDuration(System.currentTimeMillis() - enterTime)
            }
            2 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_2D").reportDuration(System.currentTimeMillis() - enterTime)
            }
            3 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_3D").reportDuration(System.currentTimeMillis() - enterTime)
            }
            4 -> {
                yiStatistic.builder(context).setEvent("home_multiplescreen").addParam("result", "home_multiplescreen_4D").reportDuration(System.currentTimeMillis() - enterTime)
            }
        }
    }

    /**
     * Restarts the visible-time clock, shows the menu with a fresh hide timer and refreshes the
     * grid.
     */
    override fun onResume() {
        super.onResume()
        enterTime = System.currentTimeMillis()
        showMenu()
        requireView().findViewById<GridPlayerView>(R.id.playerLayout).updateView()
        playerMap.values.forEach {
            it?.pause2()
        }
    }

    /**
     * Order matters here: injection comes before initData, which reads the injected sources;
     * quarterInfo.enabled and the cell size are set before initData and initView read them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PlayerModuleManager.getPlayerComponent().inject(this)
        // Every DeviceListEvent replaces the selection on the main thread; onDestroy disposes the
        // subscription.
        rx = RxBus.getInstance()
            .toObservable(DeviceListEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                updateDevice(event.devices)
            })

        val params = requireView().findViewById<RelativeLayout>(R.id.rlContainer).layoutParams as FrameLayout.LayoutParams
        // Status texts are read once here and kept in internal fields for use outside this method.
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing)
        CAMERA_INITING_STRING = getString(R.string.camera_initing_channel)
        ScreenUtil2.helper.initScreen(activity!!)
        // Each grid cell takes half of the screen in 16:9, limited by half of the screen width
        val screenHeight = ScreenUtil2.helper.getScreenHeight(context!!) + ScreenUtil2.helper.getStatusBarHeight()
        // Example: with a screenHeight of 1080 px and 1dp = 3 px, height = (1080 - 3) / 2 = 538
        // and width = (1920 - 3) / 2 = 958, using integer division.
        height = (screenHeight - ScreenUtil2.helper.dp2px(1f, context!!)) / 2
        width = (screenHeight * 16 / 9 - ScreenUtil2.helper.dp2px(1f, context!!)) / 2
        val halfScreenWidth = (ScreenUtil2.helper.getScreenWidth(context!!) - ScreenUtil2.helper.dp2px(1f, context!!)) / 2
        // Continuing that example, a 1800 px wide screen gives halfScreenWidth = 898, which is
        // below 958. The width becomes 898 and the height becomes 898 * 9 / 16 = 505.
        if (halfScreenWidth < width) {
            width = halfScreenWidth
            height = halfScreenWidth * 9 / 16
        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlContainer).setOnClickListener { onIdleClick() }
        requireView().findViewById<TextView>(R.id.tvSelect).setOnClickListener(this)
        // A tap on the pincode container is forwarded as a click on rlPincode, which goes through
        // onClick.
        requireView().findViewById<FrameLayout>(R.id.flContainer).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).callOnClick()
        }
        requireView().findViewById<FrameLayout>(R.id.flPincode).setOnClickListener {
            hideKeyboard()
            onIdleClick()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlEmpty).setOnClickListener(this)
        // Must be read before initData and initView, which treat quarter-enabled users like paid
        // users.
        quarterInfo.enabled = CloudManager.getInstance().isQuarterEnabled()
        initData()
        initView()
    }

    companion object {
        /**
         * TYPE_VIDEO (0) also serves as the first window index, the starting reconnect count and
         * the start alpha. TYPE_EMPTY (4) caps the window count in initData.
         */
        internal const val TYPE_VIDEO = 0
        internal const val TYPE_UNLOCK = 1
        private const val TYPE_RENEW = 2
        internal const val TYPE_ADD = 3
        private const val TYPE_EMPTY = 4
        /**
         * ARouter path opened from the empty panel when no camera is bound.
         */
        const val CAMERA_TYPE_SELECT = "/camera/type_select"
        /**
         * Intent extra key under which quarterInfo is passed to SelectMutiPlayerActivity.
         */
        const val QUARTER_INFO = "QUARTER_INFO"
        const val MUTI_PLAY_LAND = "/muti/fullscreen"
    }

}
