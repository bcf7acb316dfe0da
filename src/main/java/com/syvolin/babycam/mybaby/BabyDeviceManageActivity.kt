/*
 * Shows the baby-capable cameras for the baby named by the "baby_id" extra, in three lists: those
 * bound to this baby, those no baby has bound, and the rest. onCreate loads the bound uids, keeps
 * the matching cameras in bindedDevicesList and calls initView, which switches panels and rebuilds
 * every adapter. Bind and unbind run through BabyInfoManager after a confirmation dialog; on
 * success they update bindedDevicesList and call initView again, so all three lists are
 * recomputed. updateOtherDevices reads availableDevicesList, so that list must be rebuilt or
 * cleared first.
 */
package com.syvolin.babycam.mybaby

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.AppComponentHolder
import com.syvolin.babycam.CameraProvider
import com.syvolin.babycam.R
import com.syvolin.babycam.SimpleRecyclerAdapter
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.glide.ImageLoader2
import com.syvolin.base.ui.BaseActivity
import com.dorvania.yicamera.listener.SimpleDialogClickListener
import com.syvolin.base.ui.SimpleDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_baby_device_manage.*

class BabyDeviceManageActivity : BaseActivity() {
    @Inject
    lateinit var deviceManager: IDeviceDataSource

    @Inject
    lateinit var antsManager: CameraProvider

    @Inject
    lateinit var babyInfoManager: BabyInfoManager

