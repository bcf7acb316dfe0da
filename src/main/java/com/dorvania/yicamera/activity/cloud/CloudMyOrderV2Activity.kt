/*
 * Shows the user's cloud orders in three tabs (completed, unpaid, cancelled), each an
 * OrderListFragment in a ViewPager kept in step with a TabLayout. onCreate builds the pager, picks
 * the starting tab from the intent and stores an order id. Every onResume then calls reloadOrders,
 * which resets the retry counter and runs queryCloudInfo. That query may run once more after a
 * delay while the given order is still unpaid; otherwise dispatchOrders splits the result across
 * the three fragments.
 */
package com.dorvania.yicamera.activity.cloud

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.adapter.BaseFragmentPagerAdapter
import com.dorvania.yicamera.base.CloudOrderRepository
import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.event.model.CloseCloudOrderEvent
import com.dorvania.yicamera.fragment.OrderListFragment
import com.google.android.material.tabs.TabLayout
import com.syvolin.base.RxBus
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.activity_cloud_my_order_2.*

class CloudMyOrderV2Activity : SimpleBarRootActivity() {
    companion object {
        private var TAG = "CloudMyOrderV2Activity"
        /**
         * These indices must match the order of fragmentList in onCreate, because the pager shows
         * fragments by array position.
         */
        private val completedTabIndex = 0
        private var unpaidTabIndex = 1
        private const val cancelledTabIndex = 2

        /**
         * Caps the delayed re-queries per reloadOrders call, so an order that is still unpaid gets
         * one retry after 2000 ms before the list is shown anyway.
         */
        private var maxQueryCount = 1
    }

    private var unpaidOrderFragment: OrderListFragment? = null
    private var completedOrderFragment: OrderListFragment? = null
    private var cancelledOrderFragment: OrderListFragment? = null

    // 接口查询主动查询订单信息次数
    private var queryCount = 0
    // Order number used on every reload; it stays empty when the intent has no cloudOrderId, which
    // turns off the unpaid-order retry in queryCloudInfo.
    private var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_my_order_2)
        setTitle(R.string.cloud_my_order)

        // The two listeners link tabs and pager both ways: picking a tab moves the pager, and
        // swiping the pager selects the tab.
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(orderViewPager))
        orderViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        unpaidOrderFragment = OrderListFragment()
        completedOrderFragment = OrderListFragment()
        cancelledOrderFragment = OrderListFragment()

        val fragmentList = arrayOf<Fragment>(completedOrderFragment!!,unpaidOrderFragment!!, cancelledOrderFragment!!)
        orderViewPager?.adapter = BaseFragmentPagerAdapter(supportFragmentManager, *fragmentList)
        // A limit equal to the page count keeps all three pages alive instead of destroying them
        // when they are off screen.
        orderViewPager?.offscreenPageLimit = fragmentList.size

        // A missing extra counts as success, which opens the tab at completedTabIndex.
        val isSuccess = intent.getBooleanExtra("cloudOrderIsSuccess",true)
        orderViewPager.currentItem = if (isSuccess) completedTabIndex else  unpaidTabIndex
        if (intent.hasExtra("cloudOrderId")){
            orderId = intent.getStringExtra("cloudOrderId") ?: ""
        }
    }

    private fun refreshOrderInfoDelayed(orderCode: String,delayTime: Int) {
        AntsLog.d(TAG, "refreshQueryCloudUserOrderInfos  orderCode : $orderCode")
        // doInUI runs the query after delayTime milliseconds, and the loading indicator stays up
        // until that later query finishes.
        doInUI(Runnable { queryCloudInfo(orderCode) }, delayTime.toLong())
    }

    // Status 1 goes to the unpaid list, 2 to completed and -1 to cancelled; any other status is
    // dropped. A null list clears all three tabs.
    private fun dispatchOrders(orders: List<CloudOrderInfo>?) {
        val unpaidList = mutableListOf<CloudOrderInfo>()
        val finishedList = mutableListOf<CloudOrderInfo>()
        val cancelledList = mutableListOf<CloudOrderInfo>()
        orders?.forEach {
            when (it.status) {
                1 -> {
                    unpaidList.add(it)
                }
                2 -> {
                    finishedList.add(it)
                }
                -1 -> {
                    cancelledList.add(it)
                }
                else -> {}
            }
        }
        unpaidOrderFragment?.setOrders(unpaidList)
        completedOrderFragment?.setOrders(finishedList)
        cancelledOrderFragment?.setOrders(cancelledList)
    }

    // Example with orderCode A: the first response lists A with status 1 and queryCount is 0, so
    // queryCount becomes 1 and a retry is set for 2000 ms. The method then returns without
    // dispatching or hiding loading. On the retry, queryCount equals maxQueryCount, so the data is
    // dispatched whatever A's status is.
    private fun queryCloudInfo(orderCode: String) {
        AntsLog.d(TAG, "queryCloudInfo orderCode: $orderCode")
        CloudOrderRepository.queryOrders("",false,object : CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>{
            override  fun onResult(success: Boolean, code: Int, data: List<CloudOrderInfo>?) {
                if (success) {
                    if (!TextUtils.isEmpty(orderCode)) {
                        if (queryCount < maxQueryCount) {
                            queryCount++

                            val cloudDataIter: Iterator<CloudOrderInfo> = data!!.iterator()
                            while (cloudDataIter.hasNext()) {
                                val item: CloudOrderInfo = cloudDataIter.next()
                                if (item.orderNo == orderCode) { // 不同的时候继续查询
                                    if (item.status == 1) { //订单未支付
                                        refreshOrderInfoDelayed(orderCode,2000)
                                        return
                                    }
                                }
                            }
                        }
                    }
                    dispatchOrders(data)
                } else {
                    // On failure the tabs keep their previous lists.
                    helper.showMessage(R.string.request_failure)
                }
                dismissLoading()
            }
        })

    }

    fun reloadOrders(orderId: String) {
        // Resetting the count gives each reload its own retry budget.
        queryCount = 0
        showLoading()
        queryCloudInfo(orderId)
    }

    override fun onResume() {
        super.onResume()
        // This runs every time the activity resumes, including right after onCreate, so the lists
        // are fetched on each return to the screen.
        reloadOrders(orderId)
    }

    override fun onNavigationIconClick(view: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The event is posted after super.onBackPressed, and taps on the navigation icon go
        // through this same path.
        RxBus.getInstance().post(CloseCloudOrderEvent())
    }
}
