/*
 * Shows a bottom-anchored dialog where the user picks which sharing rights to grant for one
 * device, then returns them as a bit string. onCreate looks up the device from the "uid" argument.
 * onViewCreated wires the views, turns every switch on, and hides the YunTai row when the device
 * lacks control panel support. A share click packs each switch into a ShareFlags bit and passes
 * the ShareFlags.toBits result to the listener's confirm. The close icon calls cancel and then
 * dismisses.
 */
package com.dorvania.yicamera.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.deviceshare.ShareFlags
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.view.LabelLayout
import com.dorvania.yicamera.view.zjSwitch
import com.syvolin.log.AntsLog

class SharePermissionDialog : DialogFragment(), View.OnClickListener {
    private var btnDeviceShare: Button? = null
    private var confirmListener: ConfirmListener? = null
    private var iv_close: ImageView? = null
    private var llPermissionControl: LabelLayout? = null
    private var llPermissionReceiveMessage: LabelLayout? = null
    private var llPermissionVideo: LabelLayout? = null
    private var llVoice: LabelLayout? = null
    private var llYunTai: LabelLayout? = null
    private var mDevice: DeviceInfo? = null
    private var swControl: zjSwitch? = null
    private var swReceiveMsg: zjSwitch? = null
    private var swVideo: zjSwitch? = null
    private var swVoice: zjSwitch? = null
    private var swYunTai: zjSwitch? = null
    private val TAG: String = "SharePermissionDialog"

    /**
     * Host callback. confirm receives the rights as the string form of ShareFlags.toBits.
     */
    interface ConfirmListener {
        fun cancel()

        fun confirm(right: String)
    }

    /**
     * Runs from onViewCreated, after onCreate has set mDevice, which the YunTai check below reads.
     * The casts assume each LabelLayout's indicator view is a zjSwitch.
     */
    private fun initView(view: View) {
        iv_close = view.findViewById<View>(R.id.iv_close) as ImageView?
        iv_close?.setOnClickListener(this)
        btnDeviceShare = view.findViewById<View>(R.id.btnDeviceShare) as Button?
        btnDeviceShare?.setOnClickListener(this)
        llPermissionVideo = view.findViewById(R.id.llPermissionVideo)
        llPermissionControl = view.findViewById(R.id.llPermissionControl)
        llPermissionReceiveMessage = view.findViewById(R.id.llPermissionReceiveMessage)
        llYunTai = view.findViewById(R.id.llYunTai)
        llVoice = view.findViewById(R.id.llVoice)
        swVideo = llPermissionVideo?.getIndicatorView() as zjSwitch
        swControl = llPermissionControl?.getIndicatorView() as zjSwitch
        swReceiveMsg = llPermissionReceiveMessage?.getIndicatorView() as zjSwitch
        swYunTai = llYunTai?.getIndicatorView() as zjSwitch
        swVoice = llVoice?.getIndicatorView() as zjSwitch

        swVideo?.setChecked(true)
        swControl?.setChecked(true)
        swReceiveMsg?.setChecked(true)
        swYunTai?.setChecked(true)
        swVoice?.setChecked(true)
        // When mDevice is null, for example because no device matched the uid, the YunTai row
        // stays visible and checked. Unchecking the hidden switch keeps bit5 at 0 in the confirmed
        // rights.
        if (mDevice != null && !mDevice!!.controlPanelSupport()) {
            llYunTai?.setVisibility(View.GONE)
            swYunTai?.setChecked(false)
        }
    }

    /**
     * Only the close icon dismisses the dialog. A share click leaves it open, so closing after
     * confirm is up to the listener. If no listener is set, a share click does nothing.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == null || id != R.id.iv_close) {
            if (id != null && id == R.id.btnDeviceShare) {
                val listener = confirmListener
                if (listener != null) {
                    // Mapping: video to bit1, receive message to bit2, control to bit3, voice to
                    // bit4, YunTai to bit5. For example, every switch on except voice sets bit1,
                    // bit2, bit3 and bit5 to 1 and leaves bit4 at 0.
                    val right = ShareFlags()
                    if (swVideo!!.isChecked()) {
                        right.bit1 = 1
                    } else {
                        right.bit1 = 0
                    }
                    if (swControl!!.isChecked()) {
                        right.bit3 = 1
                    } else {
                        right.bit3 = 0
                    }
                    if (swReceiveMsg!!.isChecked()) {
                        right.bit2 = 1
                    } else {
                        right.bit2 = 0
                    }
                    if (swYunTai!!.isChecked()) {
                        right.bit5 = 1
                    } else {
                        right.bit5 = 0
                    }
                    if (swVoice!!.isChecked()) {
                        right.bit4 = 1
                    } else {
                        right.bit4 = 0
                    }
                    AntsLog.e(TAG, "=DeviceShareRight.packageAccessRight(right)=${ShareFlags.toBits(right)}")
                    listener.confirm("" + ShareFlags.toBits(right))
                }
            }
        } else {
            confirmListener?.cancel()
            dismiss()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Style 1 is DialogFragment.STYLE_NO_TITLE, so the dialog shows no title bar.
        setStyle(1, R.style.YiDialogStyle)
        // If the dialog has no arguments, getDeviceByUid receives null.
        mDevice = DevicesManager.getInstance().getDeviceByUid(arguments?.getString("uid"))
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.dialog_permission_dialog, viewGroup)
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists by onStart, and the window settings here apply each time the dialog
        // starts.
        dialog!!.setCanceledOnTouchOutside(true)
        val window = dialog!!.getWindow()
        window?.setGravity(Gravity.BOTTOM)
        val lp = window!!.attributes
        // Multiplying by 1.0f keeps the width at the full screen width in pixels.
        lp.width = (activity!!.resources.displayMetrics.widthPixels * 1.0f).toInt()
        window.attributes = lp
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initView(view)
    }

    /**
     * Must be called before the user taps share, because clicks read confirmListener at that
     * moment.
     */
    fun setConfirmListener(confirmListener: ConfirmListener?) {
        this.confirmListener = confirmListener
    }
}
