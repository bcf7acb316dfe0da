/*
 * Shows up to four cloud-video child fragments in a 16:9 grid, one for each selected device, plus
 * a pincode panel that slides in and out. On view creation it sizes the grid and reads
 * quarterInfo. initData then fills deviceMap from a stored uid list or from the device list, and
 * updateView builds one child per filled slot. Later selections arrive as DeviceListEvent on
 * RxBus; each one replaces deviceMap and rebuilds every child. deviceMap, keyed by slot 0 to 3, is
 * the state that initData, updateDevice and updateView share. fullScreenPlay hides sibling
 * containers, and showPincode drives the panel and tells the children when it closes.
 */
package com.syvolin.yiplayer.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProvider

import com.uber.autodispose.AutoDispose.autoDisposable
import com.syvolin.base.RxBus
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.di.AppParams
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.DeviceListEvent
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.viewmodel.MultiPlayerViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

class MultiCloudPlayerFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_muti_cloud_player, container, false)
    }

    //用于记录当前全屏播放的窗口编号
    private var currFullScreenId: Int = 0
    /**
     * fullScreenPlay hides llContainer2 along with the other top window when slot 1 or 2 goes full
     * screen, and hides llContainer1 when slot 3 or 4 does.
     */
    private var llContainer1: LinearLayout? = null
    private var llContainer2: LinearLayout? = null
    private var fragment_container1: FrameLayout? = null
    private var fragment_container2: FrameLayout? = null
    private var fragment_container3: FrameLayout? = null
    private var fragment_container4: FrameLayout? = null
    /**
     * Kept so onDestroy can dispose the DeviceListEvent subscription, in addition to the
     * autoDisposable scope.
     */
    private var rx: Disposable? = null

    @Inject
    lateinit var appParams: AppParams

    @Inject
    lateinit var userDataSource: IUserDataSource

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    @Inject
    lateinit var yiStatistic: IYiStatistic

    /**
     * Values can be null, because updateDevice stores a null entry for every slot the event leaves
     * out.
     */
    private val deviceMap = HashMap<Int, Device?>() //当前选择的设备
    /**
     * Starts disabled and is only updated in onViewCreated, and only for non-SyvoLin accounts.
     */
    private val quarterInfo = QuarterInfo(false, "") //为true时可显示多个设备

    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with other fragments of the
     * same activity.
     */
    var multiPlayerViewModel: MultiPlayerViewModel? = null

    /**
     * Children currently attached to the grid; updateView removes them all and rebuilds, and
     * showPincode notifies each one.
     */
    private val fragments = ArrayList<CloudVideoFragment2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any @Inject field is read; onViewCreated and initData depend on
        // userDataSource and deviceDataSource.
        PlayerModuleManager.getPlayerComponent().inject(this)
        multiPlayerViewModel = ViewModelProvider(activity!!).get(MultiPlayerViewModel::class.java)
        // Events are observed on the main thread because the handler runs fragment transactions.
        // Each event replaces the whole selection and rebuilds every window.
        rx = RxBus.getInstance().toObservable( DeviceListEvent::class.java).observeOn( AndroidSchedulers.mainThread() ).`as`(autoDisposable( scopeProvider ) ).subscribe( Consumer { event ->
            updateDevice(event.devices)
            updateView()
        } )
    }

    override fun onDestroy() {
        super.onDestroy()
        if (rx != null && !rx!!.isDisposed) {
            rx?.dispose()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Example: a 2400x1080 screen gives h = 2400*9/16 = 1350, which exceeds 1080. So h becomes
        // 1080 and w becomes 1080*16/9 = 1920. A 1080x1920 screen keeps w = 1080 and h = 607.
        val dm = resources.displayMetrics

        var w = dm.widthPixels
        var h = dm.widthPixels * 9 / 16

        if (h > dm.heightPixels) {
            h = dm.heightPixels
            w = dm.heightPixels * 16 / 9
        }

        //按16:9比例设置容器大小
        val rel = RelativeLayout.LayoutParams(w, h)
        rel.addRule(RelativeLayout.CENTER_HORIZONTAL)
        requireView().findViewById<LinearLayout>(R.id.llCloudContainer).layoutParams = rel

        llContainer1 = view.findViewById(R.id.llContainer1)
        llContainer2 = view.findViewById(R.id.llContainer2)
        fragment_container1 = view.findViewById(R.id.fragment_container1)
        fragment_container2 = view.findViewById(R.id.fragment_container2)
        fragment_container3 = view.findViewById(R.id.fragment_container3)
        fragment_container4 = view.findViewById(R.id.fragment_container4)

        // SyvoLin accounts are already allowed several windows by initData, so quarterInfo is only
        // read for other accounts.
        if (!userDataSource.isSyvoLinAccount()) {
            quarterInfo.enabled = CloudManager.getInstance().isQuarterEnabled()
        }

        requireView().findViewById<FrameLayout>(R.id.flPincode).setOnClickListener {
            hideKeyboard()
        }

        // Must follow the quarterInfo update, because initData reads quarterInfo.enabled to decide
        // how many slots to fill.
        initData()
        updateView()
    }


    /**
     * Only acts while the panel is visible. It slides the panel 239dp to the right while fading it
     * out, and moveAnimation sets it to GONE when the animation ends. The return value is always
     * false.
     */
    private fun hideKeyboard(): Boolean {
        if (requireView().findViewById<FrameLayout>(R.id.flPincode).visibility == View.VISIBLE) {
            moveAnimation(requireView().findViewById<FrameLayout>(R.id.flPincode), "translationX", 0f, ScreenUtil2.dip2px(239f, context!!).toFloat(), false)
        }
        return false
    }


    /**
     * 初始化数据，获取上次选择的设备
     */
    private fun initData() {
        // The key includes the account, so each user keeps a separate comma-separated uid list.
        // userInfo!! throws if there is no user.
        val joins = PreferenceHelper.getHelper().getString("MUTI_PLAYER_DEVICE" + userDataSource.userInfo!!.geAccount())
        val list: MutableList<DeviceInfo2>? = deviceDataSource.getDeviceList()
        // When nothing is stored, the slots are filled from the device list in its order instead.
        if (TextUtils.isEmpty(joins)) {
            // Only a SyvoLin account or an enabled quarter plan may fill more than one window.
            // Without either, at most the first device goes into slot 0.
            if ((userDataSource!!.isSyvoLinAccount() || quarterInfo.enabled) && list != null && list!!.size > 0) {
                // The loop stops at index 4, so at most slots 0 to 3 are filled.
                for (i in list!!.indices) {
                    if (i == 4) {
                        break
                    }
                    deviceMap.put(i, Device(list!!.get(i)))
                }
            } else {
                if (list != null && list!!.size > 0) {
                    deviceMap.put(0, Device(list!!.get(0)))
                }
            }
        } else {
            try {
                // Example: "a,x,c,d,e" with x unknown fills slots 0, 2 and 3 with a, c and d. Slot
                // 1 stays empty rather than shifting, and e is ignored.
                val uids = joins!!.split(",").toTypedArray()
                if ((userDataSource!!.isSyvoLinAccount() || quarterInfo.enabled) && uids!!.size > 0) {
                    for (i in uids!!.indices) {
                        if (i == 4) {
                            break
                        }
                        val deviceInfo2: DeviceInfo2? = deviceDataSource!!.getDevice(uids!!.get(i))
                        if (deviceInfo2 != null) {
                            deviceMap.put(i, Device(deviceInfo2))
                        }
                    }
                } else {
                    // Without multi-window rights, only the first stored uid is used, and only if
                    // the device still exists.
                    if (uids!!.size > 0) {
                        val deviceInfo2: DeviceInfo2? = deviceDataSource!!.getDevice(uids!!.get(0))
                        if (deviceInfo2 != null) {
                            deviceMap.put(0, Device(deviceInfo2))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Runs the translation and an alpha fade together over 300 ms. With moveIn the view becomes
     * VISIBLE at start and fades from 0 to 1. Otherwise it fades from 1 to 0 and becomes GONE at
     * the end. Cancelling leaves the visibility unchanged.
     */
    private fun moveAnimation(view: View, translation: String, tranStart: Float, tranEnd: Float, moveIn: Boolean) {

        val trans = ObjectAnimator.ofFloat(view, translation, tranStart, tranEnd)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", if (moveIn) 0f else 1.0f, if (moveIn) 1.0f else 0f)

        val set = AnimatorSet()
        set.play(trans).with(alpha)
        trans.interpolator = AccelerateDecelerateInterpolator()
        alpha.interpolator = AccelerateDecelerateInterpolator()
        set.duration = 300L
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {

                if (!moveIn) {
                    view.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
                if (moveIn) {
                    view.visibility = View.VISIBLE
                }
            }

        })
        set.start()
    }

    /**
     * Copies only keys 0 to 3. Missing keys become null entries, which updateView treats as empty
     * slots.
     */
    private fun updateDevice(selectedMap: HashMap<Int, Device?>) {
        deviceMap.clear()
        for (i in 0..3) {
            deviceMap.put(i, selectedMap.get(i))
        }
    }

    /**
     * 根据当前选择的设备重新刷新View
     */
    private fun updateView() {
        //最多只能记录四个fragment
        for (fragment in fragments) {
            // Every existing child is removed, even one whose device has not changed, so each
            // update restarts all windows. commitAllowingStateLoss lets this run even after state
            // has been saved.
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        fragments.clear()
        for (i in 0..3) {
            val device: Device? = deviceMap.get(i)
            if (device != null) {
                // The device is looked up again; a device that is no longer in the data source
                // leaves its slot empty.
                val deviceInfo = deviceDataSource!!.getDevice(device.getUid())
                if (deviceInfo != null) {
                    var existFragment: CloudVideoFragment2?
                    when (i) {
                        0 -> {
                            // The container id is passed to the child as well as used for the add
                            // transaction.
                            existFragment = CloudVideoFragment2.newInstance(deviceInfo.getUid(), true, 0, R.id.fragment_container1)
                            childFragmentManager!!.beginTransaction().add(R.id.fragment_container1, existFragment).commitAllowingStateLoss()
                        }
                        1 -> {
                            existFragment = CloudVideoFragment2.newInstance(deviceInfo.getUid(), true, 0, R.id.fragment_container2)
                            childFragmentManager!!.beginTransaction().add(R.id.fragment_container2, existFragment).commitAllowingStateLoss()
                        }
                        2 -> {
                            existFragment = CloudVideoFragment2.newInstance(deviceInfo.getUid(), true, 0, R.id.fragment_container3)
                            childFragmentManager!!.beginTransaction().add(R.id.fragment_container3, existFragment).commitAllowingStateLoss()
                        }
                        3 -> {
                            existFragment = CloudVideoFragment2.newInstance(deviceInfo.getUid(), true, 0, R.id.fragment_container4)
                            childFragmentManager!!.beginTransaction().add(R.id.fragment_container4, existFragment).commitAllowingStateLoss()
                        }
                        else -> existFragment = null
                    }
                    if (existFragment != null) {
                        fragments.add(existFragment)
                    }
                }
            }
        }
    }

    /**
     * 全屏播放某个窗口
     * @param layoutId 当前需要全屏播放的分屏ID
     * @param isFullScreen 是否全屏播放
     */
    fun fullScreenPlay(layoutId: Int, isFullScreen: Boolean) {
        // Going full screen hides the other window in the same row and the whole other row, and
        // false restores both. An unrecognised id changes no visibility.
        if (layoutId == R.id.fragment_container1) {
            if (isFullScreen) {
                fragment_container2!!.visibility = View.GONE
                llContainer2!!.visibility = View.GONE
            } else {
                fragment_container2!!.visibility = View.VISIBLE
                llContainer2!!.visibility = View.VISIBLE
            }
        } else if (layoutId == R.id.fragment_container2) {
            if (isFullScreen) {
                fragment_container1!!.visibility = View.GONE
                llContainer2!!.visibility = View.GONE
            } else {
                fragment_container1!!.visibility = View.VISIBLE
                llContainer2!!.visibility = View.VISIBLE
            }
        } else if (layoutId == R.id.fragment_container3) {
            if (isFullScreen) {
                fragment_container4!!.visibility = View.GONE
                llContainer1!!.visibility = View.GONE
            } else {
                fragment_container4!!.visibility = View.VISIBLE
                llContainer1!!.visibility = View.VISIBLE
            }
        } else if (layoutId == R.id.fragment_container4) {
            if (isFullScreen) {
                fragment_container3!!.visibility = View.GONE
                llContainer1!!.visibility = View.GONE
            } else {
                fragment_container3!!.visibility = View.VISIBLE
                llContainer1!!.visibility = View.VISIBLE
            }
        }

        // Recorded on both entering and leaving full screen, and also for unrecognised ids.
        currFullScreenId = layoutId
    }


    /**
     * 显示密码界面
     */
    fun showPincode(layoutId: Int, uid: String) {
        // The statistic event is reported each time the panel is opened.
        yiStatistic.event(context).eventId("home_multiplescreen").param("result", "home_multiplescreen_unlock").report()
        val mPincodeFragment = PincodeFragment()
        val arg = Bundle()
        arg.putString("uid", uid)
        mPincodeFragment.setArguments(arg)
        // When isClose is true, every child receives layoutId. The panel slides out whether or not
        // isClose is true.
        mPincodeFragment.setCloseListener(object : PincodeFragment.CloseListener {
            override fun onClose(isClose: Boolean) {
                if (isClose) {
                    for (fragment in fragments) {
                        fragment.updatePincode(layoutId)
                    }
                }
                hideKeyboard()
            }

        })
        // replace keeps a single pincode fragment in flContainer, even when the panel is opened
        // again.
        childFragmentManager.beginTransaction().replace(R.id.flContainer, mPincodeFragment).commit()
        // Slides in from the same 239dp offset that hideKeyboard slides it out to.
        moveAnimation(requireView().findViewById<FrameLayout>(R.id.flPincode), "translationX", ScreenUtil2.dip2px(239f, context!!).toFloat(), 0f, true)
    }


}
