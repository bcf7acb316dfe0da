/*
 * Shows the user's own cameras as a list or a three-column grid, ordered by how urgent their
 * cloud-storage status is, and opens a region-specific store page. showDevices stores the item
 * list it receives, reads the device list from DevicesManager, keeps only devices whose shareType
 * is 0, and has sortDevices give each device a cloudStatus from its service dates and order by it.
 * The adapter then gets both lists. reloadDevices repeats this with the stored item list. Item
 * taps send devices with an unexpired service to CloudMyActivity and everything else to the
 * purchase web page.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import com.dorvania.yicamera.R
import com.dorvania.yicamera.config.VideoPathProvider
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.activity.WebViewActivity
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity
import com.dorvania.yicamera.activity.cloud.CloudMyActivity
import com.dorvania.yicamera.adapter.CloudDeviceAdapter
import com.dorvania.yicamera.adapter.DeviceAdapterHolder
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.DeviceListItem
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.model.CloudDeviceModel
import com.dorvania.yicamera.presenter.CloudDevicePresenter
import com.dorvania.yicamera.mvpview.CloudDeviceView
import com.dorvania.yicamera.util.DensityUtil
import kotlinx.android.synthetic.main.fragment_cloud_order_device.*
import java.util.Collections

/**
 * Acts as its own MVP view, so createView returns this, and as the adapter's item listener.
 */
class CloudDeviceFragment : BaseMVPFragment<CloudDevicePresenter, CloudDeviceModel, CloudDeviceView>(), View.OnClickListener, DeviceAdapterHolder.DeviceItemListener, CloudDeviceView {

