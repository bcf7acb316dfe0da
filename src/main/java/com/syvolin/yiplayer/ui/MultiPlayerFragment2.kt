/*
 * Shows up to four camera windows in a two-by-two grid. Each window holds either a live player or
 * a cloud playback child fragment for the device assigned to its slot. Slots 0 to 3 link three
 * parallel structures: layoutMap gives each slot's container id, deviceMap its device and
 * playStatus its mode. The activity-scoped view model sends full-screen, window-switch, pincode
 * and timed-seek events, and a device-list bus event rebuilds every child fragment. onCreate
 * registers the listeners, and onViewCreated fills layoutMap, picks the devices in initData and
 * then builds the windows in updateView.
 */
package com.syvolin.yiplayer.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.syvolin.base.BaseApplication
import com.syvolin.base.RxBus
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.manager.CloudVideoLoader
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.DeviceListEvent
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.ad.DeviceUtils
import com.syvolin.yiplayer.viewmodel.MultiPlayerViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.Serializable
import javax.inject.Inject

/**
 * Also the click listener for the four containers, the pincode overlay, the empty-state button and
 * the unlock banner.
 */
class MultiPlayerFragment2 : BaseFragment(), View.OnClickListener {

    @Inject
    lateinit var yiStatistic: IYiStatistic

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    @Inject
    lateinit var userDataSource: IUserDataSource

    /**
     * Read from the arguments in onCreate. When false, queryVideoDays returns at once. It is also
     * passed on to every live player fragment.
     */
    private var mutiCloudPlayer = false
    /**
     * Start position given to cloud fragments. timingData sets it, and a manual window switch
     * resets it to 0. A value above 0 also tells the guide that the switch came from a timed seek.
     */
    private var seekTime = 0L

    /**
     * enabled is filled from CloudManager in onViewCreated, before initData reads it. Together
     * with VIP status it decides whether one slot or four are filled.
     */
    private val quarterInfo = QuarterInfo(false, "")

    /**
     * Upper bound on how many saved or listed devices initData puts into slots.
     */
    private val playerNum: Int = 4
    /**
     * On a pad, devices with SIM card support get no player window in updateView.
     */
    private var isPad = false

    //需要播放的设备列表
    private var deviceMap = HashMap<Int, IDeviceInfo?>()

    //layout id 列表
    private var layoutMap: HashMap<Int, Int> = HashMap()
    /**
     * Child fragments cached by device uid, so a window switched back and forth reuses the same
     * fragment. updateView empties both maps.
     */
    private val cloudFragments = HashMap<String, CloudVideoFragment2?>()
    private val liveFragments = HashMap<String, SinglePlayerFragment2?>()

    lateinit var multiPlayerViewModel: MultiPlayerViewModel
    /**
     * One flag per slot key from 0 to 3: true plays live, false plays cloud video. Any slot key
     * outside 0..3 would overrun it.
     */
    private var playStatus = booleanArrayOf(true, true, true, true)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Inject fields, so it must run before anything reads yiStatistic,
        // deviceDataSource or userDataSource.
        PlayerModuleManager.getPlayerComponent().inject(this)

