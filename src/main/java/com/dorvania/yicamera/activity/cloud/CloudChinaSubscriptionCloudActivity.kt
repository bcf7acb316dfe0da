/*
 * Shows one device's cloud subscription state beside a swipeable strip of promotional images.
 * onCreate asks the presenter for image URLs and builds one indicator dot and one page view per
 * URL before attaching the pager adapter, since the adapter reads the URL list. It then reads
 * "device_uid" and queries CloudOrderRepository; on success, renderServiceInfo picks which of the
 * two buttons is shown and fills in the dates, state and current-service text. Each page selection
 * stores the next index in currentPage, and the CloudDeviceView callback scrollToCurrentPage moves
 * the pager there on the UI thread.
 */
package com.dorvania.yicamera.activity.cloud

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.BaseMVPActivity
import com.dorvania.yicamera.config.VideoPathProvider
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.base.CloudOrderRepository
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.CloudInfo
import com.dorvania.yicamera.model.CloudDeviceModelImpl
import com.dorvania.yicamera.presenter.CloudDevicePresenter
import com.dorvania.yicamera.mvpview.CloudDeviceView
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * 国内版 视频云 - 订阅云服务
 */
class CloudChinaSubscriptionCloudActivity : BaseMVPActivity<CloudDevicePresenter, CloudDeviceModelImpl, CloudDeviceView>(),
        View.OnClickListener, ViewPager.OnPageChangeListener, CloudDeviceView {

    /**
     * Its size fixes how many dots, page views and adapter items exist, so it must be set before
     * the adapter is attached.
     */
    private var imageUrls: List<String>? = null
    /**
     * Indicator dots by page index; the selected flag marks which page is on screen.
     */
    private var tipViews: Array<ImageView?>? = null
    /**
     * Prebuilt page views by index; the adapter adds and removes these same instances rather than
     * creating new ones.
     */
    private var pageViews: Array<ImageView?>? = null
    /**
     * Index to scroll to next. After page p is selected it becomes (p + 1) mod the image count, so
     * with 3 images, selecting page 2 gives 0 and wraps back to the first.
     */
    private var currentPage = 1
    /**
     * Used both as the cloud-info query key and as the extra passed to the my-subscription screen.
     */
    private var deviceUid = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_china_subscription_cloud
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.cloud_international_service_type_title)
        addMenuItem(R.id.my_order, R.string.cloud_service_order)
        // Must run before the adapter below is attached, because getCount dereferences imageUrls.
        initImageViews()
        findViewById<ViewPager>(R.id.serviceViewPager).adapter = PagerImageAdapter()
        findViewById<ViewPager>(R.id.serviceViewPager).addOnPageChangeListener(this)
        findViewById<Button>(R.id.btnSubscription).setOnClickListener(this)
        findViewById<Button>(R.id.btnViewSubscription).setOnClickListener(this)
        deviceUid = intent.getStringExtra("device_uid")
        loadServiceInfo()
        // Started after the views and query are set up, and paired with stop in onDestroy.
        presenter?.start()

    }

    override fun onDataLoaded() {
    }

    override fun onDataError() {
    }

    override fun onDestroy() {
        // The presenter is stopped before the base class tears the activity down.
        presenter?.stop()
        super.onDestroy()
    }

    /**
     * Each URL gets a 15dp dot with 5dp side margins in tipsGroup, with only the first one
     * selected, and a full-size FIT_XY page view that is stored for the adapter. An empty URL list
     * yields no dots and no pages.
     */
    private fun initImageViews() {
        imageUrls = presenter?.getImageUrls()
        tipViews = arrayOfNulls<ImageView>(imageUrls!!.size)
        pageViews = arrayOfNulls<ImageView>(imageUrls!!.size)
        for (i in imageUrls!!.indices) {
            val imageView = ImageView(applicationContext)
            imageView.layoutParams = LinearLayout.LayoutParams(DensityUtil.dpToPx(15f), DensityUtil.dpToPx(15f))
            imageView.setImageResource(R.drawable.guide_point)
            tipViews!![i] = imageView
            tipViews!![i]!!.isSelected = i == 0
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            layoutParams.leftMargin = DensityUtil.dpToPx(5f)
            layoutParams.rightMargin = DensityUtil.dpToPx(5f)
            findViewById<LinearLayout>(R.id.tipsGroup).addView(imageView, layoutParams)

            val imageView2 = ImageView(applicationContext)
            imageView2.setScaleType(ImageView.ScaleType.FIT_XY)
            imageView2.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
            pageViews!![i] = imageView2
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubscription -> {
                val intent: Intent
                // A China-server region opens the international cloud page path in a web activity,
                // and any other region goes to product choice. Both paths report the click with
                // true.
                if (RegionConfig.isChinaServer()) {
                    intent = Intent(this, CloudInternationalWebActivity::class.java)
                    intent.putExtra("path", VideoPathProvider.getInternationalCloudPagePath())
                } else {
                    intent = Intent(this, CloudInternationalChooseProductActivity::class.java)
                }
                startActivity(intent)
                StatisticHelper.reportSubscribeClick(applicationContext, true)
            }
            R.id.btnViewSubscription -> {
                val intent = Intent(this, CloudInternationalMySubscriptionActivity::class.java)
                intent.putExtra("device_uid", deviceUid)
                startActivity(intent)
            }
        }
    }

    override fun onPageScrollStateChanged(position: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        currentPage = (position + 1) % imageUrls!!.size
        // Exactly one dot ends up selected: the one whose index matches the new page.
        for (i in imageUrls!!.indices) {
            tipViews!![i]!!.isSelected = position == i
        }
    }

    private inner class PagerImageAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return imageUrls!!.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(pageViews!![position])
        }

        /**
         * Each time a page is instantiated, Glide loads its URL into the reused view with a
         * placeholder and center crop, and the view is inserted at container index 0.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val url = imageUrls!![position]
            Glide.with(applicationContext)
                    .asDrawable()
                    .load(url)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.img_camera_pic_def)
                            .centerCrop()
                    ).into(pageViews!![position]!!)
            container.addView(pageViews!![position], 0)
            return pageViews!![position]!!
        }

    }

    override fun scrollToCurrentPage() {
        // Posted to the UI thread so the callback can be made from any thread; the pager lookup is
        // null-checked.
        runOnUiThread {
            findViewById<ViewPager>(R.id.serviceViewPager)?.setCurrentItem(currentPage)
        }
    }

    override fun onMenuItemClick(item: View) {
        super.onMenuItemClick(item)
        when (item.id) {
            R.id.my_order -> {
                // 我的订单
                toActivity(CloudMyOrderV2Activity::class.java)
            }
        }
    }

    private fun loadServiceInfo() {
        // Only a successful result is rendered, and data is assumed non-null in that case.
        // Failures leave the layout as it is.
        CloudOrderRepository.queryCloudInfo(deviceUid, object : CloudOrderRepository.ResultCallback<CloudInfo> {
            override fun onResult(success: Boolean, errorCode: Int, data: CloudInfo?) {
                if (success) {
                    renderServiceInfo(data!!)
                }
            }
        })
    }

    private fun renderServiceInfo(serviceInfo: CloudInfo) {
        findViewById<TextView>(R.id.cloudStateText).setText(R.string.cloud_international_subscription_cloud_using)
        // endTime is scaled by 1000 to compare with millisecond time, e.g. 2000 becomes 2,000,000.
        // If that moment has already passed, the subscribe button and the expired text with its
        // colour are shown; otherwise only the view-subscription button is shown.
        val endCloudTime = serviceInfo.endTime * 1000L
        val now = System.currentTimeMillis()
        if (endCloudTime < now) {
            findViewById<Button>(R.id.btnSubscription).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnViewSubscription).visibility = View.GONE
            findViewById<TextView>(R.id.cloudStateText).setText(R.string.cloud_international_subscription_cloud_used)
            findViewById<TextView>(R.id.cloudStateText).setTextColor(resources.getColor(R.color.cloud_manager_add_device))
        } else {
            findViewById<Button>(R.id.btnSubscription).visibility = View.GONE
            findViewById<Button>(R.id.btnViewSubscription).visibility = View.VISIBLE
        }

        // 视频云服务日期
        val state: String
        val start = serviceInfo.startTime
        val end = serviceInfo.endTime
        val currentTime: Long = System.currentTimeMillis()
        // Since these are whole numbers, start + 1 <= now means start < now. For example, with
        // start 100 and end 200: now 150 gives in service, now 200 gives expired, and now 100
        // gives not used.
        state = if (start + 1L <= currentTime && end > currentTime) {
            // 服务中
            getString(R.string.cloud_order_service_using)
        } else if (currentTime >= end) {
            // 已过期
            getString(R.string.cloud_order_service_used)
        } else if (currentTime > start) {
            ""
        } else {
            // 未使用
            getString(R.string.cloud_order_service_not_used)
        }

        // The range reads "formatted start - formatted end" and is appended after the service-date
        // label.
        val currentServiceDate: String = formatTime(start) + " - " + formatTime(end)

        findViewById<TextView>(R.id.serviceTime).text = getString(R.string.cloud_payment_order_service_date) + currentServiceDate
        // 视频云服务状态
        findViewById<TextView>(R.id.serviceState).text = getString(R.string.cloud_international_subscription_service_state) + state
        // 当前服务
        findViewById<TextView>(R.id.currentService).text = getString(R.string.cloud_international_subscription_current_service) + CloudOrderRepository.getServiceText(this, serviceInfo.serviceType, TimeUtils.daysBetween(start, end), 0)


    }

    private fun formatTime(time: Long): String {
        val timeStr = TimeUtils.formatDateTime(time)
        // Requires formatDateTime to return at least two space-separated parts, date then time,
        // because temp[1] is read below.
        val temp = timeStr.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // An hour of 12 or later inserts the afternoon label between date and time, e.g. hour 14
        // gives "date afternoon time"; earlier hours insert the morning label.
        val serviceTime = if (TimeUtils.getHourOfDay(time) >= 12) {
            temp[0] + " " + getString(R.string.time_afternoon) + " " + temp[1]
        } else {
            temp[0] + " " + getString(R.string.time_morning) + " " + temp[1]
        }

        return serviceTime
    }

}
