/*
 * Shows a focusable popup listing devices from the injected device data source, with one row per
 * device; a host that is a PlayerActivity gets the player device list and the others get the
 * general list. The popup's height comes from the row count, and it is placed centred just below
 * an anchor view. Tapping a row posts StatusResult(false) on RxBus and then a device event, whose
 * type depends on the host activity, and closes the popup. setCurrentDevice stores a uid and
 * redraws the rows so the matching device is highlighted.
 */
package com.syvolin.yiplayer.view

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.bean.StatusResult
import com.dorvania.yicamera.event.DeviceInfoHolder
import com.dorvania.yicamera.event.DeviceInfoWrapper
import com.syvolin.base.RxBus
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.dorvania.yicamera.view.RecyclerViewNoLastDivider
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.base.view.AntsPopupWindow
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.ad.AdHelper
import com.syvolin.yiplayer.ui.PlayerActivity
import javax.inject.Inject

open class DeviceSwitchPopupWindow(context: Activity) : AntsPopupWindow(context) {

    /**
     * Each row's device uid is compared with this value to pick its text colour; it stays empty
     * until setCurrentDevice is called, so until then a row is highlighted only if its device uid
     * is also empty.
     */
    private var uid = ""//当前uid
    private var deviceList: List<out IDeviceInfo>? = null//设备列表
    var context: Activity = context

    private var rvDeviceList: RecyclerView? = null

    @Inject
    lateinit var userDataSource: IUserDataSource

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    init {
        // Injection has to run before deviceDataSource is read just below, because reading an
        // unset lateinit property throws.
        PlayerModuleManager.playerComponent.inject(this)
        // The same host type check is used again in the click handler to choose which event type
        // is posted.
        deviceList = if (context is PlayerActivity) {
            deviceDataSource.getPlayerDeviceList()
        } else {
            deviceDataSource.getDeviceList()
        }
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_device_switch, null)
        setContentView(contentView)

        width = context.resources.getDimensionPixelSize(R.dimen.width_170dp)
        if (deviceList != null) {
            // For 3 devices the height is three 40dp rows plus one 5dp margin, so the list fits
            // without scrolling; above 5 devices, or with a null list, it is fixed at 205dp and
            // the list scrolls.
            if (deviceList!!.size > 5) {
                height = context.resources.getDimensionPixelSize(R.dimen.height_205dp)
            } else {
                height =
                    context.resources.getDimensionPixelSize(R.dimen.height_40dp) * deviceList!!.size +
                        context.resources.getDimensionPixelSize(R.dimen.layout_margin_5dp)
            }
        } else {
            height = context.resources.getDimensionPixelSize(R.dimen.height_205dp)
        }
        // With focus and outside touches enabled, a tap outside the popup dismisses it.
        isFocusable = true
        isOutsideTouchable = true

        rvDeviceList = contentView.findViewById(R.id.rvDeviceList)
        rvDeviceList?.setHasFixedSize(true)
        rvDeviceList?.layoutManager = LinearLayoutManager(context)
        rvDeviceList?.adapter = DeviceAdapter().apply {
            // The position indexes deviceList, which is the same list the adapter binds from, so
            // the row tapped and the device posted always match.
            setItemClickListener { _, position ->
                deviceList?.get(position)?.let {
                    // The status event is posted before the device event, and the popup is
                    // dismissed only after both.
                    RxBus.getInstance().post(StatusResult(false))
                    if (this@DeviceSwitchPopupWindow.context is PlayerActivity) {
                        RxBus.getInstance().post(DeviceInfoWrapper(it as DeviceInfo2))
                    } else {
                        RxBus.getInstance().post(DeviceInfoHolder(it as DeviceInfo2))
                    }
                    dismiss()
                }
            }
        }
        rvDeviceList?.addItemDecoration(
            RecyclerViewNoLastDivider(
                context.let { ScreenUtil2.dip2px(1F, it) },
                context.resources.getColor(R.color.color_1affffff)
            )
        )
    }

    /**
     * x centres the 170dp popup width (the same dimen used for width) under the anchor's centre,
     * so an anchor at x=100 that is 200px wide with a 340px popup gives x=100+100-170=30; y sits
     * 10dp below the anchor's bottom edge.
     */
    fun showAtLocation(view: View) {
        val width = view.width
        val height = view.height
        val location = IntArray(2)
        view.getLocationInWindow(location)
        showAtLocation(
            view, Gravity.NO_GRAVITY,
            location[0] + width / 2 - context.resources.getDimensionPixelSize(R.dimen.width_170dp) / 2,
            location[1] + height + context.resources.getDimensionPixelSize(R.dimen.layout_height_10dp)
        )
    }

    /**
     * Every row is rebound so the highlight moves to the new device.
     */
    fun setCurrentDevice(uid: String) {
        this.uid = uid
        rvDeviceList?.adapter?.notifyDataSetChanged()
    }

    /**
     * Rows are bound straight from the outer deviceList and uid, so the adapter holds no copy of
     * the data.
     */
    inner class DeviceAdapter : BaseRecyclerAdapter(R.layout.item_playback_device) {
        override fun onBindViewData(holder: AntsViewHolder, position: Int) {
            val device = deviceList?.get(position)
            val tvName = holder.getTextView(R.id.tvName)

            var nameStr = device?.nickName
            // Names are shortened only when they are longer than 8 characters and the user setting
            // asks for it. A name with non-ASCII characters is cut to 8 characters plus "...". Any
            // other name is cut only if it is longer than 10, so a 9-character ASCII name stays
            // whole and "abcdefghijkl" becomes "abcdefghij...".
            if (!TextUtils.isEmpty(nameStr) && nameStr!!.length > 8 && userDataSource.shouldShortenDeviceName()) {
                if (AdHelper.containsNonAscii(nameStr)) {
                    nameStr = nameStr.substring(0, 8)
                    nameStr += "..."
                } else {
                    if (nameStr.length > 10) {
                        nameStr = nameStr.substring(0, 10)
                        nameStr += "..."
                    }
                }
            }
            tvName.text = nameStr

            // The drawable is cleared in the other branch because rows are reused, and a reused
            // row would otherwise keep the share icon.
            if (device?.isOthers == true) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cloud_share_icon, 0)
            } else {
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            if (device?.uid == uid) {
                tvName.setTextColor(context.resources.getColor(R.color.color_4286FE))
            } else {
                tvName.setTextColor(context.resources.getColor(R.color.white))
            }

        }

        /**
         * A null list shows no rows.
         */
        override fun getItemCount() = deviceList?.size ?: 0

    }
}
