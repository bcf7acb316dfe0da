/*
 * Shows one cloud storage order with its time left, lets the user pick the device the order is
 * bound to, and saves that choice. The order comes either as a serialized object in the intent,
 * shown at once, or as an order number looked up through CloudOrderRepository, with one delayed
 * retry while that order has status 1. Showing the order sets up the device list adapter and asks
 * the presenter for devices, which arrive in onOrderInfosLoaded; clicks then edit that list in
 * place. Saving hands orderCode and the edited list to the presenter, and onSaveResult closes the
 * screen on success.
 */
package com.dorvania.yicamera.activity.order

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.BaseMVPActivity
import com.dorvania.yicamera.adapter.CloudDeviceAdapter
import com.dorvania.yicamera.adapter.ItemClickAdapter
import com.dorvania.yicamera.base.CloudOrderRepository
import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.bean.DeviceListItem
import com.dorvania.yicamera.device.DeviceManager
import com.dorvania.yicamera.model.CloudDeviceModelImpl
import com.dorvania.yicamera.presenter.CloudDevicePresenter
import com.dorvania.yicamera.mvpview.CloudDeviceView
import com.syvolin.base.RxBus
import com.dorvania.yicamera.event.bean.CloudOrderEvent
import com.dorvania.yicamera.util.TimeUtils
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.activity_cloud_device_manager.*