        isPad = DeviceUtils.isPad(BaseApplication.getInstance());
        arguments?.let {
            mutiCloudPlayer = it.getBoolean(SHOW_MULTI_CLOUD_PLAYER, false)
        }
        val fragment = this
        // Scoped to the activity, so the activity and this fragment share the same LiveData.
        // activity!! throws if the fragment is not attached.
        multiPlayerViewModel = ViewModelProvider(activity!!).get(MultiPlayerViewModel::class.java)
        multiPlayerViewModel.fullScreenData().observe(fragment, Observer {
            // LiveData also delivers while the fragment is only STARTED. This check drops those
            // events rather than queueing them.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                // A value of 0 restores the grid; any other value is the id of the container to
                // enlarge.
                fullScreenPlay(it!!)
            }
        })
        multiPlayerViewModel.playerSwitchData().observe(fragment, Observer {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                // Only the slot whose container id equals the event value is flipped and switched.
                // A null value matches nothing.
                for (fragmentId in layoutMap) {
                    if (it != null && (fragmentId.value == it)) {
                        //切换播放layoutId
                        playStatus[fragmentId.key] = !playStatus[fragmentId.key]
                        // A hand-picked switch starts cloud playback with no timed offset.
                        seekTime = 0L
                        playerSwitch(it)
                    }
                }
            }
        })
        multiPlayerViewModel.pinCodeData().observe(fragment, Observer {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                showPincode(it!!)
            }
        })
        multiPlayerViewModel.timingData().observe(fragment, Observer {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                seekTime = it
                // 切换为云端播码
                playStatus = booleanArrayOf(false, false, false, false)
                layoutMap.forEach { flagment ->
                    playerSwitch(flagment.value)
                }
                // Runs after the cloud fragments exist. New ones also received seekTime in their
                // arguments.
                multiPlayerViewModel.seekToTime(it)
            }
        })

        // A device-list event replaces the slot devices and rebuilds all windows. The subscription
        // is delivered on the main thread because updateView touches views, and scopeProvider ends
        // it.
        RxBus.getDefault().toObservable(DeviceListEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                updateDevice(it.devices)
                updateView()
            }
    }

    /**
     * Takes either 0 or a container id. 0 restores four equal containers and re-adds the live
     * fragments this method removed earlier. An id enlarges that container and hides the others.
     */
    private fun fullScreenPlay(layoutId: Int) {
        if (layoutId == 0) {
            // Each container gets half of the view model size. For example, 1080x720 gives four
            // 540x360 windows.
            val params = LinearLayout.LayoutParams(multiPlayerViewModel.viewWidth / 2, (multiPlayerViewModel.viewHeight) / 2)
            requireView().findViewById<FrameLayout>(R.id.fragment_container1).layoutParams = params
            requireView().findViewById<FrameLayout>(R.id.fragment_container2).layoutParams = params
            requireView().findViewById<FrameLayout>(R.id.fragment_container3).layoutParams = params
            requireView().findViewById<FrameLayout>(R.id.fragment_container4).layoutParams = params
            requireView().findViewById<FrameLayout>(R.id.fragment_container1).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.fragment_container2).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.fragment_container3).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.fragment_container4).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llContainer1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llContainer2).visibility = View.VISIBLE
            // Only live fragments are re-added, because the full-screen branch removes only live
            // fragments and leaves cloud ones attached.
            layoutMap.forEach {
                if (playStatus[it.key] && deviceMap[it.key] != null) {
                    var fragment = liveFragments[deviceMap[it.key]!!.uid]
                    if (fragment != null && !fragment.isAdded) {
                        childFragmentManager.beginTransaction().add(it.value, fragment).commitAllowingStateLoss()
                    }
                }
            }
        } else {
            // The chosen container takes the whole area. Its partner (1 with 2, 3 with 4) gets
            // zero size and GONE, and the other row (llContainer2 for 1 and 2, llContainer1 for 3
            // and 4) is hidden.
            val params = LinearLayout.LayoutParams(multiPlayerViewModel.viewWidth, multiPlayerViewModel.viewHeight)
            val dsparams = LinearLayout.LayoutParams(0, 0)
            if (layoutId == R.id.fragment_container1) {
                requireView().findViewById<FrameLayout>(R.id.fragment_container1).layoutParams = params
                requireView().findViewById<FrameLayout>(R.id.fragment_container2).layoutParams = dsparams
                requireView().findViewById<FrameLayout>(R.id.fragment_container2).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llContainer2).visibility = View.GONE
            } else if (layoutId == R.id.fragment_container2) {
                requireView().findViewById<FrameLayout>(R.id.fragment_container2).layoutParams = params
                requireView().findViewById<FrameLayout>(R.id.fragment_container1).layoutParams = dsparams
                requireView().findViewById<FrameLayout>(R.id.fragment_container1).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llContainer2).visibility = View.GONE
            } else if (layoutId == R.id.fragment_container3) {
                requireView().findViewById<FrameLayout>(R.id.fragment_container3).layoutParams = params
                requireView().findViewById<FrameLayout>(R.id.fragment_container4).layoutParams = dsparams
                requireView().findViewById<FrameLayout>(R.id.fragment_container4).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llContainer1).visibility = View.GONE
            } else if (layoutId == R.id.fragment_container4) {
                requireView().findViewById<FrameLayout>(R.id.fragment_container4).layoutParams = params
                requireView().findViewById<FrameLayout>(R.id.fragment_container3).layoutParams = dsparams
                requireView().findViewById<FrameLayout>(R.id.fragment_container3).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llContainer1).visibility = View.GONE
            }


            // Removes the live fragments of every other live slot that has a device. They stay in
            // liveFragments, so the grid branch can add the same instances back.
            val ft = childFragmentManager.beginTransaction()
            layoutMap.forEach {
                if (it.value != layoutId && playStatus[it.key] && deviceMap[it.key] != null) (liveFragments[deviceMap[it.key]!!.uid]).let { fragment ->
                    if (fragment != null && fragment!!.isAdded) {
                        ft.remove(fragment)
                    }
                }
            }

            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Returns the cached fragment for uid, or creates one with the current seekTime and caches it.
     * A cached fragment keeps its arguments unless playerSwitch replaces them.
     */
    private fun generateCloudFragment(uid: String, layoutId: Int, needPincode: Boolean = true): CloudVideoFragment2 {
        var fragment = cloudFragments[uid]
        if (fragment == null) {
            fragment = CloudVideoFragment2.newInstance(uid, needPincode, seekTime, layoutId)
            cloudFragments[uid] = fragment
        }
        return fragment!!
    }

    /**
     * Same cache-or-create rule for live fragments. mutiCloudPlayer is captured at creation.
     */
    private fun generatePlayerFragment(uid: String, layoutId: Int, needPincode: Boolean = true): SinglePlayerFragment2 {
        var fragment = liveFragments[uid]
        if (fragment == null) {
            fragment = SinglePlayerFragment2.newInstance(uid, needPincode, layoutId, mutiCloudPlayer)
            liveFragments[uid] = fragment
        }
        return fragment!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_player_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid parent takes the full view model size, centred horizontally in its
        // RelativeLayout parent.
        val params2 = RelativeLayout.LayoutParams(multiPlayerViewModel.viewWidth, multiPlayerViewModel.viewHeight)
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL)
        requireView().findViewById<LinearLayout>(R.id.llPlayerContainer).layoutParams = params2
        // Must be filled before initData and updateView, which look up containers by slot key.
        // updateView dereferences these with !!.
        layoutMap[0] = R.id.fragment_container1
        layoutMap[1] = R.id.fragment_container2
        layoutMap[2] = R.id.fragment_container3
        layoutMap[3] = R.id.fragment_container4
        // The same half-size rule as the grid branch of fullScreenPlay.
        val params = LinearLayout.LayoutParams(multiPlayerViewModel.viewWidth / 2, (multiPlayerViewModel.viewHeight) / 2)
        requireView().findViewById<FrameLayout>(R.id.fragment_container1).layoutParams = params
        requireView().findViewById<FrameLayout>(R.id.fragment_container2).layoutParams = params
        requireView().findViewById<FrameLayout>(R.id.fragment_container3).layoutParams = params
        requireView().findViewById<FrameLayout>(R.id.fragment_container4).layoutParams = params

        requireView().findViewById<FrameLayout>(R.id.fragment_container1).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fragment_container2).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fragment_container3).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fragment_container4).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llUnlock).setOnClickListener(this)
        // Must come before initData, which reads quarterInfo.enabled to decide how many slots to
        // fill.
        quarterInfo.enabled = CloudManager.getInstance().isQuarterEnabled()
        requireView().findViewById<FrameLayout>(R.id.flPincode).setOnClickListener(this)
        initData()
        updateView()
    }


   /**
    * In multi-cloud mode, collects the uids of the filled slots and asks CloudManager which days
    * have cloud video. Only a non-empty result is passed to the view model; failures are ignored.
    * With no filled slots, no request is made.
    */
   fun queryVideoDays() {
       if (!mutiCloudPlayer) {
           return
       }
        var arrayList = ArrayList<String>()
        deviceMap.values.forEach {
            if (it != null) {
                arrayList.add(it.uid)
            }
        }
        if (arrayList.isNotEmpty()) {
            CloudManager.getInstance().getVideoDays(arrayList.toTypedArray(), object: CloudVideoLoader.LoadCallback<List<CloudVideoDay>> {
                override fun onFailure(code: Int) {
                }

                override fun onSuccess(data: List<CloudVideoDay>?) {
                    data?.let {
                        if (it.isNotEmpty()) {
                            multiPlayerViewModel.updateCloudVideoDay(it!!)
                        }
                    }
                }

            })
        }
    }

    /**
     * Fills deviceMap either from the comma-separated uid list saved for the current account, or
     * from the device list when nothing is saved. Afterwards it queries video days.
     */
    private fun initData() {
        Log.d("queryVideoDays", "------------------1------------ ")
        // The preference key is the fixed prefix plus the account, so each account keeps its own
        // choice.
        val value = PreferenceHelper.getInstance().getString("MUTI_PLAYER_DEVICE" + userDataSource.getUserInfo().geAccount())
        val list = deviceDataSource.getDevices()
        if (TextUtils.isEmpty(value)) {//默认播放前四个
            Log.d("queryVideoDays", "---------------2--------------- ")
            // VIP or quarter access fills slots 0 to 3 from the first four devices. For example, 6
            // devices fill slots 0–3 with list[0..3]. Without that access, only slot 0 gets the
            // first device, wrapped in Device.
            if ((userDataSource.isVip() || quarterInfo.enabled) && !list.isNullOrEmpty()) {
                for (i in list.indices) {
                    if (i == playerNum) {
                        break
                    }
                    deviceMap[i] = list[i]
                }
            } else {
                if (!list.isNullOrEmpty()) {
                    deviceMap[0] = Device(list[0])
                }
            }
        } else {
            try {
                Log.d("queryVideoDays", "--------------3---------------- ")
                // For example, "a,b,c" tries slots 0, 1 and 2. A uid that getDeviceByUid cannot
                // find leaves its slot empty, and later uids do not move up to fill it.
                val uids = value!!.split(",".toRegex()).toTypedArray()
                if ((userDataSource.isVip() || quarterInfo.enabled) && uids.isNotEmpty()) {
                    for (i in uids.indices) {
                        if (i == playerNum) {
                            break
                        }
                        val iDeviceInfo: IDeviceInfo? = deviceDataSource.getDeviceByUid(uids[i])
                        if (iDeviceInfo != null) {
                            deviceMap[i] = iDeviceInfo
                        }
                    }
                } else {
                    // Without VIP or quarter access, only the first saved uid is used.
                    if (!uids.isNullOrEmpty()) {
                        val iDeviceInfo: IDeviceInfo? = deviceDataSource.getDeviceByUid(uids[0])
                        if (iDeviceInfo != null) {
                            deviceMap[0] = iDeviceInfo
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs for every branch, including when no device was found.
        queryVideoDays()
    }


    override fun onClick(v: View) {
        // Tapping the pincode overlay only slides it away, and no other handling follows.
        if (v.id == R.id.flPincode) {
            hideKeyboard()
            return
        }
        // `or` evaluates all four comparisons. A tap on any window toggles the menu.
        if ((v.id == R.id.fragment_container1) or (v.id == R.id.fragment_container2) or (v.id == R.id.fragment_container3) or (v.id == R.id.fragment_container4)) {
            multiPlayerViewModel.toggleShowMenu()
        } else if (v.id == R.id.tvActivate) {
            // With no devices at all, the button logs the bind event, opens camera type selection
            // and closes this activity.
            if (deviceDataSource.getDevices().isEmpty()) {
                yiStatistic.from(context).event("home_multiplescreen")
                    .param("result", "home_multiplescreen_paid_bind").send()
                ARouter.getInstance().build("/camera/type_select").navigation()
                activity?.finish()
            } else {
                // Devices exist but no slot is filled, so the button opens device selection with
                // the access info. If any slot is filled, the click does nothing.
                if ((deviceMap.isNullOrEmpty()) or (deviceMap.values.filterNotNull().isEmpty())) {
                    yiStatistic.from(context).event("home_multiplescreen")
                        .param("result", "home_multiplescreen_paid_add").send()
                    val intent = Intent(context, SelectMutiPlayerActivity::class.java)
                    intent.putExtra("QUARTER_INFO", quarterInfo as Serializable);
                    startActivity(intent)
                }
            }
        } else if (v.id == R.id.rlEmpty) {
            multiPlayerViewModel.toggleShowMenu()
        } else if (v.id == R.id.llUnlock) {
            yiStatistic.from(context).event("Multiview_LearnMore")
                .withNotify(false).withReport(true).send()
            CloudManager.getInstance().openDiscover()
            multiPlayerViewModel.toggleShowMenu()
        }
    }

    /**
     * Locks on the fragment instance. Flips one window between live and cloud according to
     * playStatus, reusing cached fragments where possible.
     */
    @Synchronized
    private fun playerSwitch(layoutId: Int) {
        // 点击layoutId window切换播放云和播放实时
        layoutMap.forEach {
            // Only the slot showing layoutId is changed, and a slot without a device is skipped.
            if (it.value == layoutId) { // 切换layoutId窗口的播放
                val deviceInfo = deviceMap[it.key]
                if (deviceInfo != null) {
                    val ft = childFragmentManager.beginTransaction()

                    // Live branch: the cloud fragment is hidden, not removed, so it keeps its
                    // state for the next switch back.
                    if (playStatus[it.key]) {
                        var cloudFragment: CloudVideoFragment2? = cloudFragments[deviceInfo!!.uid]
                        if (cloudFragment != null && (cloudFragment!!.isAdded)) {
                            ft.hide(cloudFragment!!)
                        }
                        var singlePlayerFragment: SinglePlayerFragment2? = liveFragments[deviceInfo!!.uid]
                        if (singlePlayerFragment != null) {
                            // The live fragment's arguments are replaced with the current slot
                            // container and flags before it is shown or added.
                            val bundle = Bundle()
                            bundle.putString("uid", deviceInfo!!.uid)
                            bundle.putBoolean("is_need_pin_code", true)
                            bundle.putBoolean(SHOW_MULTI_CLOUD_PLAYER, mutiCloudPlayer)
                            bundle.putInt("intent_key_live_layout_id", layoutId)
                            singlePlayerFragment.arguments = bundle
                            if (singlePlayerFragment!!.isAdded) {
                                ft?.show(singlePlayerFragment)
                            } else {
                                ft?.add(layoutId, singlePlayerFragment)
                            }
                        } else {
                            Log.d("playerSwitch", "ft?.add(layoutId, singlePlayerFragment2)")
                            ft.add(layoutId, generatePlayerFragment(deviceInfo!!.uid, layoutId))
                        }
                    } else { //云视频
                        var livePlayerFragment: SinglePlayerFragment2? = liveFragments[deviceInfo!!.uid]
                        if (livePlayerFragment != null) {
                            ft.remove(livePlayerFragment)
                        }
                        var cloudFragment: CloudVideoFragment2? = cloudFragments[deviceInfo!!.uid]
                        if (cloudFragment != null) {
                            // The new arguments carry the current seekTime, so a reused cloud
                            // fragment gets the latest timed position.
                            val bundle = Bundle()
                            bundle.putString("uid", deviceInfo.uid)
                            bundle.putBoolean("is_need_pin_code", true)
                            bundle.putLong("CLOUD_SEEK_TIME", seekTime)
                            bundle.putInt("intent_key_cloud_layout_id", layoutId)
                            cloudFragment.arguments = bundle
                            if (cloudFragment!!.isAdded) {
                                ft?.show(cloudFragment)
                            } else {
                                ft?.add(layoutId, cloudFragment)
                            }
                        } else {
                            // A new cloud fragment is built with the current seekTime and this
                            // slot's container.
                            ft.add(layoutId, generateCloudFragment(deviceInfo.uid, layoutId))!!
                        }
                        //开启视频后显示云点弹框
                        if (activity != null && activity is MutiPlayerActivity2) {
                            // The guide gets this window's slot, or index 3, the bottom right
                            // corner, while a window is full screen (a non-zero value).
                            // The second argument says whether this came from a timed seek.
                            var showFull = true
                            // With no full-screen value posted yet, showFull stays true and the
                            // guide gets index 3.
                            if (multiPlayerViewModel.fullScreenData().value != null) {
                                showFull = multiPlayerViewModel.fullScreenData().value!! != 0
                            }
                            (activity as MutiPlayerActivity2).checkAndShowGuide(if (showFull) 3 else it.key, seekTime > 0)
                        }
                    }
                    // One transaction per switched slot. commitAllowingStateLoss does not throw
                    // after the state is saved, but the change may be lost.
                    ft.commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * If the pincode overlay is visible, slides it 239dp to the right while fading it out, and
     * moveAnimation sets it to GONE at the end. Always returns false.
     */
    private fun hideKeyboard(): Boolean {
        if (requireView().findViewById<FrameLayout>(R.id.flPincode).visibility == View.VISIBLE) {
            moveAnimation(requireView().findViewById<FrameLayout>(R.id.flPincode), "translationX", 0F, ScreenUtil.dip2px(239f, context!!).toFloat(), false)
        }
        return false
    }


    /**
     * For the slot showing layoutId that has a device, logs the unlock event and places a fresh
     * PincodeFragment for that uid in flContainer. The overlay then slides in from 239dp to 0.
     */
    private fun showPincode(layoutId: Int) {
        layoutMap.forEach {
            if (it.value == layoutId) {
                val deviceInfo = deviceMap[it.key]
                if (deviceInfo != null) {
                    yiStatistic.from(context).event("home_multiplescreen").param("result", "home_multiplescreen_unlock").send()
                    val ft = childFragmentManager.beginTransaction()
                    val fragment = PincodeFragment()
                    val bundle = Bundle()
                    bundle.putString("uid", deviceInfo.uid)
                    fragment.arguments = bundle
                    fragment.setCloseListener(object : PincodeFragment.CloseListener {
                        override fun onClose(isVerify: Boolean) {
                            // A successful check passes layoutId to every cached live and cloud
                            // fragment, not only this slot's. The overlay is hidden whether or not
                            // the check succeeded.
                            if (isVerify) {
                                liveFragments.values.forEach { fragment ->
                                    fragment?.updatePincode(layoutId)
                                }
                                cloudFragments.values.forEach { fragment ->
                                    fragment?.updatePincode(layoutId)
                                }
                            }
                            hideKeyboard()
                        }
                    })
                    ft.replace(R.id.flContainer, fragment).commit()
                    moveAnimation(requireView().findViewById<FrameLayout>(R.id.flPincode), "translationX", ScreenUtil.dip2px(239f, context!!).toFloat(), 0F, true)
                }
            }
        }

    }

    /**
     * Runs the translation and an alpha fade together for 300 ms. Moving in makes the view visible
     * at the start and fades from 0 to 1. Moving out fades from 1 to 0 and sets GONE at the end. A
     * cancel leaves the visibility unchanged.
     */
    private fun moveAnimation(view: View, translation: String, tranStart: Float, tranEnd: Float, moveIn: Boolean) {
        val animator = ObjectAnimator.ofFloat(view, translation, tranStart, tranEnd)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", if (moveIn) 0F else 1F, if (moveIn) 1F else 0F)
        val set = AnimatorSet()
        set.play(animator).with(alpha)
        animator.interpolator = AccelerateDecelerateInterpolator()
        alpha.interpolator = AccelerateDecelerateInterpolator()
        set.duration = 300
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (moveIn) {
                    view.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!moveIn) {
                    view.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        set.start()
    }

    /**
     * Rewrites slots 0 to 3 from the event map. A missing slot becomes a null entry, so deviceMap
     * always holds four keys afterwards, some possibly null.
     */
    private fun updateDevice(deviceMap: HashMap<Int, Device>) {
        this.deviceMap.clear()
        for (i in 0..3) {
            this.deviceMap[i] =  deviceMap[i]?.deviceInfo
        }
        queryVideoDays()
    }

    /**
     * Chooses one of three states: no bound devices, devices but no filled slot, or the player
     * grid. The first two show the empty layout with different texts.
     */
    private fun updateView() {
        if (deviceDataSource.getDevices().isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llUnlock).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPlayerContainer).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlEmpty).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvTip).text = getString(R.string.camera_splitscreen_unbind_content)
            requireView().findViewById<TextView>(R.id.tvActivate).text = getString(R.string.camera_splitscreen_unbind_bottom)
            requireView().findViewById<TextView>(R.id.tvActivate).setOnClickListener(this)
        } else {
            // A map whose four entries are all null, as updateDevice can leave it, counts as
            // empty.
            if ((deviceMap.isNullOrEmpty()) or (deviceMap.values.filterNotNull().isEmpty())) {
                requireView().findViewById<LinearLayout>(R.id.llUnlock).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llPlayerContainer).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlEmpty).setOnClickListener(this)
                requireView().findViewById<TextView>(R.id.tvTip).text = getString(R.string.camera_splitscreen_unadd_content)
                requireView().findViewById<TextView>(R.id.tvActivate).text = getString(R.string.camera_splitscreen_unadd_bottom)
                requireView().findViewById<TextView>(R.id.tvActivate).setOnClickListener(this)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llUnlock).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llPlayerContainer).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.GONE

                // Removes every cached child fragment and any UnlockFragment, then clears both
                // caches. The next transaction therefore builds new fragments with the current
                // seekTime and containers.
                val ft = childFragmentManager.beginTransaction()
                cloudFragments.values.forEach { fragment ->
                    if (fragment != null) {
                        ft.remove(fragment)
                    }
                }
                cloudFragments.clear()
                liveFragments.values.forEach { fragment ->
                    if (fragment != null) {
                        ft.remove(fragment)
                    }
                }
                liveFragments.clear()
                childFragmentManager.fragments.filterIsInstance<UnlockFragment>().forEach { ft.remove(it) }
                ft.commitAllowingStateLoss()

                val playerft = childFragmentManager.beginTransaction()
                deviceMap.forEach { map ->
                    if (map.value != null) {
                        // A SIM card device on a pad gets no window; its container stays empty.
                        if (!(map.value!!.isSupportFeature(DeviceFeature.simcardSupport) && isPad)) {
                            // Relies on onViewCreated having filled layoutMap for every slot key.
                            val layoutResId = layoutMap[map.key]!!
                            var fragment: Fragment? = null
                            if (playStatus[map.key] ) {
                                // 实时播放
                                fragment = generatePlayerFragment(map.value!!.uid, layoutResId)
                                playerft.add(layoutResId, fragment!!)
                            } else {
                                fragment = generateCloudFragment(map.value!!.uid, layoutResId)
                                playerft.add(layoutResId, fragment!!)
                            }
                        }

                    }
                }
                // Without VIP or quarter access, the unlock banner is shown and containers 2 to 4
                // each get an UnlockFragment.
                if (!userDataSource.isVip() && !quarterInfo.enabled) {
                    requireView().findViewById<LinearLayout>(R.id.llUnlock).visibility = View.VISIBLE
                    playerft.add(R.id.fragment_container2, UnlockFragment())
                    playerft.add(R.id.fragment_container3, UnlockFragment())
                    playerft.add(R.id.fragment_container4, UnlockFragment())
                }

                playerft.commitAllowingStateLoss()
            }
        }
    }

    companion object {

        /**
         * Argument key read in onCreate into mutiCloudPlayer and written into each live fragment's
         * arguments by playerSwitch.
         */
        val SHOW_MULTI_CLOUD_PLAYER = "SHOW_MULTI_CLOUD_PLAYER"
    }
}
