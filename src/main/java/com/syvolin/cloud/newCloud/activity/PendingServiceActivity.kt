/*
 * Shows the details of a pending cloud-service change for the order passed in by the launching
 * screen. onCreate must read the ServiceInfo from the intent before requestData runs, because both
 * the request and updateUI read it. requestData loads the OrderInfo for that order's code, and on
 * success updateUI fills in the start date, the service period, the device tip and a one-line
 * summary of the plan.
 */
package com.syvolin.cloud.newCloud.activity

import android.os.Bundle
import android.view.View
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.util.DateUtil2
import com.syvolin.cloud.R
import com.syvolin.cloud.newCloud.bean.OrderInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.cl_activity_pending_service.*

class PendingServiceActivity : SimpleBarRootActivity() {

    // Assigned once in onCreate from the "chooseOrder" extra, so reading it before then throws
    // because it is lateinit.
    private lateinit var serviceInfo: ServiceInfo

    private fun requestData() {
        showLoading()
        // The results are moved to the main thread because updateUI writes to views. AutoDispose
        // drops the callbacks once scopeProvider's scope ends, so they never reach a torn-down
        // screen.
        CloudManager.getInstance().getOrderInfo(serviceInfo.orderCode)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object :BaseObserver<OrderInfo>(){
                override fun onSuccess(t: OrderInfo) {
                    dismissLoading()
                    updateUI(t)
                }

                // On failure the views keep their layout defaults; the user only sees the toast.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    helper.showToast(R.string.network_failed_request)
                }
            })
    }

    private fun updateUI(info: OrderInfo) {
        tvValidTime.text = getString(R.string.cloud_servicechange_detail, DateUtil2.formatMonthDayYear(info.startTime))
        tvServiceTime.text = DateUtil2.formatMonthDayYear(info.startTime) + " - " + DateUtil2.formatMonthDayYear(info.endTime)

        // The device tip shows only when changeStatus is 1 and the order is from Apple; every
        // other combination hides it.
        if (info.changeStatus == 1) {
            if (serviceInfo.isFromApple){
                rlDeviceTip.visibility = View.VISIBLE
            }else{
                rlDeviceTip.visibility = View.GONE
            }
        }else{
            rlDeviceTip.visibility = View.GONE
        }

        // For serviceMax 2, serviceLoop 7 and serviceCycle 12, this builds "2 <camera
        // count>,7-<loop day>,<yearly>". Any serviceCycle other than 12 shows the monthly label.
        val sb = StringBuilder()
            .append(info.serviceMax).append(" ").append(getString(R.string.cloud_order_camera_count)).append(",")
            .append(info.serviceLoop).append("-").append(getString(R.string.cloud_loop_day)).append(",")
            .append(if (info.serviceCycle == 12) getString(R.string.yearly) else getString(R.string.monthly))
        tvServiceContent.text = sb.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_pending_service)
        setTitle(R.string.cloud_servicechange_title)

        // The launching intent must carry a ServiceInfo under "chooseOrder"; a missing extra makes
        // this cast throw.
        serviceInfo = intent.getSerializableExtra("chooseOrder") as ServiceInfo
        // The pending-detail link is wired only for orders from Apple; for others it is hidden.
        if (serviceInfo.isFromApple){
            tvPendingTip.setOnClickListener {
                CloudManager.getInstance().openPendingDetail()
            }
        }else{
            tvPendingTip.visibility = View.GONE
        }
        requestData()
    }
}
