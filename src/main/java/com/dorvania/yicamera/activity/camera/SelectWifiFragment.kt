/*
 * Shows nearby Wi-Fi networks in a dialog and reports the SSID the user taps, without its
 * surrounding quotes, to a listener before closing. onCreate picks the SSID to mark, from the
 * "wifiName" argument or from WifiAdmin. onViewCreated attaches the adapter and calls
 * updateWifiList, which refills mWifiList, refreshes the adapter and schedules itself again every
 * 5 seconds until onDestroy clears the handler. The adapter reads mWifiList directly, so each
 * change to the list is followed by notifyDataSetChanged. setListener has to be called before a
 * tap for the choice to be reported.
 */
package com.dorvania.yicamera.activity.camera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.util.WifiAdmin
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.common.AppLog
import com.syvolin.base.view.MaxHeightRecyclerView

class SelectWifiFragment : DialogFragment() {

    /**
     * Holds one ScanResult per distinct trimmed SSID, in display order; the adapter and the click
     * handler both index into it.
     */
    private val mWifiList = arrayListOf<ScanResult>()
    private var onWifiCheckListener: OnWifiCheckListener? = null
    /**
     * Bound to the looper of the thread that builds the fragment; the periodic refresh runs there.
     */
    private val handler = Handler()
    private val wifiSet = linkedSetOf<String>()
    private var currentSsid: String? = null
    /**
     * Stays -1 unless onViewCreated finds currentSsid in the list.
     */
    private var selectIndex = -1

    private fun getCurrentWifiName(): String? {
        val wifiAdmin = WifiAdmin(context)
        // A name is returned only when WifiAdmin reports state 1; any other state gives null, so
        // nothing is marked.
        return if (1 == (wifiAdmin.getWifiState(context))) {
            var name = wifiAdmin.currentSsid
            if (name != null && name.startsWith("\"") && name.length > 2) {
                name = name.substring(1, name.length - 1)
            }
            name
        } else null
    }

    /**
     * Strips one pair of quotes, so "\"Home\"" becomes "Home"; the two-character "\"\"" is
     * returned unchanged.
     */
    private fun getSsid(scanResult: ScanResult): String {
        return if (scanResult.SSID.startsWith("\"") && scanResult.SSID.length > 2) {
            scanResult.SSID.substring(1, scanResult.SSID.length - 1)
        } else {
            scanResult.SSID
        }
    }

    interface OnWifiCheckListener {
        fun onWifiChecked(ssid: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // An explicit "wifiName" argument takes priority over the connected network.
        if (args != null && args.containsKey("wifiName")) {
            currentSsid = args.getString("wifiName")
        } else {
            currentSsid = getCurrentWifiName()
        }
    }

    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateWifiList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        return inflater.inflate(R.layout.dialog_wifi, container)
    }

    /**
     * A lock icon is shown when capabilities mention WPA or WEP in either case; a value such as
     * "[ESS]" alone counts as open.
     */
    private fun hasPassword(scanResult: ScanResult): Boolean =
        scanResult.capabilities.let { it.contains("WPA") || it.contains("wpa") || it.contains("WEP") || it.contains("wep") }

    private fun updateWifiList() {
        val wifiManager = context!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.startScan()

        mWifiList.clear()
        wifiSet.clear()
        // startScan runs asynchronously, so this reads whatever results are already available.
        val scanResults = wifiManager.scanResults

        // SSIDs that are blank after trimming are dropped, and only the first result in scan order
        // is kept for each trimmed SSID; the stored ScanResult keeps its untrimmed SSID.
        scanResults.forEach {
            if (!TextUtils.isEmpty(it.SSID.trim())) {
                if (!wifiSet.contains(it.SSID.trim())) {
                    mWifiList.add(it)
                    wifiSet.add(it.SSID.trim())
                }
            }
        }

        // Stronger signal first: levels 4 and 2 give 2 - 4 = -2, so the level-4 network sorts
        // ahead. Equal levels fall back to a case-insensitive name order, so "alpha" comes before
        // "Beta".
        mWifiList.sortWith(Comparator { o1, o2 ->
            if (o1 != null && o2 != null) {
                val level1 = WifiManager.calculateSignalLevel(o1.level, 5)
                val level2 = WifiManager.calculateSignalLevel(o2.level, 5)
                if (level1 == level2) {
                    val ssid1 = getSsid(o1)
                    val ssid2 = getSsid(o2)
                    ssid1.toLowerCase().compareTo(ssid2.toLowerCase())
                } else {
                    level2 - level1
                }
            } else {
                -1
            }
        })

        mWifiList.forEach {
            AppLog.logger.debug("ssid = ${it.SSID} cap = ${it.capabilities} level = ${WifiManager.calculateSignalLevel(it.level, 5)}")
        }
        adapter.notifyDataSetChanged()
        // Removing first leaves at most one pending refresh, even when this runs both from
        // onViewCreated and from the runnable.
        handler.removeCallbacks(updateWifiRunnable)
        handler.postDelayed(updateWifiRunnable, 5000)
    }

    private val updateWifiRunnable = Runnable { updateWifiList() }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the 5-second loop; otherwise the runnable would keep calling updateWifiList, whose
        // context!! throws once the fragment is detached.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(DensityUtil.screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).adapter = adapter
        // position indexes the same mWifiList that the adapter binds, so the SSID reported matches
        // the row tapped.
        adapter.setItemClickListener { _, position ->
            onWifiCheckListener?.onWifiChecked(getSsid(mWifiList[position]))
            adapter.notifyDataSetChanged()
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.root).setOnClickListener { dismiss() }
        // Runs synchronously so that mWifiList is filled before the search below; the comparison
        // uses the raw SSID, quotes included.
        updateWifiList()
        for (i in mWifiList.indices) {
            if (currentSsid == mWifiList[i].SSID) {
                selectIndex = i
                break
            }
        }
        if (selectIndex != -1) requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).scrollToPosition(selectIndex)
    }

    private val adapter = object : BaseRecyclerAdapter(R.layout.item_wifi) {
        override fun getItemCount(): Int = mWifiList.size

        override fun onBindViewData(holder: AntsViewHolder?, position: Int) {
            val scanResult = mWifiList[position]
            holder?.getTextView(R.id.tvSsid)?.text = getSsid(scanResult)
            // The check mark uses the same raw-SSID comparison as the scroll search in
            // onViewCreated.
            if (currentSsid == scanResult.SSID) {
                holder?.getImageView(R.id.ivCheck)?.visibility = View.VISIBLE
            } else {
                holder?.getImageView(R.id.ivCheck)?.visibility = View.GONE
            }
            val level = scanResult.level
            holder?.getImageView(R.id.ivWifiLock)?.visibility = if (hasPassword(scanResult)) View.VISIBLE else View.GONE
            holder?.getImageView(R.id.ivWifi)?.apply {
                // With 5 levels the result is 0 to 4, and each level maps to one drawable.
                when (WifiManager.calculateSignalLevel(level, 5)) {
                    0 -> setImageResource(R.drawable.ic_wifi0)
                    1 -> setImageResource(R.drawable.ic_wifi1)
                    2 -> setImageResource(R.drawable.ic_wifi2)
                    3 -> setImageResource(R.drawable.ic_wifi3)
                    4 -> setImageResource(R.drawable.ic_wifi4)
                }
            }
        }
    }

    /**
     * The listener stays until it is replaced; without one, a tap only dismisses the dialog.
     */
    fun setListener(onWifiCheckListener: OnWifiCheckListener) {
        this.onWifiCheckListener = onWifiCheckListener
    }
}
