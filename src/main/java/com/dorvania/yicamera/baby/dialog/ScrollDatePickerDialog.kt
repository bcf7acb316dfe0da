/*
 * A dialog that lets the user pick a year, month and day on three scrolling pickers, limited to
 * the range from a date given through setDate up to the current date. show() reads today's date
 * and passes both ends of the range to setDateToPickerView, which fills the pickers and attaches
 * select listeners. Those listeners update yearSelected, monthSelected and daySelected and rebuild
 * the lower pickers so each stays inside the range. On confirm, the three selections are formatted
 * and sent to the DateSelectListener.
 */
package com.dorvania.yicamera.baby.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvolin.babycam.R
import com.syvolin.babycam.view.PickerView
import java.text.DecimalFormat
import java.util.Calendar
import java.util.GregorianCalendar

class ScrollDatePickerDialog(context: Context, theme: Int) : Dialog(context, theme) {
    private var yearPicker: PickerView? = null
    private var monthPicker: PickerView? = null
    private var dayPicker: PickerView? = null
    private var confirmListener: View.OnClickListener? = null
    private var confirmView: TextView? = null
    /**
     * The selections hold real calendar values (month 1–12, day 1–31), not picker positions; the
     * reset methods subtract the list's first value to turn them into positions.
     */
    internal var yearSelected = 0
    internal var monthSelected = 0
    internal var daySelected = 0
    /**
     * Built in setDateToPickerView: index 0 holds "01".."28" and index 3 holds "01".."31", so
     * index n has 28 + n entries.
     */
    var daylists: Array<ArrayList<String>>? = null
    private var selectedDate: String? = null
    private var dateText: String? = null
    private var displayX = 0f
    private var displayY = 0f

    private var selectlistener: DateSelectListener? = null
    interface DateSelectListener {
        fun onDateSelected(date: String?, showDate: String?)
    }

    /**
     * Start of the selectable range; month and day are 1-based. They stay 1/1/1 unless setDate is
     * called before show().
     */
    private var birthYear = 1
    private var birthMonth = 1
    private var birthDay = 1


    internal var monthLabels =
        arrayOf("", "", "", "", "", "", "", "", "", "", "", "")

    /**
     * Two-digit day labels; day d is at index d - 1.
     */
    internal var daylist = arrayOf(
        "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
        "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
        "31"
    )

    internal var monthNameList: List<String> = listOf(
        "January",
        "February",
        "March",
        "April",
        "May",
        "June",
        "July",
        "August",
        "September",
        "October",
        "November",
        "December"
    )
    var decimalFormat: DecimalFormat? = null
    internal var calendar: Calendar? = null

