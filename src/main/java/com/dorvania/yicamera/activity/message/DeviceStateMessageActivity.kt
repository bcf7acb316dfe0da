/*
 * Lists low-battery device messages from the last 92 days, grouped under date headers. A pull on
 * either the header or the footer runs refreshDeviceStateMsg. It loads messages from
 * DeviceStateManager into list and rebuilds linkedList with a header record before each run of
 * same-day messages. It then notifies the adapter and marks all messages read. The adapter reads
 * only linkedList and tells headers from messages by whether remark is empty. Tapping a message
 * with status 1 opens the camera player for its device when that device is found.
 */
package com.dorvania.yicamera.activity.message

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.AccountRecord
import com.dorvania.yicamera.db.DeviceStateManager
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.view.AlertPullToRefresh
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedList

class DeviceStateMessageActivity: SimpleBarRootActivity() {
    private lateinit var recyclerRefresh: AlertPullToRefresh
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BaseRecyclerAdapter
    /**
     * Holds the raw messages in the order DeviceStateManager returns them; updateLinkedList groups
     * only adjacent messages from the same day.
     */
    private val list = ArrayList<AccountRecord>()
    /**
     * Holds the rows the adapter binds: header records with a non-empty remark, interleaved with
     * the messages.
     */
    private val linkedList = LinkedList<AccountRecord>()

