/*
 * Screen that lets the user choose which of their own devices are included in the alarm device
 * list, and then sends that choice to the server. Devices are taken from DevicesManager and
 * filtered into deviceList. deviceList is the shared state that the adapter, the select-all
 * control and the click handlers all read and change. Each device's selected flag is the working
 * choice and savedSelected is the last choice the server accepted. Confirming sends the uids of
 * the selected devices, copies selected into savedSelected on success, and finishes with
 * RESULT_OK.
 */
package com.dorvania.yicamera.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.adapter.ItemClickAdapter
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.net.request.RequestCenter
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.view.RecyclerViewNoLastDivider
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.bean.SimpleObserver
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.ui.SimpleBarRootActivity
import org.json.JSONObject

class SceneSettingActivity : SimpleBarRootActivity(), ItemClickAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Adapter positions index this list directly, so row order is the order in which devices pass
     * the filter.
     */
    private val deviceList = ArrayList<DeviceInfo>()

    private var adapter: ItemClickAdapter? = null

    private var firstLogin = false

    /**
     * Same lazy id-to-view cache as the base activity; an id whose lookup returned null is
     * searched again on each call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        val viewCache = viewCache ?: HashMap<Int, View?>().also { this.viewCache = it }
        return viewCache.getOrPut(id) { findViewById<View?>(id) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_setting)
        setTitle(getString(R.string.profile_mode_management))

        // Underlining the text makes "learn more" look like a link.
        val learnMorePaint = (findCachedView(R.id.tvLearnMore) as TextView).paint
        learnMorePaint.flags = Paint.UNDERLINE_TEXT_FLAG
        (findCachedView(R.id.tvLearnMore) as TextView).paint.isAntiAlias = true
        (findCachedView(R.id.tvLearnMore) as TextView).setOnClickListener(this)

        // Cleared before refilling so that a repeated onCreate does not duplicate entries.
        deviceList.clear()
        val allDevices: List<DeviceInfo> = DevicesManager.getInstance().deviceList
        for (device in allDevices) {
            // Lists only devices where deviceType is not 2 and shareType is 0. The working selection
            // starts from the last saved selection.
            if (device.deviceType() != 2 && device.shareType == 0) {
                device.selected = device.savedSelected
                deviceList.add(device)
            }
        }

        // On first login the default selection is added on top of the saved one. Otherwise only
        // the select-all toggle is synced with the saved selection.
        firstLogin = intent.getBooleanExtra("FIRST_LOGIN_FLAG", false)
        if (firstLogin) {
            selectDefaultDevices()
        } else {
            updateSelectAllState()
        }

        // The adapter must exist before the listener and the RecyclerView use it; the ?. calls
        // would otherwise skip silently.
        initAdapter()
        (findCachedView(R.id.recyclerView) as RecyclerView).addItemDecoration(RecyclerViewNoLastDivider(resources.getColor(R.color.line_color)))
        (findCachedView(R.id.recyclerView) as RecyclerView).setHasFixedSize(true)
        (findCachedView(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        adapter?.setOnItemClickListener(this)
        (findCachedView(R.id.recyclerView) as RecyclerView).adapter = adapter

        (findCachedView(R.id.tvConfirm) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tvSelect) as TextView).setOnClickListener(this)

        (findCachedView(R.id.tvTip) as TextView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once after the first layout and then removes itself so it does not resize on
            // every layout pass. The list height is the screen height minus 380dp: if 380dp is
            // 1140 px on a 1920 px screen, the list gets 780 px.
            override fun onGlobalLayout() {
                val recyclerViewHeight = DensityUtil.screenHeight - DensityUtil.dpToPx(380f)
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recyclerViewHeight)
                (findCachedView(R.id.recyclerView) as RecyclerView).layoutParams = layoutParams
                (findCachedView(R.id.tvTip) as TextView).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Online or local devices are turned on, while other devices keep their saved state. No
     * adapter refresh is needed because this runs before the adapter is created.
     */
    private fun selectDefaultDevices() {
        val selectList = ArrayList<DeviceInfo>()
        for (device in deviceList) {
            if (device.isOnline || device.isLocal) {
                selectList.add(device)
            }
        }
        for (device in selectList) {
            device.selected = true
        }
        updateSelectAllState()
    }

    private fun setAllSelected(selected: Boolean) {
        for (device in deviceList) {
            device.selected = selected
        }
        (findCachedView(R.id.tvSelect) as TextView).isSelected = selected
        adapter?.notifyDataSetChanged()
    }

    private fun initAdapter() {
        // The anonymous adapter reads deviceList live, so a change to a device needs only a notify
        // call to appear in the list.
        adapter = object : ItemClickAdapter(R.layout.item_select_device) {
            override fun getItemCount(): Int {
                return deviceList.size
            }

            override fun bindItem(holder: ItemClickAdapter.ViewHolder?, position: Int) {
                val deviceInfo = deviceList[position]

                holder?.getTextView(R.id.tvName)?.text = deviceInfo.nickName

                holder?.getImageView(R.id.ivSelect)?.setImageResource(if (deviceInfo.selected) R.drawable.alarm_select else R.drawable.alarm_unselect)

                val thumbnail = deviceInfo.deviceIconRes
                holder?.getImageView(R.id.ivDevice)?.setImageResource(thumbnail)
            }
        }
    }

    /**
     * The select-all toggle shows as selected only when no device is unselected. For example,
     * three devices with one off gives false, and an empty list gives true.
     */
    private fun updateSelectAllState() {
        var hasUnselected = false
        for (deviceInfo in deviceList) {
            if (!deviceInfo.selected) {
                hasUnselected = true
            }
        }
        (findCachedView(R.id.tvSelect) as TextView).isSelected = !hasUnselected
    }

    /**
     * Uids are joined with commas and the trailing comma is removed, so uids a and b give "a,b".
     * With nothing selected, an empty string is sent.
     */
    private fun submitSetting() {
        showLoading()
        val uidStringBuffer = StringBuilder()
        for (deviceInfo in deviceList) {
            if (deviceInfo.selected) {
                uidStringBuffer.append(deviceInfo.uid).append(",")
            }
        }
        if (uidStringBuffer.isNotEmpty()) {
            uidStringBuffer.deleteCharAt(uidStringBuffer.length - 1)
        }
        RequestCenter.setAlarmDeviceList(uidStringBuffer.toString())
                .doOnNext { for (deviceInfo in deviceList) deviceInfo.savedSelected = deviceInfo.selected }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : SimpleObserver<JSONObject>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                        helper.showMessage(R.string.network_failed_request)
                    }

                    override fun onNext(t: JSONObject) {
                        dismissLoading()
                        // Only the value 2028 of the "extra" intent field shows the alternate
                        // message and sets the SCENE_SETTING_TIP preference; every other value,
                        // including a missing one, shows the standard message.
                        if (intent.getIntExtra("extra", 0) == 2028) {
                            helper.showMessage(R.string.system_achieved)
                            PreferenceHelper.getInstance().putBoolean("SCENE_SETTING_TIP", true)
                        } else {
                            helper.showMessage(R.string.system_change_mode_setting)
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tvSelect -> {
                StatisticHelper.reportEvent(this, "discover_home_away_mdoe_setting_click", hashMapOf("action" to "discover_home_away_mdoe_setting_select_all_click"))
                val tvSelect = findCachedView(R.id.tvSelect) as TextView
                // If every device is already selected this clears them all; otherwise it selects
                // them all.
                setAllSelected(!tvSelect.isSelected)
            }
            R.id.tvConfirm -> {
                StatisticHelper.reportEvent(this, "discover_home_away_mdoe_setting_click", hashMapOf("action" to "discover_home_away_mdoe_setting_confirm_click"))
                submitSetting()
            }
            R.id.tvLearnMore -> {
                // Opens a fixed help page in the in-app web screen.
                val intent = Intent(this, H5Activity::class.java)
                intent.putExtra("path", "https://app.vendor.example/common/home-away-faq/")
                startActivity(intent)
            }
        }
    }

    /**
     * Toggles one device, re-evaluates the select-all toggle, and redraws only that row.
     */
    override fun onItemClick(view: View?, position: Int) {
        val device = deviceList[position]
        device.selected = !device.selected
        updateSelectAllState()
        adapter?.notifyItemChanged(position)
    }
}
