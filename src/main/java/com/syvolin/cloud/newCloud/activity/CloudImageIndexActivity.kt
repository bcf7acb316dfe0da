/*
 * Shows one device's cloud images in a grid under sticky date headers, lets the user jump to a day
 * through a popup calendar, and returns the tapped image's createTime to the calling screen.
 * onCreate reads the uid and video days from the intent, looks up the pin code and retention
 * window, computes the query window and runs the first load. Pull-down prepends images newer than
 * the first entry, and pull-up appends up to 30 days older than the last entry. Every load writes
 * into cloudImageInfoList, which is also the adapter's backing list, so each change is followed by
 * notifyDataSetChanged.
 */
package com.syvolin.cloud.newCloud.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.TextView
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.common.AppLog
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.util.DateUtil2
import com.dorvania.yicamera.view.AlertPullToRefresh
import com.dorvania.yicamera.view.AlertPullToRefresh.OnFooterRefreshListener
import com.dorvania.yicamera.view.AlertPullToRefresh.OnHeaderRefreshListener
import com.syvolin.base.view.AntsPopupWindow
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersGridView
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersGridView.OnHeaderSwapListener
import com.syvolin.babycam.calendar.CalendarDay
import com.syvolin.base.view.calendar.MaterialCalendarView
import com.syvolin.base.view.calendar.OnDateChangedListener
import com.syvolin.cloud.R
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.adapter.CloudImageIndexAdapter
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.manager.CloudImageManager
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.dorvania.yicamera.listener.SimpleCallback
import java.util.ArrayList
import java.util.Collections
import javax.inject.Inject

/**
 * Listens for grid item taps and header swaps itself; button clicks come through the onClick
 * override.
 */
class CloudImageIndexActivity : SimpleBarRootActivity(), OnItemClickListener, OnHeaderSwapListener {

    /**
     * Backing list shared with the adapter; the paging code treats index 0 as the newest entry and
     * the last index as the oldest.
     */
    private val cloudImageInfoList :MutableList<CloudImageInfo> = ArrayList()
    private var adapter: CloudImageIndexAdapter? = null

    @JvmField
    @Inject
    var userDataSource: IUserDataSource? = null
    @JvmField
    @Inject
    var deviceDataSource: IDeviceDataSource? = null
    @JvmField
    @Inject
    var cloudImageManager: CloudImageManager? = null

    private var cloudDeviceInfo: DeviceCloudInfo? = null
    private var deviceInfo: IDeviceInfo? = null
    private var mUid: String? = null
    private var mPinCode: String? = null
    /**
     * Number of days to query, one more than the device's cloud value, with 31 used when that
     * gives 1 or less.
     */
    private var maxVideoActiveDays: Int = 0
    // day video
    private val mVideoDays = ArrayList<CloudVideoDay>()

    /**
     * Query bounds are in seconds, while CloudImageInfo.createTime is divided by 1000 wherever it
     * feeds a query, so it is in milliseconds.
     */
    private var queryEndTime: Long = 0
    private var queryStartTime: Long = 0
    /**
     * Set on the first date-text click so the calendar markers are rebuilt only on that first
     * opening.
     */
    private var inited: Boolean = false

    private var cloudImageGridView: StickyGridHeadersGridView? = null
    private var cloudImageEmptyLayout: View? = null
    private var cloudImagePullToRefresh: AlertPullToRefresh? = null

    //calendar
    private var popupCalendar: AntsPopupWindow? = null
    private var mCalendarView: MaterialCalendarView? = null
    private var dateTextView: TextView? = null