    /**
     * The month names are swapped for the string array resource before any picker is filled, so
     * the month lookups in the select handlers match the labels shown. initView must run after
     * setContentView so findViewById can find the pickers.
     */
    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_simple_scroll_date_picker, null)
        decimalFormat = DecimalFormat("00")
        calendar = GregorianCalendar.getInstance()
        val monthName = getContext().resources.getStringArray(R.array.month)
        monthNameList = monthName.toList()
        setContentView(view)
        initView(view)
    }
    private fun setDisplayX(x: Float) {
        displayX = x
    }

    private fun setDisplayY(y: Float) {
        displayY = y
    }

    /**
     * Applies the gravity in position, full width and wrap-content height, and turns y into a
     * vertical offset on the window's layout params.
     */
    fun setWindowPosition(position: Int, x: Float, y: Float) {
        setDisplayX(x)
        setDisplayY(y)
        val window = window!!
        val wl = window.attributes
        wl.gravity = position
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wl.y = displayY.toInt()
        wl.horizontalMargin = 12f
        window.setBackgroundDrawableResource(R.drawable.bg_corner8_ffffffff)
        window.attributes = wl
    }

    fun setDate(year: Int, month: Int, date: Int) {
        birthYear = year
        birthMonth = month
        birthDay = date
    }


    fun setDateSelectedListener(listener: DateSelectListener) {
        setSelectlistener(listener)
    }

    private fun setSelectlistener(v: DateSelectListener) {
        selectlistener = v
    }

    /**
     * The dialog is shown first, then the range is set from the stored start date to today;
     * Calendar.MONTH is zero-based, hence the + 1.
     */
    override fun show() {
        super.show()
        val gregorianCalendar = GregorianCalendar.getInstance()
        val year = gregorianCalendar[Calendar.YEAR]
        val month = gregorianCalendar[Calendar.MONTH] + 1
        val date = gregorianCalendar[Calendar.DAY_OF_MONTH]
        setDateToPickerView(this.birthYear, this.birthMonth, this.birthDay, year, month, date)
    }


    /**
     * Fills all three pickers for the first possible date. Example: start 2022-03-15 and end
     * 2024-06-10 give years 2022..2024, months March..December (start and end years differ, so
     * lastmonth is 12), and days 15..31, because the start month is not the last month, so March's
     * real length is used.
     */
    private fun setDateToPickerView(
        startyear: Int,
        startmonth: Int,
        startday: Int,
        endyear: Int,
        endmonth: Int,
        endday: Int
    ) {
        daylists = Array(4) { index ->
            ArrayList<String>().apply {
                for (i in 0 until index + 28) {
                    add(daylist[i])
                }
            }
        }

        //initial the year data
        var yearlists = ArrayList<String>()
        for (i in startyear..endyear) {
            yearlists.add(i.toString())
        }
        yearPicker?.setDataList(yearlists)
        yearPicker?.setCanScrollLoop(false)
        yearPicker?.setSelected(0)
        yearSelected = startyear

        // Each handler captures the full range so later resets can tell whether the selection sits
        // on a boundary year or month.
        yearPicker?.setOnSelectListener { _, text -> onYearSelected(startyear, startmonth, startday, endyear, endmonth, endday, text) }

        yearlists = ArrayList()
        val lastmonth = if (startyear == endyear) endmonth else 12
        for (i in startmonth..lastmonth) {
            yearlists.add(monthNameList[i - 1])
        }
        // the month picker shows the names of the months from startmonth to lastmonth
        monthPicker?.setDataList(yearlists)
        monthPicker?.setCanScrollLoop(false)
        monthPicker?.setSelected(0)
        monthSelected = startmonth

        monthPicker?.setOnSelectListener {
                _, text -> onMonthSelected(startyear, startmonth, startday, endyear, endmonth, endday, text)
        }

        yearlists = ArrayList()
        var lastday = endday
        // The end day is only the limit when the range covers a single month; otherwise the list
        // runs to the end of the start month.
        if (!(startyear == endyear && startmonth == lastmonth)) {
            calendar?.set(startyear, startmonth - 1, startday)
            lastday = calendar!!.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        for (i in startday..lastday) {
            yearlists.add(decimalFormat!!.format(i))
        }
        dayPicker?.setDataList(yearlists)
        dayPicker?.setCanScrollLoop(false)
        dayPicker?.setSelected(0)
        daySelected = startday
        dayPicker?.setOnSelectListener { _, text -> onDaySelected(text) }


    }

     /**
      * Rebuilds the month list for yearSelected. The start year begins at startmonth, the end year
      * stops at endmonth, a range within one year uses both, and years in between get 1..12.
      * Example with range 2022-03..2024-06: choosing 2024 gives January..June, and a previous
      * monthSelected of 11 is clamped to 6, so position 5 is selected.
      */
     private fun resetMonthList(
        startyear: Int,
        startmonth: Int,
        startday: Int,
        endyear: Int,
        endmonth: Int,
        endday: Int
    ) {
        val startMonth: Int
        val endMonth: Int
        if (yearSelected == startyear && yearSelected != endyear) {
            startMonth = startmonth
            endMonth = 12
        } else if (startyear != endyear) {
            if (yearSelected == endyear) {
                startMonth = 1
                endMonth = endmonth
            } else {
                startMonth = 1
                endMonth = 12
            }
        } else {
            startMonth = startmonth
            endMonth = endmonth
        }
        val templist = ArrayList<String>()
        for (i in startMonth..endMonth) {
            templist.add(monthNameList[i-1])
        }
        monthPicker?.setDataList(templist)
        if (monthSelected < startMonth) {
            monthSelected = startMonth
        } else if (monthSelected > endMonth) {
            monthSelected = endMonth
        }
        monthPicker?.setSelected(monthSelected - startMonth)
    }

    /**
     * Sets the calendar to day 1 of the chosen month so getActualMaximum gives that month's
     * length, for example 29 for February 2024. The start limit applies only on the start year and
     * month, and the end limit only on the end year and month. A single-month range uses both
     * limits.
     */
    private fun resetDayList(
        startyear: Int,
        startmonth: Int,
        startday: Int,
        endyear: Int,
        endmonth: Int,
        endday: Int
    ) {
        calendar!![yearSelected, monthSelected - 1] = 1
        val lastday = calendar!!.getActualMaximum(Calendar.DAY_OF_MONTH)
        var startDay = 1
        var endDay = lastday
        if (startyear != endyear || startmonth != endmonth) {
            if (!(yearSelected == startyear && monthSelected == startmonth)) {
                if (yearSelected == endyear && monthSelected == endmonth) {
                    endDay = endday
                }
            } else {
                startDay = startday
            }
        } else {
            startDay = startday
            endDay = endday
        }
        val templist = ArrayList<String>()
        for (i in startDay..endDay) {
            templist.add(daylist[i - 1])
        }
        dayPicker?.setDataList(templist)
        // Clamping keeps the previously chosen day when it still fits, for example 31 becomes 30
        // when moving to April.
        if (daySelected < startDay) {
            daySelected = startDay
        } else if (daySelected > endDay) {
            daySelected = endDay
        }
        dayPicker?.setSelected(daySelected - startDay)
    }

    private fun initView(view: View) {
        confirmView = view.findViewById(R.id.confirm)
        yearPicker = view.findViewById(R.id.year_picker)
        monthPicker = view.findViewById(R.id.month_picker)
        dayPicker = view.findViewById(R.id.date_picker)
        confirmListener = View.OnClickListener { v -> onConfirmClick(v) }
        if (confirmView != null) {
            confirmView!!.setOnClickListener(confirmListener)
        }
    }

    private fun onYearSelected(
        startyear: Int,
        startmonth: Int,
        startday: Int,
        endyear: Int,
        endmonth: Int,
        endday: Int,
        year: String
    ) {
        // Months are reset before days because resetDayList reads monthSelected, which
        // resetMonthList may have clamped.
        yearSelected = year.toInt()
        resetMonthList(startyear, startmonth, startday, endyear, endmonth, endday)
        resetDayList(startyear, startmonth, startday, endyear, endmonth, endday)
    }

    private fun onDaySelected(day: String) {
        daySelected = day.toInt()
    }

    private fun onMonthSelected(
        startyear: Int,
        startmonth: Int,
        startday: Int,
        endyear: Int,
        endmonth: Int,
        endday: Int,
        month: String
    ) {
        // The picker reports the label text, so the month number is its index in monthNameList
        // plus one; a label not found there yields 0.
        monthSelected = monthNameList.indexOf(month)+1
        resetDayList(startyear, startmonth, startday, endyear, endmonth, endday)
    }

    /**
     * Only clicks on the confirm view are handled. The stored selections are formatted with
     * two-digit month and day and passed to the listener along with dateText.
     */
    private fun onConfirmClick(v: View) {
        val viewId = v.id

        if (confirmView != null && viewId == confirmView!!.id) {
            val mformat = DecimalFormat("00")
            val datestr = java.lang.String.format(
                "",
                yearSelected.toString(),
                mformat.format(monthSelected),
                mformat.format(daySelected)
            )
            selectedDate = datestr
            if (selectlistener != null) {
                selectlistener!!.onDateSelected(selectedDate, dateText)
            }
        }
    }
}