    private val TYPE_HEADER = 0
    private val TYPE_CONTENT = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_message)
        setTitle(R.string.system_deviceRemind)

        initView()
    }

    private fun initView() {
        recyclerRefresh = findView(R.id.recyclerRefresh) as AlertPullToRefresh
        recyclerView = findView(R.id.recyclerView) as RecyclerView

        recyclerRefresh.setOnFooterRefreshListener { refreshDeviceStateMsg() }
        recyclerRefresh.setOnHeaderRefreshListener { refreshDeviceStateMsg() }

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = object: BaseRecyclerAdapter(R.layout.item_device_state) {
            override fun getItemCount(): Int {
                return linkedList.size
            }

            override fun getItemViewType(position: Int): Int {
                return when {
                    // A message that carries its own non-empty remark is also treated and shown as
                    // a header.
                    TextUtils.isEmpty(linkedList[position].remark) -> TYPE_CONTENT
                    else -> TYPE_HEADER
                }
            }

            override fun onBindViewData(holder: AntsViewHolder, position: Int) {
                val entity = linkedList[position]
                if (getItemViewType(position) == TYPE_HEADER) {
                    holder.getTextView(R.id.tvDate).text = entity.remark
                } else {
                    val deviceInfo = DevicesManager.getInstance().getDeviceByUid(entity.deviceId)
                    val state = entity.status
                    var strMsg = ""
                    // Only status 1 produces text; any other status binds an empty message.
                    if (state == 1) {
                        //设备电池电量报警
                        strMsg = getString(
                                R.string.camera_lowbattery_notice_hint,
                                deviceInfo?.nickName ?: getString(R.string.yiiot_word_cameras),
                                entity.name)
                        holder.getTextView(R.id.tvSetting).visibility = View.GONE
                    }

                    holder.getTextView(R.id.tvMessage).text = strMsg
                }
            }

            // Header rows use the date title layout; every other view type falls back to the base
            // adapter, which is built with item_device_state.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                if (viewType == TYPE_HEADER) {
                    return AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_general_date_title, parent, false))
                }
                return super.onCreateViewHolder(parent, viewType)
            }
        }
        recyclerView.adapter = adapter

        recyclerRefresh.setIsHeaderLoad(true)
        recyclerRefresh.setIsFooterLoad(true)
        recyclerRefresh.setPermitToRefreshNoChildView(true)
        recyclerRefresh.setmHeaderTextId(R.string.alert_hint_refreshRelease)
        recyclerRefresh.setmFooterTextId(R.string.alert_hint_refreshRelease)
        recyclerRefresh.headerRefreshing()
        // Positions index linkedList, the same list the adapter binds, so a tap on a header row is
        // looked up as well. It opens nothing unless its status is 1.
        adapter.setItemClickListener { _, position ->
            val item = linkedList[position]
            val state = item.status
            if (state == 1) {
                val cameraInfo = DevicesManager.getInstance().getDeviceByUid(item.deviceId)
                if (null != cameraInfo) {
                    val intent = Intent(baseContext, CameraPlayerActivity::class.java)
                    intent.putExtra("is_need_pin_code", cameraInfo.isSetPincode == 1)
                    intent.putExtra("uid", cameraInfo.UID)
                    startActivity(intent)
                }
            }
        }
    }

    private fun refreshDeviceStateMsg() {
        val currentTime = System.currentTimeMillis()
        // messages of the last 92 days
        val stateList = DeviceStateManager.getMessagesInRange(currentTime - 7948800000L, currentTime, 4, 1)
        // The list is replaced, not appended to, so header and footer pulls both reload the whole
        // range.
        list.clear()
        list.addAll(stateList)
        updateLinkedList()
        adapter.notifyDataSetChanged()
        recyclerRefresh.onHeaderRefreshComplete()
        recyclerRefresh.onFooterRefreshComplete()
        DeviceStateManager.markAllRead()
    }

    private fun updateLinkedList() {
        linkedList.clear()
        if (list.isNotEmpty()) {
            val first = list.first()
            var item = AccountRecord()
            val calendar = Calendar.getInstance()
            // Days are packed as year*10000 + month*100 + day. For example, month index 2 (March)
            // and day 3 of year Y give Y*10000 + 303, so messages from the same calendar day
            // compare equal.
            val currentDate = calendar[Calendar.YEAR] * 10000 + (calendar[Calendar.MONTH] + 1) * 100 + calendar[Calendar.DATE]
            calendar.timeInMillis = first.timestamp
            var lastDate = calendar[Calendar.YEAR] * 10000 + (calendar[Calendar.MONTH] + 1) * 100 + calendar[Calendar.DATE]
            // A difference of 0 gives the today label and 1 gives the yesterday label; any other
            // difference formats the month and day into system_date.
            var delta = currentDate - lastDate
            when (delta) {
                0 -> {
                    item.remark = getString(R.string.album_today)
                }
                1 -> {
                    item.remark = getString(R.string.album_yesterday)
                }
                else -> {
                    item.remark = String.format(getString(R.string.system_date), (calendar[Calendar.MONTH] + 1).toString(), calendar[Calendar.DATE].toString())
                }
            }
            // The header record goes in first and the first message after it, so each day's group
            // opens with its label.
            linkedList.add(item)
            linkedList.add(first)
            var i = 1
            val size = list.size
            while (i < size) {
                val messageItem = list[i++]
                calendar.timeInMillis = messageItem.timestamp
                val date = calendar[Calendar.YEAR] * 10000 + (calendar[Calendar.MONTH] + 1) * 100 + calendar[Calendar.DATE]
                // Each message is compared only with the day of the group before it, so a day that
                // shows up again after a different day gets a second header.
                if (lastDate == date) {
                    linkedList.add(messageItem)
                } else {
                    item = AccountRecord()
                    delta = currentDate - date
                    when (delta) {
                        0 -> {
                            item.remark = getString(R.string.album_today)
                        }
                        1 -> {
                            item.remark = getString(R.string.album_yesterday)
                        }
                        else -> {
                            item.remark = String.format(getString(R.string.system_date), (calendar[Calendar.MONTH] + 1).toString(), calendar[Calendar.DATE].toString())
                        }
                    }
                    linkedList.add(item)
                    linkedList.add(messageItem)
                    // Updating lastDate lets the following messages from this day join the new
                    // group without another header.
                    lastDate = date
                }
            }
        }
    }
}