    /**
     * Wraps the inflated calendar layout in a full-screen focusable popup.
     */
    private fun getPopWindowByView(dayLayout: View): AntsPopupWindow {
        val popupWindow = AntsPopupWindow(dayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        popupWindow.animationStyle = R.style.popAlertAnimation
        // Any touch on the layout dismisses the popup; returning false lets the same touch still
        // reach the calendar underneath.
        dayLayout.setOnTouchListener { _, _ ->
            popupWindow.dismiss()
            false
        }
        return popupWindow
    }

    private fun initAlertDataCalendar() {
        mVideoDays?.let {
            if (it.size < 0) {
                return
            }
            // Collects only days flagged isHasVideo; days whose timestamp cannot be converted are
            // skipped.
            val alertCalendarDays = ArrayList<CalendarDay>()
            for (videoDay in mVideoDays!!) {
                if (videoDay != null && videoDay.isHasVideo) {
                    // Video-day timestamps are in seconds and are scaled to milliseconds for the
                    // conversion.
                    val day = DateUtil2.toCalendarDay(videoDay!!.timeStamp * 1000)
                    if (day != null) {
                        alertCalendarDays.add(day)
                    }
                }
            }
            // The collected days are passed as varargs and become the calendar's marked days.
            mCalendarView!!.setAlertCalendar(*alertCalendarDays.toTypedArray())
        }
    }

    /**
     * Builds a window of maxVideoActiveDays whole days that ends at the coming midnight. For
     * example, with 8 days the start is todayStart minus 7 days and the end is todayStart plus 1
     * day.
     */
    private fun initQueryTime() {
        val todayStart = DateUtil2.getDayStartMillis() / 1000L
        queryEndTime = todayStart + 24 * 3600
        // Adding one day back makes today the last of the counted days rather than an extra one.
        queryStartTime = todayStart - maxVideoActiveDays * 24 * 3600L + 24 * 3600
    }


    /**
     * Queries days × 24 h of images from startTime; on success it replaces the whole list and
     * toggles the empty layout against the grid.
     */
    private fun loadCloudImageData(startTime:Long,days:Int) {
        showLoading()
        // With the startup window of 8 days, endTime = queryStartTime + 8 × 86400, which equals
        // the coming midnight.
        val endTime = startTime + 24 * 3600L*days
        // Missing uid or pin code are sent as empty strings; the limit argument here is -1, while
        // the footer load passes 100.
        cloudImageManager!!.queryCloudImages(mVideoDays, mUid ?: "",mPinCode ?:"",startTime,endTime,-1, object: SimpleCallback<List<CloudImageInfo>>{
            override fun onFailure() {
                dismissLoading()
            }

            override fun onSuccess(result: List<CloudImageInfo>?) {
                dismissLoading()
                // Clears the list before checking the result, so a new day with no images empties
                // the grid instead of keeping the old day's items.
                cloudImageInfoList.clear()
                if (result == null || result.isEmpty()) {
                    cloudImageEmptyLayout!!.visibility = View.VISIBLE
                    cloudImageGridView!!.visibility = View.GONE
                } else {
                    cloudImageInfoList.addAll(result)
                    cloudImageEmptyLayout!!.visibility = View.GONE
                    cloudImageGridView!!.visibility = View.VISIBLE
                }
                adapter!!.notifyDataSetChanged()
            }
        })

    }

    /**
     * Only the date text opens the calendar, dropped down from the title bar.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.dateTextView) {
            if (!inited) {
                inited = true
                initAlertDataCalendar()
            }
            popupCalendar!!.showAsDropDown(titleBar as View)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CloudEnv.getInstance().register(this)
        setContentView(R.layout.cl_activity_cloud_image_index)
        setTitle(R.string.cloud_AI)

        dateTextView = findView(R.id.dateTextView)
        if (null != dateTextView) {
            dateTextView!!.setOnClickListener(this)
        }
        cloudImageGridView = findView(R.id.cloudImageGridView)
        cloudImageEmptyLayout =  findView(R.id.cloudImageEmptyLayout)
        // Video days passed by the caller drive both the calendar markers and every image query.
        if (intent.hasExtra("CURRENT_DATE")) {
            val videoDays = intent.getParcelableArrayListExtra<CloudVideoDay>("CURRENT_DATE")
            mVideoDays.addAll(videoDays)
        }

        // The adapter holds the same list instance, so it must not be reassigned; only mutate it.
        adapter = CloudImageIndexAdapter(this, cloudImageInfoList)
        if (null != cloudImageGridView) {
            cloudImageGridView!!.adapter = adapter
        }
        if (null != cloudImageGridView) {
            cloudImageGridView!!.onItemClickListener = this
        }
        if (null != cloudImageGridView) {
            cloudImageGridView!!.setOnHeaderSwapListener(this)
        }

        cloudImagePullToRefresh= findView(R.id.cloudImagePullToRefresh)
        cloudImagePullToRefresh?.setmHeaderTextId(R.string.cloud_refreshPullDown)
        cloudImagePullToRefresh?.setmFooterTextId(R.string.cloud_refreshPullUp)
        cloudImagePullToRefresh?.setIsFooterLoad(true)
        cloudImagePullToRefresh?.setOnHeaderRefreshListener(ScrollViewHeaderRefreshListener())
        cloudImagePullToRefresh?.setOnFooterRefreshListener(ScrollViewFooterRefreshListener())
        if (null != dateTextView) {
            dateTextView!!.text = DateUtil2.formatMonthDaySlash(System.currentTimeMillis())
        }
        // Inflated without a parent because it becomes the popup's content view.
        val dayLayout = layoutInflater
            .inflate(R.layout.cl_imageindex_calendar_popupwindow, null)
        mCalendarView = dayLayout.findViewById<View>(R.id.calendarView) as MaterialCalendarView
        popupCalendar =getPopWindowByView(dayLayout)
        mCalendarView!!.setShowOtherDates(true)
        mCalendarView!!.setMaximumDate(DateUtil2.toCalendarDay(System.currentTimeMillis()))
        mCalendarView!!.setOnDateChangedListener(CalendarDateChangedListener())
        initAlertDataCalendar()


        // The uid must be read before the device, pin code and cloud lookups, all of which key on
        // it.
        mUid = intent.getStringExtra("uid")
        deviceInfo = deviceDataSource!!.getDeviceInfo(mUid ?: "")
        cloudDeviceInfo = CloudManager.getInstance().getDeviceCloudInfo(mUid ?: "")
        if (null != deviceInfo) {
            mPinCode = deviceInfo!!.pinCode
        }
        // For example, a cloud value of 7 becomes 8 query days, and a missing record leaves 0,
        // which the next check turns into 31.
        if (null != cloudDeviceInfo) {
            maxVideoActiveDays = cloudDeviceInfo!!.maxVideoActiveDays + 1
        }
        if (maxVideoActiveDays <= 1) {
            maxVideoActiveDays = 31
        }
        // The query window depends on maxVideoActiveDays, so it can only be computed after the
        // value is settled.
        initQueryTime()

        loadCloudImageData(queryStartTime,maxVideoActiveDays)
    }

    /**
     * Converts the picked calendar day into a seconds range and reloads just that day.
     */
    private inner class CalendarDateChangedListener : OnDateChangedListener {
        override fun onDateChanged(widget: MaterialCalendarView, date: CalendarDay?) {
            if (null == date) {
                return
            }

            dateTextView!!.text = date.format(userDataSource!!.getDateFormat())
            // The day key with "000000" or "235959" appended forms a compact date-time for the
            // start or end of that day.
            val castDate = date.formatKey()
            val selectEndTime = DateUtil2.parseCompactDateTime(castDate + CALENDAR_END_TIME) / 1000
            val selectStartTime = DateUtil2.parseCompactDateTime(castDate + CALENDAR_START_TIME) / 1000
            popupCalendar!!.dismiss()
            AppLog.logger.debug(TAG, "onDateChanged selectEndTime:$selectEndTime,selectStartTime:$selectStartTime")
            // Only the start is used for the load, with a span of one day; the end value goes to
            // the log.
            loadCloudImageData(selectStartTime,1)
        }
    }

    /**
     * Keeps the date text and the calendar selection in step with the image whose header is at the
     * top of the grid.
     */
    override fun onHeaderSwap(pos: Int) {
        val cloudImageInfo = cloudImageInfoList[pos]
        dateTextView!!.text = DateUtil2.formatMonthDaySlash(cloudImageInfo.createTime)
        mCalendarView!!.setSelectedDate(DateUtil2.toCalendarDay(cloudImageInfo.createTime))
    }

    /**
     * Hands the tapped image's createTime back as CLOUD_SEEK_TIME and closes the screen.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        AppLog.logger.debug(TAG, "position:$position")
        // Taps on positions outside the list are ignored and return nothing.
        if (position >= 0 && position < cloudImageInfoList.size) {
            val cloudImageInfo = cloudImageInfoList[position]
            val intent = Intent()
            intent.putExtra("CLOUD_SEEK_TIME",cloudImageInfo.createTime)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
    /**
     * Pull-down fetches images newer than the current first entry; with an empty list there is no
     * anchor, so it does nothing.
     */
    private inner class ScrollViewHeaderRefreshListener : OnHeaderRefreshListener {
        override fun onHeaderRefresh(view: AlertPullToRefresh) {
            if (cloudImageInfoList.isEmpty()) {
                return
            }
            val firstCloudImage :CloudImageInfo  = cloudImageInfoList.get(0)
            // Converts to seconds and adds 1 so the newest image already shown is not fetched
            // again.
            val startTime = firstCloudImage.createTime / 1000+1
            AppLog.logger.debug(TAG, "onHeaderRefresh :queryEndTime:$queryEndTime,mQueryStartTime:$startTime")
            cloudImageManager!!.queryCloudImagesSince(mVideoDays, mUid ?: "",mPinCode ?: "",startTime,1,true, object: SimpleCallback<List<CloudImageInfo>>{
                override fun onFailure() {
                    cloudImagePullToRefresh!!.onHeaderRefreshComplete()
                }

                override fun onSuccess(result: List<CloudImageInfo>?) {
                    cloudImagePullToRefresh!!.onHeaderRefreshComplete()
                    if (result == null || result.isEmpty()) {
                        return
                    }
                    // The result is sorted before it is inserted at index 0 so the prepended block
                    // keeps the list's order.
                    Collections.sort(result as MutableList<CloudImageInfo>)
                    cloudImageInfoList.addAll(0,result)
                    adapter!!.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Pull-up pages backwards from the oldest entry shown.
     */
    private inner class ScrollViewFooterRefreshListener : OnFooterRefreshListener {
        override fun onFooterRefresh(view: AlertPullToRefresh) {
            if (cloudImageInfoList.isEmpty()) {
                return
            }
            val endCloudImage = cloudImageInfoList.get(cloudImageInfoList.size - 1)
            // For example, a last createTime of 1,700,000,000,500 ms gives an end of 1,699,999,999
            // s, which excludes that image.
            val endTime = endCloudImage.createTime / 1000 - 1
            // The window covers 30 days (2,592,000 s) before that end.
            val startTime = endTime - 30 * 24 * 3600
            AppLog.logger.debug(TAG, "onFooterRefresh :mQueryStartTime:$startTime")
            cloudImageManager!!.queryCloudImages(mVideoDays, mUid ?: "",mPinCode ?: "",startTime,endTime,100, object: SimpleCallback<List<CloudImageInfo>>{
                override fun onFailure() {
                    cloudImagePullToRefresh!!.onFooterRefreshComplete()
                }

                override fun onSuccess(result: List<CloudImageInfo>?) {
                    cloudImagePullToRefresh!!.onFooterRefreshComplete()
                    if (result == null || result.isEmpty()) {
                        return
                    }
                    // Results are appended unsorted, so this relies on the manager returning them
                    // newest first.
                    cloudImageInfoList.addAll(result)
                    adapter!!.notifyDataSetChanged()
                }
            })
        }
    }

    companion object {

        private const val LOAD_DATA_SIZE = 80
        private const val TAG = "CloudImageIndexActivity"

        /**
         * Time suffixes appended to the calendar's day key to mark the start and end of that day.
         */
        protected const val CALENDAR_START_TIME = "000000"
        protected const val CALENDAR_END_TIME = "235959"

    }
}
