/*
 * Lets the user choose which of their own devices belong to one emergency address and saves the
 * change. onCreate finds the address by the id passed in the intent, then sorts devices into three
 * maps: devices already on this address, devices on other addresses, and the ones the user may
 * toggle. The adapter gets the last two groups, and requestData later compares the selected flags
 * against the starting set. Only the added and removed uids go to E911Service.
 */
package com.syvolin.cloud.e911.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.R
import com.syvolin.cloud.config.CloudSubscriber
import com.syvolin.cloud.e911.E911ModuleManager
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.adapter.SelectDeviceAdapter
import com.syvolin.cloud.e911.bean.AddressDeviceInfo
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.service.E911Service
import com.syvolin.cloud.e911.status.E911Result
import javax.inject.Inject

class SelectDeviceActivity : SimpleBarRootActivity() {

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    @Inject
    lateinit var e911Service: E911Service

    @Inject
    lateinit var yiStatistic: IYiStatistic

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before the lateinit fields below are read, or those reads throw.
        E911ModuleManager.e911Component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_select_device)
        setTitle(R.string.activity_title_select_device)
        yiStatistic.with(this@SelectDeviceActivity).event("e911_select_device").report()
        // If no address in E911Manager's list has this id (including the default 0 when the extra
        // is absent), addressInfo stays unset and the deviceList access below throws.
        selectId = intent.getIntExtra("GOOGLE_ADDRESS", 0)
        for (addressInfo in E911Manager.instance.getAddressList()) {
            if (addressInfo.addressId == selectId) {
                this.addressInfo = addressInfo
                break
            }
        }
        // Devices already on this address start selected. They are kept in oldDeviceMap as the
        // baseline and also offered for toggling.
        for (addressDeviceInfo in this.addressInfo.deviceList) {
            addressDeviceInfo.selected = true
            oldDeviceMap[addressDeviceInfo.uid] = addressDeviceInfo
            unlinkDeviceMap[addressDeviceInfo.uid] = addressDeviceInfo
        }
        // Devices bound to any other address are collected separately and passed to the adapter as
        // already-linked devices.
        for (addressInfo in E911Manager.instance.getAddressList()) {
            if (this.addressInfo.addressId != addressInfo.addressId) {
                for (addressDeviceInfo in addressInfo.deviceList) {
                    linkedDeviceMap[addressDeviceInfo.uid] = addressDeviceInfo
                }
            }
        }
        // Only the user's own devices are offered, and model "n10" is excluded.
        val myAllDevice = deviceDataSource.getDeviceList()
            .filter { it.isMyDevice && it.model != "n10" }
            .toMutableList()
        // Devices not yet on any address get fresh AddressDeviceInfo entries. Uids already present
        // in either map are skipped, so none is added twice.
        for (deviceInfo in myAllDevice) {
            if (!linkedDeviceMap.containsKey(deviceInfo.uid) && !unlinkDeviceMap.containsKey(deviceInfo.uid)) {
                val addressDeviceInfo = AddressDeviceInfo()
                addressDeviceInfo.uid = deviceInfo.uid
                unlinkDeviceMap[addressDeviceInfo.uid] = addressDeviceInfo
            }
        }
        findViewById<RecyclerView>(R.id.rvSelectDevice).layoutManager = LinearLayoutManager(this@SelectDeviceActivity)
        findViewById<RecyclerView>(R.id.rvSelectDevice).adapter = SelectDeviceAdapter(deviceDataSource).apply {
            selectDeviceAdapter = this
            setLinkedDeviceList(linkedDeviceMap.values.toList())
            // The adapter receives entries whose values are the same objects requestData later
            // reads, so their selected flags are what gets saved.
            this.unlinkedDeviceList = unlinkDeviceMap.entries.toMutableList()
        }
        findViewById<TextView>(R.id.tvSaveDevice).setOnClickListener(this)

        // With nothing to toggle, the dialog's right button opens the camera type route and closes
        // this screen. The left button only dismisses.
        if (unlinkDeviceMap.isEmpty()) {
            helper.showDialog(R.string.no_device_tip, R.string.system_confirm, object : DialogButtonListener{
                override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment?) {

                }

                override fun onDialogRightBtnClick(dialog: SimpleDialogFragment?) {
                    ARouter.getInstance().build("/camera/type_select").navigation()
                    finish()
                }
            })
        }
    }

    /**
     * Uids linked to this address when the screen opened.
     */
    private val oldDeviceMap = hashMapOf<String, AddressDeviceInfo>()
    /**
     * Uids linked to other addresses.
     */
    private val linkedDeviceMap = hashMapOf<String, AddressDeviceInfo>()
    /**
     * Every uid the user can select for this address, old or new.
     */
    private val unlinkDeviceMap = hashMapOf<String, AddressDeviceInfo>()

    private lateinit var addressInfo: AddressInfo
    private var selectId: Int = 0


    private var selectDeviceAdapter: SelectDeviceAdapter? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSaveDevice -> {
                requestData()
            }

            else -> {
            }
        }
    }

    /**
     * Builds comma-separated uid lists, each ending in a comma. For example, with old {A, B} and
     * selected {A, C}, the add list is "C," and the delete list is "B,". A stays unchanged.
     */
    private fun requestData() {
        val tempDeleteSb = java.lang.StringBuilder()
        val tempAdd = java.lang.StringBuilder()
        for (addressDeviceInfo in unlinkDeviceMap.values) {
            if (addressDeviceInfo.selected && !oldDeviceMap.containsKey(addressDeviceInfo.uid)) {
                tempAdd.append(addressDeviceInfo.uid).append(",")
            } else if (!addressDeviceInfo.selected && oldDeviceMap.containsKey(addressDeviceInfo.uid)) {
                tempDeleteSb.append(addressDeviceInfo.uid).append(",")
            }
        }
        // When nothing changed, no request is sent and the screen stays open.
        if (tempAdd.isEmpty() && tempDeleteSb.isEmpty()) {
            return
        }
        showLoading()
        // The subscription is bound to scopeProvider through AutoDispose.
        e911Service.updateDeviceAddress(addressInfo.addressId, tempDeleteSb.toString(), tempAdd.toString())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : CloudSubscriber<String>() {
                override fun onFailure(e: OkHttpException?) {
                    dismissLoading()
                    helper.showMessage(R.string.network_failed_request)
                }

                // Posts E911Result on RxBus before closing.
                override fun onSuccess(value: String) {
                    dismissLoading()
                    RxBus.getInstance().post(E911Result())
                    finish()
                }
            })
    }
}
