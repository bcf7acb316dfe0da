/*
 * Shows a horizontal row of cloud-service status cards under a toggle text that folds and unfolds
 * the row. setCloudAlarmStatus sends one statistic event per status, then refills the statuses
 * list that the adapter, the click handler and the item decoration all read. Tapping a card passes
 * its type to the listener and sends a second event. Tapping the toggle flips the row's visibility
 * and reports the new fold state, while setFold changes the same views without notifying the
 * listener.
 */
package com.syvolin.yiplayer.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.cloud.newCloud.bean.CloudAlarmStatus
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import javax.inject.Inject

class CloudAlarmStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    @Inject
    lateinit var yiStatistic: IYiStatistic
    companion object {
        const val PAGETYPE_ALARM = 0
        const val PAGETYPE_LIVE = 1
    }
    private var tvShow: TextView? = null
    private var rvServcie: RecyclerView? = null
    /**
     * Holds the type from the last setCloudAlarmStatus call, 0 until then; the card click event
     * sends it as "type".
     */
    private var pageType = 0
    private var uid = ""
    /**
     * One shared list for the adapter count, binding, clicks and decoration; it is refilled in
     * place, never reassigned, so all readers see the same contents.
     */
    private val statuses = ArrayList<CloudAlarmStatus>()

    var listener : OnCloudServiceListener? = null

    init {
        // Dependency injection fills yiStatistic
        PlayerModuleManager.getPlayerComponent().inject(this)
        initView(context)
    }

    private fun initView(context: Context) {
        // Attaching to this puts the layout's views directly inside this LinearLayout, so the
        // lookups below search that content.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_cloud_alarm_service, this, true)
        tvShow = view.findViewById(R.id.tvShow)
        tvShow?.setOnClickListener(this)
        rvServcie = view.findViewById(R.id.rvServcie)
        rvServcie?.addItemDecoration(SpaceItemDecoration())
        rvServcie?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvServcie?.adapter = ServiceStatusAdapter().apply {
            setItemClickListener { _, position ->
                val status = statuses[position]
                // Only a card with type 3 and adType 2 passes "5"; for example, type 3 with adType
                // 1 passes an empty string.
                listener?.toService(status.type, if (status.adType == 2 && status.type == 3) "5" else "")
                // The qualifier is needed because inside apply the receiver is the adapter; the
                // event uses the pageType and uid from the latest setCloudAlarmStatus call.
                yiStatistic.withContext(this@CloudAlarmStatusView.context)
                    .event(status.uv())
                    .param("adStatus", "${status.adStatus}")
                    .param("type", "${pageType}")
                    .param("uid", uid)
                    .send()
            }
        }
    }

    /**
     * Events go out for each incoming status before the list is replaced, using the new type and
     * uid arguments; an empty list sends nothing and empties the row.
     */
    fun setCloudAlarmStatus(type : Int, uid : String, status: List<CloudAlarmStatus>) {
        status.forEach {
            yiStatistic.withContext(context)
                .event(it.pv())
                .param("adStatus", "${it.adStatus}")
                .param("type", "${type}")
                .param("uid", uid)
                .send()
        }
        pageType = type
        this.uid = uid
        // Refilling the same list keeps the adapter, click lambda and decoration on current data;
        // the refresh below rebinds every card.
        statuses.clear()
        statuses.addAll(status)
        rvServcie?.adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tvShow -> {
                // The row's visibility is the only fold state kept: visible means unfolded, so a
                // tap here folds it.
                if (rvServcie?.visibility == View.VISIBLE) {
                    tvShow!!.setText(R.string.cloud_message_banner8)
                    tvShow!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_video_zhankai, 0)
                    rvServcie?.visibility = GONE
                    listener?.fold(true)
                } else {
                    tvShow!!.setText(R.string.cloud_message_banner4)
                    tvShow!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_video_shouqi, 0)
                    rvServcie?.visibility = VISIBLE
                    listener?.fold(false)
                }
            }
        }
    }

    /**
     * Applies the same text, arrow and visibility as a toggle tap but never calls listener.fold.
     * tvShow must have been found in the layout, since it is dereferenced with !!.
     */
    fun setFold(fold : Boolean) {
        if (fold) {
            tvShow!!.setText(R.string.cloud_message_banner8)
            tvShow!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_video_zhankai, 0)
            rvServcie?.visibility = GONE
        } else {
            tvShow!!.setText(R.string.cloud_message_banner4)
            tvShow!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_video_shouqi, 0)
            rvServcie?.visibility = VISIBLE
        }
    }

    /**
     * fold receives true when the row is hidden and false when it is shown.
     */
    interface OnCloudServiceListener {
        fun toService(type : Int, alarmType : String)

        fun fold(fold : Boolean)
    }

    /**
     * Its item count is statuses.size, so any position it hands to the click handler indexes that
     * list.
     */
    inner class ServiceStatusAdapter : BaseRecyclerAdapter(R.layout.layout_cloud_alarm_service_item) {
        override fun getItemCount(): Int {
            return statuses.size
        }

        override fun onBindViewData(holder: AntsViewHolder, position: Int) {
            val status = statuses[position]
            // Destructuring takes the first three components of CloudAlarmStatus in declaration
            // order as type, desc and status1.
            val (type, desc, status1) = status
            // Types 1 to 3 each set a background, icon, title and description; any other type
            // leaves those views as previously bound.
            when(type) {
                1 -> {
                    holder.getView(R.id.llContent).setBackgroundResource(R.drawable.bg_cloud_alarm_service1)
                    holder.getImageView(R.id.ivIcon).setImageResource(R.drawable.ic_cloud_alarm_service_cloud)
                    holder.getTextView(R.id.tvTitle)?.setText(R.string.system_tab_cloud)
                    holder.getTextView(R.id.tvDesc).setText(desc)
                }
                2 -> {
                    holder.getView(R.id.llContent).setBackgroundResource(R.drawable.bg_cloud_alarm_service2)
                    holder.getImageView(R.id.ivIcon).setImageResource(R.drawable.ic_cloud_alarm_service_alarm)
                    holder.getTextView(R.id.tvTitle)?.setText(R.string.camera_4g_alarm_video)
                    holder.getTextView(R.id.tvDesc).setText(desc)
                }
                3 -> {
                    holder.getView(R.id.llContent).setBackgroundResource(R.drawable.bg_cloud_alarm_service3)
                    holder.getImageView(R.id.ivIcon).setImageResource(R.drawable.ic_cloud_alarm_service_baby)
                    holder.getTextView(R.id.tvTitle)?.setText(R.string.baby_service_setting_head)
                    holder.getTextView(R.id.tvDesc).setText(desc)
                }
            }
            // Statuses 1 and 2 share a badge background and differ only in text; values outside 1
            // to 4 leave the badge unchanged.
            when(status1) {
                1 -> {
                    holder.getTextView(R.id.tvStatus)?.setText(R.string.cloud_noSubscription)
                    holder.getTextView(R.id.tvStatus).setBackgroundResource(R.drawable.bg_cloud_alarm_service_status1)
                }
                2 -> {
                    holder.getTextView(R.id.tvStatus)?.setText(R.string.cloud_couponExpired)
                    holder.getTextView(R.id.tvStatus).setBackgroundResource(R.drawable.bg_cloud_alarm_service_status1)
                }
                3 -> {
                    holder.getTextView(R.id.tvStatus).setText("即将过期")
                    holder.getTextView(R.id.tvStatus).setBackgroundResource(R.drawable.bg_cloud_alarm_service_status3)
                }
                4 -> {
                    holder.getTextView(R.id.tvStatus)?.setText("已开通")
                    holder.getTextView(R.id.tvStatus).setBackgroundResource(R.drawable.bg_cloud_alarm_service_status4)
                }
            }
        }
    }

    inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val index = parent.getChildAdapterPosition(view)
            when(index) {
                // Only the ends of the row get a margin: with three statuses, index 0 gets a left
                // offset, index 2 a right one, and index 1 none.
                0 -> outRect.left = resources.getDimensionPixelSize(R.dimen.layout_margin_10dp)
                statuses.size - 1 -> outRect.right = resources.getDimensionPixelSize(R.dimen.layout_margin_10dp)
            }
        }
    }
}
