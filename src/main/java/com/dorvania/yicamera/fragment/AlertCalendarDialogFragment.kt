/*
 * A bottom dialog that lets the user pick a date on a calendar marked with the days that have
 * alerts. setSelectData and setSelectTime have to be called before the view is created, because
 * onViewCreated reads the selected date and initAlertDataCalendar reads the device and the
 * categories. Tapping a date only moves the selection; confirm reports it through
 * onDateChangedListener. Every click on a registered view closes the dialog. When cloud unlock is
 * enabled, an unlock banner is also shown, sized from the screen width.
 */
package com.dorvania.yicamera.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.util.AppDateUtil
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.base.util.DateUtil2
import com.syvolin.babycam.calendar.CalendarDay
import com.syvolin.base.view.calendar.MaterialCalendarView
import com.syvolin.base.view.calendar.OnDateChangedListener
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog

class AlertCalendarDialogFragment :
    BaseDialogFragment(), View.OnClickListener {
    private var mCalendarView: MaterialCalendarView? = null
    private var selectedDeviceId: String? = null
    /**
     * Category filter handed to AlertRepo as an int array; an empty list is passed on unchanged.
     */
    private var selectedCategories: MutableList<Int> = arrayListOf()
    private var selectedDate: CalendarDay = CalendarDay.today()
    /**
     * Set by the caller. It is told about the date only on confirm, never on cancel.
     */
    var onDateChangedListener: OnDateChangedListener? = null

    @Override
    override fun inflaterView(): Int {
        return R.layout.fragment_alert_calendar
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.findViewById<View>(com.syvolin.babycam.R.id.tvCancel)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.tvConfirm)?.setOnClickListener(this)
        if (CloudManager.getInstance().isUnlockEnabled) {
            view?.findViewById<View>(R.id.llUnlock)?.visibility = View.VISIBLE

            // Example: a 1080 px screen with 45 px margins gives width 990, so the height is 990 *
            // 198 / 1038 = 188 after integer division.
            val width =
                DensityUtil.getScreenWidth(
                    requireActivity()
                ) - resources.getDimensionPixelSize(R.dimen.layout_margin_15dp) * 2
            val params = LinearLayout.LayoutParams(width, width * 198 / 1038)
            view?.findViewById<View>(R.id.tvUnlock)?.layoutParams = params
            view?.findViewById<View>(R.id.tvUnlock)?.setOnClickListener(this)
        }
        mCalendarView = view?.findViewById(R.id.calendarView)
        mCalendarView?.setSelectedDate(selectedDate)
        mCalendarView?.setShowOtherDates(true)

        mCalendarView?.setOnDateChangedListener(object : OnDateChangedListener {
            override fun onDateChanged(widget: MaterialCalendarView, date: CalendarDay?) {
                mCalendarView?.setSelectedDate(date)
            }
        })

        initAlertDataCalendar()
    }

    private fun initAlertDataCalendar() {
        val deviceList = mutableListOf<String>()
        // A null or empty device id queries the alert days of every device known to
        // DevicesManager.
        if (selectedDeviceId.isNullOrEmpty()) {
            val infos: MutableList<DeviceInfo> =
                DevicesManager.getInstance().deviceList
            infos.forEach {
                deviceList.add(it.uid)
            }
        }
        val uids = if (selectedDeviceId.isNullOrEmpty()) {
            deviceList.toTypedArray()
        } else {
            arrayOf(selectedDeviceId!!)
        }
        // blockingGet waits on the thread running onViewCreated until the days arrive.
        val days = AlertRepo.getAlertDays(uids, selectedCategories.toIntArray()).blockingGet()

        // Builds text for the log only, with a comma after each day, so the last entry keeps a
        // trailing comma.
        var alertDays = "["
        if (days != null && days.size >= 0) {
            val alertDates = ArrayList<CalendarDay>()
            for (i in days.indices) {
                alertDays += days[i] + ","
                val calendarDay =
                    DateUtil2.toCalendarDay(AppDateUtil.parseDateYmd(days[i])!!.time)
                // Days that start after the sync time are marked too. A day that ended before the
                // sync time is skipped: with a sync time at noon, that day and later days are
                // marked, but the previous day is not.
                val startime = AppDateUtil.parseDateYmd(days[i])!!.time
                // A day that has already started is marked only while the current time is still inside it
                if (Alert.getSyncTime() >= startime) {
                    if (Alert.getSyncTime() >= startime && Alert.getSyncTime() < startime + 1000 * 60 * 60 * 24) {
                        calendarDay?.let { alertDates.add(it) }
                    }
                } else {
                    calendarDay?.let { alertDates.add(it) }
                }
            }
            // Called even when no day qualifies, with no marks at all.
            mCalendarView!!.setAlertCalendar(*alertDates.toTypedArray())
        }
        alertDays += "]"
        AntsLog.d(TAG, " alert days are: $alertDays")
    }

    @Override
    override fun layoutAnimation(): Int {
        return R.style.BottomDialogAnimation
    }

    @Override
    override fun layoutGravity(): Int {
        return Gravity.BOTTOM
    }

    @Override
    override fun onClick(v: View?) {
        // Cancel has no branch of its own and only reaches the dismiss below.
        when (v?.id) {
            R.id.tvUnlock -> {

                CloudManager.getInstance().unlock()
            }
            R.id.tvConfirm -> {
                // Reports whatever date the calendar holds now, which is the last date tapped or
                // the initial date.
                onDateChangedListener?.onDateChanged(mCalendarView!!, mCalendarView!!.selectedDate)
            }
        }
        // Runs for every click, so unlock and cancel also close the dialog.
        dismissAllowingStateLoss()
    }

    @Override
    override fun onResume() {
        super.onResume()
        mCalendarView?.setMaximumDate(CalendarDay.today())
    }

    companion object {
        private const val TAG = "AlertCalendarDialogFragment"
    }

    /**
     * Keeps a reference to the caller's list rather than copying it.
     */
    fun setSelectData(selectedDeviceId: String, selectedCategories: MutableList<Int>) {
        this.selectedDeviceId = selectedDeviceId
        this.selectedCategories = selectedCategories
    }

    /**
     * Only takes effect if called before onViewCreated applies it to the calendar.
     */
    fun setSelectTime(selectedDate: CalendarDay) {
        this.selectedDate = selectedDate
    }
}
