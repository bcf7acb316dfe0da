/*
 * Bottom-anchored dialog that lists visible devices, with any earlier choices passed in through
 * setSelectDevice. onStart styles the window, and onViewCreated wires up the close button, the
 * list and the Back key. The show overloads commit the transaction and then run pending
 * transactions, so the dialog is attached before show returns.
 */
package com.dorvania.yicamera.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.adapter.FeedbackDeviceSelectAdapter
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.cloud.R

class FeedbackDeviceSelectDialogFragment : BaseDialogFragment(), View.OnClickListener {
    companion object {
        private val TAG = "FeedbackDeviceSelectDialogFragment"
    }

    /**
     * Holds the preselected devices. Set it before the view is created, because the list is filled
     * only in onViewCreated.
     */
    var devices: List<DeviceInfo>? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.dorvania.yicamera.R.layout.fragment_dialog_device_select, container)
    }

    override fun onStart() {
        super.onStart()
        val window: Window = this.dialog?.window!!
        // A transparent background, full screen width, wrap-content height and bottom gravity make
        // the dialog sit as a sheet along the bottom edge.
        window.setBackgroundDrawable(ContextCompat.getDrawable(context!!, com.dorvania.yicamera.R.color.transparent))
        window.setLayout(DensityUtil.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        val wlp: WindowManager.LayoutParams? = window.attributes
        wlp?.gravity = Gravity.BOTTOM
        window.attributes = wlp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivClose = requireView().findViewById(com.dorvania.yicamera.R.id.ivClose) as ImageView?
        ivClose?.setOnClickListener(this)
        requireView().findViewById<RecyclerView>(com.dorvania.yicamera.R.id.rvDevice).layoutManager = LinearLayoutManager(activity)
        val rvDevice = requireView().findViewById(com.dorvania.yicamera.R.id.rvDevice) as RecyclerView
        val adapter = FeedbackDeviceSelectAdapter()
        // The adapter receives every visible device plus the preselected list, which may be null.
        adapter.setDeviceInfos(DevicesManager.getInstance().getVisibleDevices(), this.devices)
        rvDevice.adapter = adapter
        dialog?.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    fun setSelectDevice(devices: List<DeviceInfo>?) {
        this.devices = devices
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val result = super.show(transaction, tag)
        // Running pending transactions right after the commit adds the fragment synchronously, so
        // callers can use the dialog as soon as show returns.
        fragmentManager?.executePendingTransactions()
        return result
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * Both manager-based overloads end in show(transaction, tag), so every path goes through the
     * synchronous execute step.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        show(transaction, tag)
    }
}
