/*
 * Shows the user's E911 addresses, each with the devices attached to it, below a header whose
 * status banner switches between active and expired. requestData() loads the addresses, then the
 * address-to-device mapping, and keeps on each address only the devices that deviceDataSource
 * reports as the user's own. It then hands the shared addressList to both E911Manager and the
 * adapter. Two RxBus streams react to other screens: an E911Result reloads the list and can open
 * device selection for one address, and an E911Stub refreshes the expired state. While isExpired
 * is true, adding, editing and deleting are refused with a renew message.
 */
package com.syvolin.cloud.e911.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.autoDispose
import com.syvolin.base.RxBus
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.common.AppLog
import com.syvolin.base.di.AppParams
import com.syvolin.base.permission.PermissionListener
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.e911.E911ModuleManager
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.adapter.EmergencyResponseAdapter
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.service.E911Service
import com.syvolin.cloud.e911.location.LocationServiceManager
import com.syvolin.cloud.e911.status.E911Result
import com.syvolin.cloud.e911.status.E911Stub
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Acts as the long-click and edit callback for its own adapter, and as the click listener for the
 * header add button and the renew text.
 */
class EmergencyResponseActivity : SimpleBarRootActivity(), BaseRecyclerAdapter.OnItemLongClickListener,
    EmergencyResponseAdapter.OnAddressEditListener {

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    @Inject
    lateinit var e911Service: E911Service

    @Inject
    lateinit var appParams: AppParams

    /**
     * Created in onCreate; the nullable calls elsewhere do nothing if it is still null.
     */
    var emergencyResponseAdapter: EmergencyResponseAdapter? = null
    private lateinit var llStatus: LinearLayout
    private lateinit var tvStatus: TextView

    /**
     * The one list read by the adapter, E911Manager and the delete flow; the contents are replaced
     * on each reload and shrunk by a successful delete.
     */
    val addressList: MutableList<AddressInfo> = mutableListOf()
    private var subscription: Disposable? = null
    private var e911Subscription: Disposable? = null

    /**
     * Set by an E911Result event and read once by the next reload, which then opens
     * SelectDeviceActivity for addressId.
     */
    private var needAddDevice = false

    /**
     * Address to open after a reload; -1 means none has been set yet.
     */
    private var addressId = -1

    /**
     * Copied from E911Manager.shouldShowE911() at creation and on each E911Stub event; it drives
     * both the banner and the action guards.
     */
    private var isExpired = false

    private fun registerRx() {
        subscription = RxBus.getDefault()
            .toObservable(E911Result::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe {
                // The event's success flag means "open device selection after reload", and its
                // code carries the address id.
                needAddDevice = it.success
                addressId = it.code
                requestData()
            }
        e911Subscription = RxBus.getDefault()
            .toObservable(E911Stub::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe {
                // Re-reads the flag instead of taking it from the event.
                isExpired = E911Manager.instance.shouldShowE911()
                updateUI()
            }
    }

    private fun requestData() {
        showLoading()
        // The two requests run in sequence: the device mapping is fetched only after the address
        // list has been stored.
        e911Service.queryE911Address().flatMap {
            // Cleared first so that a reload replaces the previous addresses instead of appending
            // to them.
            addressList.clear()
            addressList.addAll(it)
            e911Service.getAddressDeviceList()
        }.observeOn(Schedulers.io()).map {
            // Nested scan over addresses and mapping entries; an entry whose addressId matches no
            // address is ignored.
            addressList.forEach { address ->
                it.forEach { e911 ->
                    if (address.addressId == e911.addressId) {
                        // A missing devices list is replaced with an empty one so the loop below
                        // can run.
                        if (e911.devices == null) {
                            e911.devices = mutableListOf()
                        }
                        e911.devices.forEach { device ->
                            val info = deviceDataSource.getDeviceInfo(device.uid)
                            // Devices with no local info, or not owned by this user, are left out
                            // of the address.
                            if (info?.isMyDevice() == true) {
                                address.deviceList.add(device)
                            }
                        }
                    }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider)
            .subscribe(object : Observer<Any> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(e911it: Any) {
                    dismissLoading()
                    E911Manager.instance.updateAddressList(addressList)
                    emergencyResponseAdapter?.setData(addressList)
                    // The flag is cleared before searching, so an id with no matching address
                    // opens nothing and is not retried on a later reload.
                    if (needAddDevice) {
                        needAddDevice = false
                        for (address in addressList) {
                            if (address.addressId == addressId) {
                                val intent = Intent(
                                    this@EmergencyResponseActivity,
                                    SelectDeviceActivity::class.java
                                )
                                // This extra carries only the address id as an Int here, while the
                                // edit flow puts a whole AddressInfo under the same key.
                                intent.putExtra("GOOGLE_ADDRESS", addressId)
                                startActivity(intent)
                                break
                            }
                        }
                    }
                }

                // Only the spinner and a message change here; E911Manager and the adapter are not
                // updated.
                override fun onError(e911it: Throwable) {
                    dismissLoading()
                    AppLog.logger.errorSafe("get address failed $e911it")
                    helper.showMessage(R.string.network_failed_request)
                }
            })
    }

    /**
     * Both streams also use autoDispose; disposing here covers them explicitly in onDestroy.
     */
    private fun unregisterRx() {
        subscription?.dispose()
        e911Subscription?.dispose()
    }

    /**
     * Needs llStatus and tvStatus, which onCreate assigns before its first call; tvRenew comes
     * from the activity layout, not the header.
     */
    private fun updateUI() {
        if (isExpired) {
            llStatus.setBackgroundResource(R.drawable.bg_e911_expired)
            tvStatus.text = getString(R.string.cloud_serviceExpired)
            findViewById<TextView>(R.id.tvRenew).visibility = View.VISIBLE
        } else {
            llStatus.setBackgroundResource(R.drawable.bg_emergency_response)
            tvStatus.text = getString(R.string.smart_emergency_response_product)
            findViewById<TextView>(R.id.tvRenew).visibility = View.GONE
        }
    }

    // 编辑地址
    override fun onAddressEdit(addressInfo: AddressInfo) {
        // Opening EnterAddressActivity waits until location service and permission are confirmed;
        // if they are denied, only a log line is written.
        if (isExpired) {
            helper.showMessage(R.string.renew_tip)
            return
        }
        LocationServiceManager.instance.checkLocationService(
            this,
            object : PermissionListener {
                override fun onPermissionDenied(requestCode: Int, deniedList: List<String?>?) {
                    AppLog.logger.debugSafe("location permission denied")
                }

                override fun onPermissionGranted(requestCode: Int) {
                    val intent = Intent(
                        this@EmergencyResponseActivity,
                        EnterAddressActivity::class.java
                    )
                    // NEED_UPDATE marks the launch as an edit of this address; the add flow passes
                    // neither extra.
                    intent.putExtra("GOOGLE_ADDRESS", addressInfo)
                    intent.putExtra("NEED_UPDATE", true)
                    startActivity(intent)
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivAddAddress -> {
                if (isExpired) {
                    helper.showMessage(R.string.renew_tip)
                    return
                }
                // The cap is checked against E911Manager's copy, which every reload and delete
                // keeps equal to addressList; with 5 addresses stored, the add is refused.
                if (E911Manager.instance.getAddressList().size >= 5) {
                    helper.showMessage(R.string.add_address_tip)
                    return
                }
                LocationServiceManager.instance.checkLocationService(
                    this,
                    object : PermissionListener {
                        override fun onPermissionDenied(requestCode: Int, deniedList: List<String?>?) {
                            AppLog.logger.debugSafe("location permission denied")
                        }

                        override fun onPermissionGranted(requestCode: Int) {
                            val intent = Intent(
                                this@EmergencyResponseActivity,
                                EnterAddressActivity::class.java
                            )
                            startActivity(intent)
                        }
                    })
            }
            R.id.tvRenew -> {
                val intent = Intent(this, E911Activity::class.java)
                // The renew text is visible only while expired (see updateUI), and it opens the
                // purchase page built from E911_BUY_URL.
                intent.putExtra("path", appParams.buildUrl(ParamsConst.E911_BUY_URL))
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before any
        // base-class setup.
        E911ModuleManager.e911Component
            .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_emergency_response)
        setTitle(R.string.activity_title_emergency_response)
        addMenu(R.id.add, R.drawable.ic_emergency_response_more)
        findViewById<RecyclerView>(R.id.rvAddressList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvAddressList).adapter =
            EmergencyResponseAdapter(deviceDataSource, this).also { emergencyResponseAdapter = it }
        val headerView = LayoutInflater.from(this)
            .inflate(R.layout.cl_layout_emergency_response_head, null, false)
        headerView.findViewById<ImageView>(R.id.ivAddAddress).setOnClickListener(this)
        // The header takes adapter position 0, which is why onItemLongClick subtracts one.
        emergencyResponseAdapter?.setHeaderView(headerView)
        emergencyResponseAdapter?.setItemLongClickListener(this)
        llStatus = headerView.findViewById(R.id.llStatus)
        tvStatus = headerView.findViewById(R.id.tvStatus)
        // The load starts before the RxBus subscriptions exist, so an E911Result posted in between
        // is not seen.
        requestData()
        registerRx()
        // The banner is set from the current state at once, without waiting for an E911Stub event.
        isExpired = E911Manager.instance.shouldShowE911()
        updateUI()
        findViewById<TextView>(R.id.tvRenew).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterRx()
    }

    // 编辑设备
    override fun onDeviceEdit(addressInfo: AddressInfo) {
        if (isExpired) {
            helper.showMessage(R.string.renew_tip)
            return
        }
        val intent = Intent(this, SelectDeviceActivity::class.java)
        intent.putExtra("GOOGLE_ADDRESS", addressInfo.addressId)
        startActivity(intent)
    }

    // 删除地址
    override fun onItemLongClick(
        view: View?,
        position: Int
    ) { // position为0的时候为头部，地址List从1开始
        // Example: a long press at position 3 maps to addressList[2]; a press on the header
        // (position 0) gives -1, which is only logged.
        val realPosition = position - 1
        if (realPosition in addressList.indices) {
            if (isExpired) {
                helper.showMessage(R.string.renew_tip)
                return
            }
            helper.showDialog(
                R.string.delete_address_tip, R.string.system_cancel, R.string.system_confirm,
                object : DialogButtonListener {
                    override fun onDialogLeftBtnClick(dialogFragment: SimpleDialogFragment?) {}
                    override fun onDialogRightBtnClick(dialogFragment: SimpleDialogFragment?) {
                        dialogFragment?.dismiss()
                        // Checked after confirmation: with one address left, the delete is refused
                        // and no request is sent.
                        if (addressList.size == 1) {
                            helper.showMessage(R.string.delete_address_message)
                            return
                        }
                        showLoading()
                        e911Service.deleteAddress(
                            addressList[realPosition].addressId
                        ).autoDispose(scopeProvider).subscribe(object : CommonObserver<String>() {
                                override fun onNext(t: String) {
                                    dismissLoading()
                                    // The local list is changed only after the server reports
                                    // success, then pushed to E911Manager and the adapter.
                                    addressList.removeAt(realPosition)
                                    E911Manager.instance.updateAddressList(addressList)
                                    emergencyResponseAdapter?.setData(addressList)
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                    AppLog.logger.errorSafe("delete address error $e")
                                    helper.showMessage(R.string.network_failed_request)
                                }
                            })
                    }
                })
        } else {
            AppLog.logger.errorSafe("index out of bound $realPosition")
        }
    }

    override fun onMenuItemClick(item: View) {
        // Only the menu item added in onCreate is handled; it opens MoreInformationActivity.
        if (item.id == R.id.add) {
            startActivity(
                Intent(
                    this,
                    MoreInformationActivity::class.java
                )
            )
        }
    }
}
