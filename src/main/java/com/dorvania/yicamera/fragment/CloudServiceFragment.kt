/*
 * Shows the user's cloud-service orders in a pull-to-refresh list, or an empty panel with a buy
 * link when there are none. A pull on the header does not load anything here: it asks the parent
 * CloudCenterFragment to refresh its presenter. The results return through showOrders, which ends
 * the refresh animation and chooses between the list and the empty panel. Adapter callbacks turn
 * each order action (detail, device management, buy again) into an activity launch carrying that
 * order's fields.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvania.yicamera.R
import com.dorvania.yicamera.config.VideoPathProvider
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.activity.cloud.CloudInternationalChooseProductActivity
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity
import com.dorvania.yicamera.activity.cloud.CloudOrderDetailV2Activity
import com.dorvania.yicamera.activity.order.CloudCenterFragment
import com.dorvania.yicamera.activity.order.CloudDeviceManagerActivity
import com.dorvania.yicamera.adapter.CloudServiceAdapter
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.bean.YiEvent
import com.dorvania.yicamera.model.CloudServiceModel
import com.dorvania.yicamera.presenter.CloudServicePresenter
import com.dorvania.yicamera.mvpview.CloudServiceView
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh.OnHeaderRefreshListener
import kotlinx.android.synthetic.main.fragment_cloud_order_service.*
import java.io.Serializable

/**
 * Serves as its own MVP view, as the adapter's order listener and as the header-refresh listener.
 */
class CloudServiceFragment : BaseMVPFragment<CloudServicePresenter, CloudServiceModel, CloudServiceView>(), View.OnClickListener, CloudServiceAdapter.CloudOrderListener, CloudServiceView, OnHeaderRefreshListener {

    private var adapter: CloudServiceAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_cloud_order_service
    }

    override fun createPresenter(): CloudServicePresenter {
        return CloudServicePresenter()
    }

    override fun createModel(): CloudServiceModel {
        return CloudServiceModel()
    }

    override fun createView(): CloudServiceView{
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Header refresh only, with footer loading turned off, so the list is never paged from the
        // bottom.
        recyclerRefresh.setBgImageVisible(false)
        recyclerRefresh.setOnHeaderRefreshListener(this)
        recyclerRefresh.setIsFooterLoad(false)
        // The empty-state scroll view is given exactly the screen height, while the other panels
        // get it only as a minimum.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.screenHeight)
        svNoOrder.layoutParams = params

        llNoOrder.minimumHeight = DensityUtil.screenHeight
        rvCloudService.minimumHeight = DensityUtil.screenHeight
        rvCloudService.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        rvCloudService.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only a downward scroll (dy > 0) stops a header refresh that is still spinning,
                // so a refresh that gets no reply does not keep the header open.
                if(dy > 0){
                    recyclerRefresh?.finishHeaderRefresh()
                }
            }
        })
        adapter = CloudServiceAdapter()
        adapter?.setListener(this)
        rvCloudService.adapter = adapter
        val paint = tvGotoBuy.paint
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvGotoBuy.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvGotoBuy -> {
                var intent: Intent? = null
                // China-server users go straight to the cloud web page, and others go to the
                // native product chooser. The purchase statistic is logged in both cases, after
                // the launch.
                if (RegionConfig.isChinaServer()) {
                    intent = Intent(activity, CloudInternationalWebActivity::class.java).apply {
                        putExtra("path", VideoPathProvider.getInternationalCloudPagePath())
                    }
                } else {
                    intent = Intent(activity, CloudInternationalChooseProductActivity::class.java)
                }
                startActivity(intent)
                //统计
                StatisticHelper.onCloudPurchaseClick(activity, true)
            }
        }
    }

    override fun onDataLoaded() {

    }

    override fun onDataEmpty() {

    }

    override fun onOrderDetail(cloudOrderInfo: CloudOrderInfo) {
        startActivity(Intent(activity, CloudOrderDetailV2Activity::class.java).apply {
            // The cast selects the Serializable overload of putExtra for the order object.
            putExtra("chooseOrder", cloudOrderInfo as Serializable)
        })
    }

    override fun onOrderManage(cloudOrderInfo: CloudOrderInfo) {
        val intent = Intent(activity, CloudDeviceManagerActivity::class.java)
        // Only the order number is passed, so the manager screen has to look up the rest from it.
        intent.putExtra("cloudOrderId", cloudOrderInfo.orderNo)
        startActivity(intent)
    }

    override fun onBuyAgain(cloudOrderInfo: CloudOrderInfo) {
        val intent = Intent(activity, CloudInternationalWebActivity::class.java).apply {
            putExtra("path", VideoPathProvider.getInternationalCloudPagePath())
            // The product id and order number are added to the web page path's extras so the page
            // can tie the new purchase to the earlier order.
            putExtra("key_produce_id", cloudOrderInfo.productId)
            putExtra("key_order_code", cloudOrderInfo.orderNo)
        }
        startActivity(intent)
        //统计
        StatisticHelper.onEvent(context, YiEvent.CloudListBuyAgainClick)
    }

    override fun onHeaderRefresh(view: RecyclerViewPullToRefresh?) {
        val pt = parentFragment
        // With any other parent the pull has no effect, and the header keeps spinning until
        // showOrders or a downward scroll ends it.
        if (pt is CloudCenterFragment) {
            pt.refreshPresenter()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showOrders(result: List<CloudOrderInfo>) {
        // The refresh is ended first, so both the empty and non-empty results close the header.
        recyclerRefresh?.finishHeaderRefresh()
        // Showing or hiding each of the four views together keeps the list and the empty panel
        // from appearing at the same time.
        if (result.isNotEmpty()) {
            rvCloudService.visibility = View.VISIBLE
            recyclerRefresh.visibility = View.VISIBLE
            svNoOrder.visibility = View.GONE
            llNoOrder.visibility = View.GONE

            // The adapter is refreshed only for a non-empty result. After an empty one it keeps
            // its old rows, which stay hidden.
            adapter?.refreshData(result)

        } else {
            recyclerRefresh.visibility = View.GONE
            rvCloudService.visibility = View.GONE

            svNoOrder.visibility = View.VISIBLE
            llNoOrder.visibility = View.VISIBLE
        }
    }
}