    // Subscriptions wrapped with this are disposed at ON_DESTROY, so results that arrive later are
    // dropped instead of reaching destroyed views.
    protected val scopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(
            this,
            Lifecycle.Event.ON_DESTROY
        )
    }

    // Holds -1 until onCreate reads the extra.
    private var babyId: Long = -1L
    // Baby cameras that are neither bound to this baby nor in availableDevicesList; rebuilt by
    // each updateOtherDevices call.
    private var otherDevicesList: MutableList<IDeviceInfo> = mutableListOf()
    // Cameras bound to this baby; set in onCreate and changed by the bind and unbind callbacks,
    // and whether it is empty decides which panels initView shows.
    private var bindedDevicesList: MutableList<IDeviceInfo> = mutableListOf()

    private var bindedDevice: IDeviceInfo? = null
    private var deviceBinded: IDeviceInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_baby_device_manage)
        // Injection has to come before the injected managers are used below.
        AppComponentHolder.component.injectBabyDeviceManageActivity(this)
        toolbar.title = getString(R.string.baby_service_device_management)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.baby_service_back_dark)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // -1 marks a missing extra; finish() does not return by itself, so onCreate returns right
        // after it and the query below never runs with -1.
        babyId = intent.getLongExtra("baby_id", -1L)
        if (babyId == -1L) {
            finish()
            return
        }
        // The emitted list holds uids, matched against each camera's uid below; it is observed on
        // the main thread because initView changes views.
        babyInfoManager.getDeviceOnBaby(babyId).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe({
                if (it.isNotEmpty()) {
                    Log.d("BabyDeviceManage", "binded devices are: ")
                    for (q in it) {
                        Log.d("BabyDeviceManage", q)
                    }
                    // Only bound uids that match a baby-capable camera from deviceManager are
                    // kept, e.g. uids ["a", "b"] with cameras a and c gives [a].
                    bindedDevicesList = getAllBabyCams().filter { cam ->
                        cam.uid in it
                    }.toMutableList()
                }
                // Called with false on an empty result too, so the available-devices panel is
                // shown.
                initView(it.isNotEmpty())
            }) {}
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

    }

    // Builds a camera for the uid and asks it to resync its info from the server; called after a
    // successful unbind.
    fun triggerDeviceSync(uid: String) {
        antsManager.createCamera(antsManager.getDevice(uid)).commandHelper.triggerDeviceSyncInfoFromServer(
            2, null
        )
    }

    // Blocks the calling thread until the uid list for babyId arrives.
    fun getCamByBabyId(): List<String> {
        return babyInfoManager.getDeviceOnBaby(babyId).blockingGet()
    }

    fun getBabyIdByDevice(uid: String): Long {
        babyInfoManager.getBabyInfoByDeviceId(uid).blockingGet()
        TODO()
    }

    // Filters the full device list anew on every call, so each caller sees the current set of
    // cameras that support the baby feature.
    fun getAllBabyCams(): List<IDeviceInfo> {
        return deviceManager.getAllDevices().filter {
            it.isSupportFeature(DeviceFeature.babyCamSupport)
        }

    }

    fun deviceList(binded: Boolean) {
    }

    private var availableDevicesAdapter: SimpleRecyclerAdapter<AvailableDeviceViewHolder, IDeviceInfo>? =
        null
    private var otherDevicesAdapter: SimpleRecyclerAdapter<OtherDeviceViewHolder, IDeviceInfo>? =
        null

    // Builds a new adapter over bindedDevicesList on every call; the adapter holds that list
    // object, so its rows reflect the field at the time of the call.
    fun updateBindedDevice(devices: List<IDeviceInfo>) {
        val bindedDevices = bindedDevicesList
        val adapter = object :
            SimpleRecyclerAdapter<BindedDeviceViewHolder, IDeviceInfo>(
                this,
                bindedDevices,
                R.layout.item_baby_device
            ) {
            override fun bindView(viewholder: BindedDeviceViewHolder, item: IDeviceInfo) {
                ImageLoader2.load(this@BabyDeviceManageActivity, item!!.deviceIconRes, viewholder!!.icon)
                viewholder.name.text = item.getNickName()
                // In this dialog the left button is the confirming one: it shows the loading state
                // and starts the unbind, while the right button does nothing.
                viewholder.disconnect.setOnClickListener {
                    helper.showDialog(
                        R.string.baby_service_device_management_popup_head,
                        R.string.baby_service_device_management_popup_content,
                        R.string.system_yes,
                        R.string.cancel,
                        object : SimpleDialogClickListener {
                            override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {
                                //trigger unbind
                                showLoading()
                                // The loading state stays until the unbind success callback
                                // dismisses it.
                                unBindDeviceToBabyId(item!!.uid, babyId)
                            }

                            override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {

                            }
                        })

                }
            }

            override fun buildViewHolder(view: View): BindedDeviceViewHolder {
                return BindedDeviceViewHolder(view!!)
            }
        }
        adapter.setListener {

        }
        findViewById<RecyclerView>(R.id.bindedDevices).adapter = adapter
        findViewById<RecyclerView>(R.id.bindedDevices).layoutManager = LinearLayoutManager(this)
    }

    // On success it removes the device from bindedDevicesList, redraws through initView and
    // triggers a server sync for the camera; errors only go to UnbindErrorConsumer.
    fun unBindDeviceToBabyId(uid: String, babyid: Long) {
        babyInfoManager.unbindBabyToDevice(babyid, listOf(uid)).observeOn(
            AndroidSchedulers.mainThread()
        )
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                dismissLoading()
                // remove matches by equality against the object deviceManager returns for the uid.
                bindedDevicesList.remove(deviceManager.getDevice(uid))
                // Removing the only bound camera leaves the list empty, so initView(false) brings
                // back the available-devices panel.
                initView(bindedDevicesList.isNotEmpty())
                triggerDeviceSync(uid)
            }, UnbindErrorConsumer())
    }

    // Cameras that no baby has bound; initView(true) clears it.
    private var availableDevicesList = mutableListOf<IDeviceInfo>()
    fun updateAvailableDevices() {
        val allCams = getAllBabyCams()
        // a camera is available when no baby has it bound yet
        availableDevicesList = allCams.filter {
            // Flattening the map's values gives every uid bound to any baby, e.g. {1: [a], 2: [b]}
            // with cameras a, b and c leaves only c available.
            it.uid !in babyInfoManager.babyDeviceMap.values.flatten()
        }.toMutableList()
        val adapter = object :
            SimpleRecyclerAdapter<AvailableDeviceViewHolder, IDeviceInfo>(
                this,
                availableDevicesList,
                R.layout.item_baby_device
            ) {
            override fun bindView(viewholder: AvailableDeviceViewHolder, item: IDeviceInfo) {
                ImageLoader2.load(this@BabyDeviceManageActivity, item!!.deviceIconRes, viewholder!!.icon)
                viewholder.name.text = item.getNickName()
                // Here the buttons are the reverse of the disconnect dialog: left cancels, right
                // shows the loading state and binds.
                viewholder.connect.setOnClickListener {
                    helper.showDialog(
                        R.string.baby_service_device_management_popup_head_unconnect,
                        R.string.baby_service_device_management_popup_content_unconnect,
                        R.string.system_cancel,
                        R.string.system_yes,
                        object : SimpleDialogClickListener {
                            override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {

                            }

                            override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {
                                showLoading()
                                bindDeviceToBabyId(item!!.uid, babyId)
                            }

                        })

                }
            }

            override fun buildViewHolder(view: View): AvailableDeviceViewHolder {
                return AvailableDeviceViewHolder(view!!)
            }
        }
        adapter.setListener {

        }
        availableDevices.adapter = adapter
        availableDevices.layoutManager = LinearLayoutManager(this)
    }

    // On success it adds the device, which must exist in deviceManager because of the non-null
    // assertion, and calls initView(true), which hides the available panel.
    fun bindDeviceToBabyId(
        uid: String,
        babyid: Long
    ) {
        babyInfoManager.bindBabyIdToDevice(babyid, uid).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                dismissLoading()
                bindedDevicesList.add(deviceManager.getDevice(uid)!!)
                initView(true)
            }, BindErrorConsumer())
    }

    // Everything not in bindedDevicesList or availableDevicesList lands here, so those two lists
    // must be current before this runs.
    fun updateOtherDevices() {
        val allCams = getAllBabyCams()

        // With this baby unbound, cameras a, b and c where only c is free give [a, b], the cameras
        // bound to other babies.
        otherDevicesList = allCams.filter {
            it !in bindedDevicesList && it !in availableDevicesList
        }.toMutableList()
        val adapter = object :
            SimpleRecyclerAdapter<OtherDeviceViewHolder, IDeviceInfo>(
                this,
                otherDevicesList,
                R.layout.item_baby_device
            ) {
            override fun bindView(viewholder: OtherDeviceViewHolder, item: IDeviceInfo) {
                ImageLoader2.load(this@BabyDeviceManageActivity, item!!.deviceIconRes, viewholder!!.icon)
                viewholder.name.text = item.getNickName()
            }

            override fun buildViewHolder(view: View): OtherDeviceViewHolder {
                return OtherDeviceViewHolder(view!!)
            }
        }
        adapter.setListener {

        }
        otherDevices.adapter = adapter
        otherDevices.layoutManager = LinearLayoutManager(this)
    }

    // In both branches the available list is settled before updateOtherDevices runs, and the bound
    // adapter is rebuilt last.
    fun initView(binded: Boolean) {
        if (binded) {
            todisconnect.visibility = View.VISIBLE
            tobind.visibility = View.GONE
            cameraInusePanel.visibility = View.VISIBLE
            availableDevicePanel.visibility = View.GONE
            otherDevicePanel.visibility = View.VISIBLE
            // Once this baby has a camera, unbound cameras are not offered for binding; clearing
            // this list moves them into the other-devices list.
            availableDevicesList.clear()
            updateOtherDevices()
            updateBindedDevice(bindedDevicesList)
        } else {
            todisconnect.visibility = View.GONE
            tobind.visibility = View.VISIBLE
            cameraInusePanel.visibility = View.GONE
            availableDevicePanel.visibility = View.VISIBLE
            otherDevicePanel.visibility = View.VISIBLE
            updateAvailableDevices()
            updateOtherDevices()
            updateBindedDevice(bindedDevicesList)
        }
    }

    // All three lists inflate item_baby_device; each holder makes visible only the button its list
    // uses, this one the connect button.
    class AvailableDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView = view.findViewById(R.id.cameraIcon)
        var name: TextView = view.findViewById(R.id.cameraName)
        var connect: TextView = view.findViewById<TextView>(R.id.connect).apply {
            visibility = View.VISIBLE
        }
    }

    class OtherDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView = view.findViewById(R.id.cameraIcon)
        var name: TextView = view.findViewById(R.id.cameraName)
    }

    // Makes the disconnect button visible, which opens the unbind dialog.
    class BindedDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView = view.findViewById(R.id.cameraIcon)
        var name: TextView = view.findViewById(R.id.cameraName)
        var disconnect: TextView = view.findViewById<TextView>(R.id.disconnect).apply {
            visibility = View.VISIBLE
        }
    }
}
