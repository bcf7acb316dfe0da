/*
 * Feeds a sticky-header grid with a list of BabyDiary entries, one cell per entry and one header
 * per run of entries sharing a headId. setData swaps the list and notifies the grid, after which
 * getCount, getItemViewType and getView read it by position, and getHeaderId and getHeaderView
 * read the same list for headers. Each entry's type picks one of four layouts: a diary card, a
 * placeholder, an activation panel, or a renewal panel for any other type. All clickable controls
 * share the listener given to the constructor.
 */
package com.syvolin.babycam.diary

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.syvolin.babycam.R
import com.syvolin.babycam.calendar.CalendarDay
import com.syvolin.base.util.DateUtil2
import com.syvolin.babycam.util.LogUtil
import com.syvolin.base.util.ImageDownloader
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersSimpleAdapter
import java.util.TimeZone

class BabyDiaryAdapter(private val mOnClickListener: View.OnClickListener) : BaseAdapter(),
    StickyGridHeadersSimpleAdapter {
    /**
     * Held by reference, not copied; while it is null getCount is 0, so no cell is requested.
     */
    private var infos: List<BabyDiary>? = null

    /**
     * Zone used to format each diary card's createTime; defaults to the device zone and is read on
     * every bind, so a change applies to views bound afterwards.
     */
    var timeZone: TimeZone = TimeZone.getDefault()

    override fun getItem(position: Int): Any? {
        return if (infos == null) null else infos!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Android requires getItemViewType to return a value from 0 to 3 here, so BabyDiary.type
     * values must stay in that range for view recycling to work.
     */
    override fun getViewTypeCount(): Int {
        return 4
    }

    override fun getItemViewType(position: Int): Int {
        if (infos == null) return 0
        val info = infos!![position]
        return info.type
    }

    /**
     * 获取日记来源类型对应的文字
     */
    private fun getSoureTypeString(context: Context, sourceType: Int): String {
        // Only source type 10 maps to text; any other type yields an empty string, which leaves
        // tvType blank.
        var result = ""
        when (sourceType) {
            10 -> result = context.getString(R.string.baby_diary_capture1)
        }
        return result
    }

    /**
     * Android passes a recycled convertView only from a cell of the same view type, so each branch
     * inflates its layout only when view is null and then rebinds its fields.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val info = infos!![position]
        val infoType = getItemViewType(position)
        if (infoType == BabyDiary.TYPE_DIARY) {
            if (view == null) {
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_baby_diary_content, parent, false)
            }
            val tvTime =
                view?.findViewById<TextView>(R.id.tvTime)
            tvTime?.text = DateUtil2.formatTimeInZone(info.createTime, timeZone.id)
            // A recycled card may have had its description hidden, so the else branch sets VISIBLE
            // again before setting the text.
            if (info.description.isNullOrEmpty()) {
                val tvDesc =
                    view?.findViewById<TextView>(R.id.tvDesc)
                tvDesc?.visibility = View.GONE
            } else {
                val tvDesc =
                    view?.findViewById<TextView>(R.id.tvDesc)
                tvDesc?.visibility = View.VISIBLE
                tvDesc?.text = info.description
            }
            val tvType =
                view?.findViewById<TextView>(R.id.tvType)
            val context = parent.context
            tvType?.text = getSoureTypeString(context, info.sourceType)
            val ivSet = view?.findViewById<View>(R.id.ivSet)
            // The tag lets the shared click listener tell which diary's ivSet was tapped.
            ivSet?.setTag(info)
            val iv = view?.findViewById<View>(R.id.ivSet)
            iv?.setOnClickListener(mOnClickListener)
            val path = info.getThumbnailLocalPath(parent.context)
            // A new downloader is made on each bind; the local thumbnail path is passed along with
            // the URL and nonce.
            val imageDownloader = ImageDownloader()
            imageDownloader.loadImage(
                parent.context.applicationContext,
                info.imageUrl,
                info.nonce,
                path,
                view?.findViewById<ImageView>(R.id.ivBaby),
                null
            )
        } else if (infoType == BabyDiary.TYPE_PLACEHOLDER) {
            if (view == null) {
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_baby_diary_empty, parent, false)
            }
        } else if (infoType == BabyDiary.TYPE_ACTIVATE) {
            //这个是展示开通保存功能的页面
            if (view == null) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_baby_diary_no_service, parent, false)
            }
            val tvContent =
                view?.findViewById<TextView>(R.id.tvLearn)
            // OR-ing the flag is idempotent, so rebinding a recycled panel leaves the underline
            // unchanged.
            val paint = tvContent?.paint
            // Underline is added on top of the existing paint flags.
            paint?.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
            val tvLearn =
                view?.findViewById<TextView>(R.id.tvLearn)
            tvLearn?.setOnClickListener(mOnClickListener)
            val tvBuy =
                view?.findViewById<View>(R.id.tvBuyBaby)
            tvBuy?.setOnClickListener(mOnClickListener)
        } else {
            //这个是展示续费的页面
            if (view == null) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_baby_diary_expired, parent, false)
            }
            val tvRenew =
                view?.findViewById<View>(R.id.tvRenew)
            tvRenew?.setOnClickListener(mOnClickListener)
        }
        return view!!
    }


    /**
     * Replaces the list and asks the grid to redraw; passing null empties the grid.
     */
    fun setData(result: List<BabyDiary>?) {
        infos = result
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return if (infos == null) 0 else infos!!.size
    }

    override fun getHeaderId(position: Int): Long {
        // Entries with equal headId share one header; 0 is returned when there is no list.
        return if (infos == null) 0 else infos!![position].headId
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_baby_diary_head, parent, false)
        }
        val info = infos!![position]
        val headId = info.headId
        LogUtil.debugWithTag(
            "BabyDiaryActivity", "---------- time = $headId"
        )
        // Only an exact millisecond match with CalendarDay.today() selects the baby_report_date1
        // text; any other headId, even a different time on the same day, is formatted as a date.
        val today = CalendarDay.today().date.time
        LogUtil.debugWithTag("BabyDiaryActivity", "---------- today = $today")
        if (headId == today) {
            val tvDiaryTime = view?.findViewById<TextView>(R.id.tvDiaryTime)
            tvDiaryTime?.text = parent.context.getString(R.string.baby_report_date1)
        } else {
            val tvDiaryTime = view?.findViewById<TextView>(R.id.tvDiaryTime)
            tvDiaryTime?.text =
                DateUtil2.formatDateDmyOrYmd(headId)
        }
        view?.tag = info
        return view!!
    }
}