    /**
     * Devices with shareType 0, sorted by sortDevices. The cloudStatus values are written into
     * these same DeviceInfo objects.
     */
    private var devices: List<DeviceInfo>? = null
    private var adapter: CloudDeviceAdapter? = null
    /**
     * The list from the last showDevices call. It stays null until that call, and reloadDevices
     * only refreshes the adapter once it is set.
     */
    private var deviceInfos: List<DeviceListItem>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_cloud_order_device
    }

    override fun createPresenter(): CloudDevicePresenter {
        return CloudDevicePresenter()
    }

    override fun createModel(): CloudDeviceModel {
        return CloudDeviceModel()
    }

    override fun createView(): CloudDeviceView {
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tap flips the selected state and swaps the layout manager. The adapter is told the
        // new mode so it can match its item layout.
        switchDevice.setOnClickListener {
            switchDevice.isSelected = !switchDevice.isSelected
            rvCloudDevice.layoutManager = if (switchDevice.isSelected) {
                GridLayoutManager(activity!!.applicationContext, 3)
            } else {
                LinearLayoutManager(activity!!.applicationContext)
            }
            adapter?.isSelectGridLayout = switchDevice.isSelected
        }
        // Both panels get at least the screen height, so either one fills the page whichever of
        // them is visible.
        llNoDevice.minimumHeight = DensityUtil.screenHeight
        rvCloudDevice.minimumHeight = DensityUtil.screenHeight
        rvCloudDevice.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        adapter = CloudDeviceAdapter()
        adapter?.setListener(this)
        rvCloudDevice.adapter = adapter
        val paint = tvGotoBuy.paint
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvGotoBuy.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvGotoBuy -> {
                // Store-visit counters in helper use -1 to mean the key has never been written.
                val cloudService = helper.getInt("user_store_show_new", -1)
                var cloudServiceOld: Int
                var path = ""
                var config = ""
                // The server region chooses both the stored key and the page. Outside China, the
                // page URL also carries the resolved locale tag.
                when {
                    RegionConfig.isChinaServer() -> {
                        config = "user_store_show_old_china"
                        cloudServiceOld = helper.getInt(config, -1)
                        path = "http://www.camera-shop.example/shopping/index.html"
                    }
                    RegionConfig.isUsaServer() -> {
                        config = "user_store_show_old_usa"
                        cloudServiceOld = helper.getInt(config, -1)
                        path = "http://www.camera-store.example/amazon/index.html?lang=${RegionConfig.resolveLocaleTag()}"
                    }
                    else -> {
                        config = "user_store_show_old_other"
                        cloudServiceOld = helper.getInt(config, -1)
                        path = "http://www.camera-store.example/aliexpress/index.html?lang=${RegionConfig.resolveLocaleTag()}"
                    }
                }
                val activity = mActivity
                // The page opens before the counter is updated, so the update has no effect on
                // what is shown.
                WebViewActivity.launch(activity, "", path)
                // The region key takes the newer value, or 0 the first time. For example, new 5
                // and old -1 stores 5; new -1 and old -1 stores 0; new 3 and old 3 stores nothing.
                if (cloudService > cloudServiceOld) {
                    helper.putInt(config, cloudService)
                } else if (cloudServiceOld == -1) {
                    helper.putInt(config, 0)
                }
            }
        }

    }

    fun showDevices(result: List<DeviceListItem>) {
        deviceInfos = result
        this.devices = DevicesManager.getInstance().getDeviceList()
        // When the device list is empty, only the empty-state panel is shown and the adapter is
        // left untouched.
        if (devices.isNullOrEmpty()) {
            llNoDevice.visibility = View.VISIBLE
            llDevice.visibility = View.GONE
        } else {
            // Filtering and sorting happen before the panels swap, so the adapter never receives
            // the unsorted list.
            devices = devices?.filter { it.shareType == 0 }
            sortDevices()
            llNoDevice.visibility = View.GONE
            llDevice.visibility = View.VISIBLE

            adapter?.refreshData(result, devices!!)
        }
    }

    /**
     * 云管家列表排序
     */
    private object DeviceStatusComparator : Comparator<DeviceInfo> {
        override fun compare(t1: DeviceInfo, t2: DeviceInfo): Int {
            return compareStatus(t1, t2)
        }

        private fun compareStatus(t1: DeviceInfo, t2: DeviceInfo): Int {
            // Sorting is ascending by cloudStatus. Status 1 (ending within a week) comes first,
            // then 3 (expired), then 4. Devices skipped by sortDevices keep whatever status they
            // already had.
            return t1.cloudStatus - t2.cloudStatus
        }
    }

    /**
     * 云管家列表排序计算
     */
    fun sortDevices() {
        // The time is read once, so every device is compared against the same instant.
        val currentTimeMillis = System.currentTimeMillis()
        devices?.forEach {
            if (it.cloudStartTime == 0L && it.cloudEndTime == 0L) {
                //后台日期还没刷新好,还没有下过单，不用变更位置
                return@forEach
            }
            when {
                // Both bounds are strict. A time exactly equal to the start falls through to the
                // "not started" case below.
                currentTimeMillis < it.cloudEndTime && currentTimeMillis > it.cloudStartTime -> {
                    val msLeft = it.cloudEndTime - currentTimeMillis
                    // The week is 604,800,000 ms, which fits in Int before it is compared with the
                    // Long. For example, 3 days left gives status 1 and 10 days left gives status
                    // 4.
                    if (msLeft <= (7 * 24 * 60 * 60 * 1000)) {
                        //正常使用期内（低于1个星期）
                        it.cloudStatus = 1
                    } else {
                        it.cloudStatus = 4
                    }
                }
                // A service whose end time is exactly now already counts as expired.
                currentTimeMillis >= it.cloudEndTime -> {
                    //已过期
                    it.cloudStatus = 3
                }
                currentTimeMillis <= it.cloudStartTime -> {
                    //未开始
                    it.cloudStatus = 4
                }
            }
        }
        // Sorting the shared list in place means the order the adapter later receives is this one.
        Collections.sort(devices, DeviceStatusComparator)
    }

    /**
     * 刷新设备列表
     */
    fun reloadDevices() {
        // The same state filter as in showDevices, as the adapter is handed this list.
        devices = DevicesManager.getInstance().getDeviceList()?.filter { it.shareType == 0 }
        sortDevices()
        // Local copies let both values be smart-cast to non-null for the call below.
        val items = deviceInfos
        val list = devices
        if (items != null && list != null) {
            adapter?.refreshData(items, list)
        } else {
            // This path runs before showDevices has stored any items. The adapter just redraws its
            // current data.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onItemClick(v: View, position: Int) {
        // The adapter stores the DeviceInfo in the view's tag. A missing tag gives null, which
        // leads to the web branch.
        val deviceInfo = v.tag as DeviceInfo?
        val currentTimeMillis = System.currentTimeMillis()
        // An end time that has not passed, counted inclusively, opens the device's own cloud page.
        // An end time of 0 (never ordered) or a past one opens the purchase page.
        val intent = if (deviceInfo != null && deviceInfo.cloudEndTime >= currentTimeMillis) {
            Intent(activity, CloudMyActivity::class.java).apply {
                val device = deviceInfo
                putExtra("uid", device.uid)
                putExtra("model", device.model)
                putExtra("is_need_pin_code", true)
            }
        } else {
            Intent(activity, CloudInternationalWebActivity::class.java).apply {
                val device = deviceInfo
                // device may be null here, in which case the uid extra is null.
                putExtra("device_uid", device?.uid)
                putExtra("path", VideoPathProvider.getInternationalCloudPagePath())
            }
        }
        startActivity(intent)
    }

    override fun onDataLoaded() {

    }

    override fun onDataEmpty() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getAdapter(): CloudDeviceAdapter? {
        return adapter
    }
}