class CloudDeviceManagerActivity : BaseMVPActivity<CloudDevicePresenter, CloudDeviceModelImpl, CloudDeviceView>(),
    View.OnClickListener, ItemClickAdapter.OnItemClickListener,CloudDeviceView {

    companion object {
        private val TAG = "CloudDeviceManagerActivity"
        /**
         * Caps the delayed re-queries for a status-1 order; queryCount is only ever incremented,
         * so with 1 there is at most one retry for the life of this screen.
         */
        private const val maxQueryCount = 1
    }

    private var cloudDeviceAdapter: CloudDeviceAdapter? = null

    private var orderInfos: List<CloudOrderInfo>? = null

    // Device rows from the presenter, null until onOrderInfosLoaded runs; onItemClick changes type
    // and checked on these same objects, and onClick sends this list to be saved.
    private var deviceInfos: List<DeviceListItem>? = null

    private var  queryCount=0
    // Uid passed to refreshCloudInfo after a save: first the order's uid from showOrderInfo, then
    // replaced by the last selected row in onItemClick.
    private var  deviceUid=""
    private var  orderCode=""
    override fun getLayoutId(): Int {
        return  R.layout.activity_cloud_device_manager
    }
    /**
     * 延迟查询
     */
    private fun refreshOrderInfoDelayed(orderCode: String, delayTime: Int) {
        AntsLog.d(TAG, "refreshQueryCloudUserOrderInfos  orderCode : $orderCode")
        // delayTime is handed to doInUI as the delay, 2000 from the only caller.
        doInUI({ queryOrderInfo(orderCode) }, delayTime.toLong())
    }


    fun showOrderInfo(cloudInfo: CloudOrderInfo){

        deviceUid = cloudInfo.uid
        // 服务状态
        val countdown = cloudInfo.endTime - System.currentTimeMillis()
        // countdown is endTime minus now in milliseconds: more than 7 days (604,800,000 ms) left
        // shows grey text, 7 days or less red, and a past end time the expired text, also red.
        if (countdown > 0) {
            if (countdown > 7 * 24 * 3600 * 1000)
            {
                tvOverTime.text = getString(R.string.order_center_over_time_1, TimeUtils.formatDate(cloudInfo.endTime))
                tvOverTime.setTextColor(resources.getColor(R.color.color_ff9B9B9B))
            }
            else
            {
                tvOverTime.text = getString(R.string.order_center_over_time_2, TimeUtils.formatDate(cloudInfo.endTime))
                tvOverTime.setTextColor(resources.getColor(R.color.color_ffff3700))
            }
        } else {
            tvOverTime.text = getString(R.string.order_center_over_time_3, TimeUtils.formatDate(cloudInfo.endTime))
            tvOverTime.setTextColor(resources.getColor(R.color.color_ffff3700))
        }
        // Share of the service period still left, e.g. a 30-day order with 3 days left gives 3 *
        // 100 / 30 = 10; clamping keeps it in 0..100, so an expired order shows 0 and a start time
        // still ahead cannot go past 100.
        var totalSecond = (cloudInfo.endTime - cloudInfo.startTime)
        var progress = (countdown * 100 / totalSecond).toInt()
        progress = when {
            progress < 0 -> 0
            progress > 100 -> 100
            else -> progress
        }
        // 服务时长进度条
        if (progress > 10) {
            // Only more than 10% left is teal; at exactly 10, as in the 30-day example, bar and
            // text turn red.
            pbProgress.setColor(resources.getColor(R.color.color_ff00baad))
            tvPregress.setTextColor(resources.getColor(R.color.color_ff00baad))
        } else {
            pbProgress.setColor(resources.getColor(R.color.color_ffff3700))
            tvPregress.setTextColor(resources.getColor(R.color.color_ffff3700))
        }
        pbProgress.setProgress(progress)
        tvPregress.text = "${progress}%"

        //服务名
        tvServiceName.text = CloudOrderRepository.getServiceText(applicationContext, cloudInfo.serviceType, cloudInfo.servicePeriod, cloudInfo.serviceUnit)
        // The adapter is made before the presenter is asked for devices, so the list delivered to
        // onOrderInfosLoaded has an adapter to go into.
        rvCloudDevice.layoutManager = LinearLayoutManager(applicationContext)
        cloudDeviceAdapter = CloudDeviceAdapter()
        cloudDeviceAdapter?.setOnItemClickListener(this)
        rvCloudDevice.adapter = cloudDeviceAdapter

        presenter?.loadDeviceInfos(cloudInfo)
    }


    fun  queryOrderInfo(orderCode: String) {
        showLoading2()
        // Fetches the order list and searches it for orderCode; if orderCode is empty or no order
        // matches, only the loading dialog is dismissed.
        CloudOrderRepository.queryOrders("",  false,  object : CloudOrderRepository.ResultCallback<List<CloudOrderInfo>?> {
            override fun onResult(success: Boolean, requestId: Int, results: List<CloudOrderInfo>?) {
                if (success) {
                    // 当前用户/设备的订单列表
                    if (!TextUtils.isEmpty(orderCode)) {
                        // 查询到当前订单
                        results!!.forEach {
                            if (it.orderNo ==  orderCode) {
                                // status 1: order not yet active, query again later
                                if(it.status== 1 && queryCount<maxQueryCount){
                                    queryCount+=1
                                    refreshOrderInfoDelayed(orderCode,2000)
                                    // This return leaves onResult and skips dismissLoading, so the
                                    // dialog stays up until the delayed query, which shows it
                                    // again, finishes.
                                    return
                                }
                                // Still status 1 after the retry: the order has no service time yet to show.
                                if (it.status != 1) {
                                    showOrderInfo(it)
                                }
                            }
                        }
                    }

                } else {
                    helper.showMessage(R.string.request_failure)
                }
                dismissLoading()
            }
        })
    }
    override fun createPresenter(): CloudDevicePresenter {
        return CloudDevicePresenter()
    }

    override fun createModel(): CloudDeviceModelImpl {
        return CloudDeviceModelImpl()
    }

    override fun createView(): CloudDeviceView {
        return this
    }
    override fun onClick(v: View) {
        when (v.id) {
            com.syvolin.cloud.R.id.tvSave -> {
                showLoading2()
                // The loading dialog opened here is closed in onSaveResult through hideLoading.
                presenter?.saveCloudDevice(orderCode, deviceInfos)
            }
            else->{}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.order_manager_title)
        tvSave.setOnClickListener(this)
        switchDevice.setVisibility(View.GONE)
        // Both extras are read in turn; a null chooseOrder returns before cloudOrderId is checked.
        // chooseOrder is shown without a query, while cloudOrderId fills the screen later through
        // queryOrderInfo.
        if (intent.hasExtra("chooseOrder")) {
            var cloudOrderInfo = intent.getSerializableExtra("chooseOrder") as CloudOrderInfo?
            if (cloudOrderInfo == null) {
                return
            }
            showOrderInfo(cloudOrderInfo)
            orderCode = cloudOrderInfo.orderNo
        }
        if (intent.hasExtra("cloudOrderId")) {
            var cloudOrderId= intent.getStringExtra("cloudOrderId")
            if (cloudOrderId == null) {
                return
            }
            queryOrderInfo(cloudOrderId)
            orderCode = cloudOrderId
        }
    }

    override fun onItemClick(view: View, position: Int) {
        if (position >= deviceInfos?.size!!) {
            return
        }
        when {
            // A row with type 2 that is not checked cannot be picked: the click changes nothing,
            // though the uid scan and adapter refresh below still run.
            deviceInfos?.get(position)?.type == 2 && !deviceInfos?.get(position)?.checked!! -> { }
            else -> {
                // Single selection: the clicked row toggles between selected (type 2, checked) and
                // cleared (type 0, unchecked), every other row is cleared, and rows of type 2 not
                // checked are left alone. E.g. with A type 0, B type 2 checked and C type 2
                // unchecked, clicking A selects A, clears B and keeps C.
                deviceInfos?.forEachIndexed{index,deviceInfo->
                    if((deviceInfo?.type==2 && !deviceInfo?.checked!!)){
                        return@forEachIndexed
                    }

                    if(index ==position){
                        when{
                            deviceInfos?.get(index)?.type==2 && deviceInfos?.get(index)?.checked!!->{
                                deviceInfos?.get(index)?.type=0
                                deviceInfos?.get(index)?.checked=false
                            }
                            deviceInfos?.get(index)?.type==2->{

                            }
                            else->{
                                // A row of another type that is already checked stays as it is.
                                if(!deviceInfos?.get(index)?.checked!!){
                                    deviceInfos?.get(index)?.checked=true
                                    deviceInfos?.get(index)?.type=2
                                }
                            }
                        }
                    }else{
                        deviceInfos?.get(index)?.type=0
                        deviceInfos?.get(index)?.checked=false
                    }

                }
            }
        }
        // deviceUid takes the uid of the last selected row; with none selected it keeps its
        // previous value.
        deviceInfos?.let {
            if(!it.isEmpty()){
                it.forEach {
                    if(it.type==2 && it.checked==true){
                        deviceUid=it.uid
                    }
                }
            }
        }
        tvSelectDevice.text=getString(R.string.order_center_manager_device_select)
        cloudDeviceAdapter?.setData(deviceInfos)
    }

    override fun onOrderInfosLoaded(orders: List<CloudOrderInfo>, devices: List<DeviceListItem>) {
        orderInfos = orders
        // orderInfos is only stored here, while deviceInfos becomes the list onItemClick edits and
        // onClick saves.
        deviceInfos = devices

        deviceInfos?.let {
            if(!it.isEmpty()){
                it?.forEach {
                    if(it.type==2){
                        val deviceUid = it.checked
                    }
                }
            }
        }

        tvSelectDevice.text=getString(R.string.order_center_manager_device_select)
        cloudDeviceAdapter?.setData(deviceInfos)
    }

    override fun onSaveResult(success: Boolean) {
        doInUI({
            hideLoading()
            if (success) {
                // On success a CloudOrderEvent on RxBus tells other subscribers, the cloud info
                // for deviceUid is refreshed and the screen closes; on failure it stays open so
                // saving can be tried again.
                RxBus.getInstance().post(CloudOrderEvent())
                DeviceManager.getInstance().refreshCloudInfo(deviceUid)
                helper.showMessage(R.string.set_success)
                finish()
            } else {
                helper.showMessage(R.string.set_failed)
            }
        })
    }

    // Both loading hooks of CloudDeviceView map onto the base activity's dialog.
    override fun showLoading2() {
        showLoading()
    }

    override fun hideLoading() {
        dismissLoading()
    }
}
