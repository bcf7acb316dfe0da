/*
 * Collects an emergency address from five text fields and sends it to E911Service, as an add or an
 * update depending on the launch extras. A place picked in SelectLocationActivity only refills the
 * fields. saveAddress later reads every field back into addressInfo, so any edits made after the
 * pick win. On success, onSaved may first refresh the E911 state through E911Manager. finishSaved
 * then posts an E911Result on RxBus and closes the screen.
 */
package com.syvolin.cloud.e911.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.config.CloudSubscriber
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.E911ModuleManager
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.service.E911Service
import com.syvolin.cloud.e911.status.E911Result
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Enters or edits an emergency address: the fields can be typed or filled from a place picked in
 * SelectLocationActivity. A new address is added and the address list then opens the camera
 * selection for it; an edited one ("NEED_UPDATE" with the AddressInfo under "GOOGLE_ADDRESS") is
 * updated in place. After a purchase ("NEW_PAYMENT") the E911 state is read again, as the first
 * address moves the setup on.
 */
class EnterAddressActivity : SimpleBarRootActivity() {

    @Inject
    lateinit var yiStatistic: IYiStatistic

    @Inject
    lateinit var e911Service: E911Service

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    /**
     * Starts empty, with addressId 0, for a new address. For an edit it is replaced by the
     * AddressInfo passed in, so the update and the posted E911Result carry that record's
     * addressId.
     */
    private var addressInfo = AddressInfo()
    private var needUpdate = false
    private var newPayment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component fills the lateinit fields before super.onCreate, so they are set before
        // any later code reads them; reading one that is still unset would throw.
        E911ModuleManager.e911Component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_enter_address)
        setTitle(R.string.activity_title_enter_address)
        // needUpdate makes saveAddress call updateAddress instead of addAddress and report
        // "update" instead of "add". newPayment makes onSaved re-read the E911 state first. Both
        // are false when the extra is missing.
        needUpdate = intent.getBooleanExtra("NEED_UPDATE", false)
        newPayment = intent.getBooleanExtra("NEW_PAYMENT", false)
        (intent.getSerializableExtra("GOOGLE_ADDRESS") as? AddressInfo)?.let {
            // A missing extra, or one that is not an AddressInfo, leaves addressInfo empty and the
            // fields blank.
            addressInfo = it
            showAddress(it)
        }
        // Both clicks go to onClick, which picks the action by view id.
        findViewById<TextView>(R.id.tvSelectLocation).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSaveAddress).setOnClickListener(this)
    }

    private fun showAddress(info: AddressInfo) {
        findViewById<EditText>(R.id.etLine1).setText(info.line1)
        findViewById<EditText>(R.id.etLine2).setText(info.line2)
        findViewById<EditText>(R.id.etCity).setText(info.city)
        findViewById<EditText>(R.id.etState).setText(info.state)
        findViewById<EditText>(R.id.etZip).setText(info.zip)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSelectLocation -> {
                startActivityForResult(Intent(this, SelectLocationActivity::class.java), REQUEST_SELECT_LOCATION)
            }
            R.id.tvSaveAddress -> {
                saveAddress()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked place only refills the text fields; addressInfo, and with it addressId, stays
        // unchanged until saveAddress reads the fields back. A cancelled pick or a missing extra
        // changes nothing.
        if (requestCode == REQUEST_SELECT_LOCATION && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("GOOGLE_ADDRESS") as? AddressInfo)?.let { showAddress(it) }
        }
    }

    private fun saveAddress() {
        // Each field is trimmed, so whitespace-only input counts as empty in the check below.
        addressInfo.line1 = findViewById<EditText>(R.id.etLine1).text.toString().trim()
        addressInfo.line2 = findViewById<EditText>(R.id.etLine2).text.toString().trim()
        addressInfo.city = findViewById<EditText>(R.id.etCity).text.toString().trim()
        addressInfo.state = findViewById<EditText>(R.id.etState).text.toString().trim()
        addressInfo.zip = findViewById<EditText>(R.id.etZip).text.toString().trim()
        if (TextUtils.isEmpty(addressInfo.line1) || TextUtils.isEmpty(addressInfo.state)
            || TextUtils.isEmpty(addressInfo.zip)) {
            helper.showMessage(R.string.enter_address_incomplete)
            return
        }
        yiStatistic.with(this).event("e911_save_address")
            .param("action", if (needUpdate) "update" else "add")
            .report()
        showLoading()
        if (needUpdate) {
            // The String reply is not used; the result is built from the local addressId, and
            // false in E911Result marks an update.
            e911Service.updateAddress(addressInfo)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : CloudSubscriber<String>() {
                    override fun onSuccess(value: String) {
                        onSaved(E911Result(false, addressInfo.addressId))
                    }

                    override fun onFailure(e: OkHttpException?) {
                        dismissLoading()
                        helper.showMessage(R.string.network_failed_request)
                    }
                })
        } else {
            e911Service.addAddress(addressInfo)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : CloudSubscriber<AddressInfo>() {
                    // The new addressId comes from the server's reply, because the local
                    // addressInfo still holds 0; true in E911Result marks an add.
                    override fun onSuccess(value: AddressInfo) {
                        // The address list opens the camera selection for the new address.
                        onSaved(E911Result(true, value.addressId))
                    }

                    override fun onFailure(e: OkHttpException?) {
                        dismissLoading()
                        helper.showMessage(R.string.network_failed_request)
                    }
                })
        }
    }

    private fun onSaved(result: E911Result) {
        // After a purchase, the E911 state is queried before the screen closes. A failed query
        // shows a network message but still finishes, because the address itself was already
        // saved. The result is observed on the main thread because finishSaved touches the UI.
        if (newPayment) {
            E911Manager.instance.queryE911Info()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ finishSaved(result) }, {
                    helper.showMessage(R.string.network_failed_request)
                    finishSaved(result)
                })
            return
        }
        finishSaved(result)
    }

    /**
     * Every successful path ends here, so the loading indicator shown in saveAddress is dismissed
     * and the result is posted before the screen closes.
     */
    private fun finishSaved(result: E911Result) {
        dismissLoading()
        RxBus.getDefault().post(result)
        finish()
    }

    companion object {
        /**
         * Only ties onActivityResult to the location picker.
         */
        private const val REQUEST_SELECT_LOCATION = 1001
    }
}
