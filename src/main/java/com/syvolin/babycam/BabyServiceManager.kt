/*
 * Decides how a user starts the baby-camera cloud service. When no baby device uid is known it
 * shows a centred dialog of fixed size; otherwise it opens the activation route or asks the cloud
 * manager to activate a free cloud plan. The entry points are @JvmStatic companion methods that
 * use no instance state, beside a per-user cached instance. The first activeService overload reads
 * the uid from the baby info manager and wires the dialog buttons to navigation or service
 * opening. The second takes the uid and nickname from the caller.
 */
package com.syvolin.babycam

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.manager.CloudManager

class BabyServiceManager private constructor(private var userId: String) {
    private var state: com.syvolin.babycam.BabyServiceManager.ServiceState = ServiceState.ACTIVE
    private var serviceState: BabyServiceStatus? = null

    companion object {
        private var instance: com.syvolin.babycam.BabyServiceManager? = null

        /**
         * The cached manager belongs to one user at a time: asking for a different user id
         * replaces it, so switching from user A to user B drops A's instance.
         */
        fun instance(userid: String): com.syvolin.babycam.BabyServiceManager {
            if (instance == null || instance!!.userId != userid) {
                instance = BabyServiceManager(userid)
            }
            return instance!!
        }


         /**
          * With no devices at all it opens the activation route. With devices but no cloud info it
          * opens the service with null arguments. With devices and cloud info it does nothing but
          * close. The dialog is dismissed in every case.
          */
         private fun onActiveClick(deviceManager: IDeviceDataSource, info: DeviceCloudInfo?, dialog: Dialog, view: View) {
             if (deviceManager.getDeviceList().isEmpty()) {
                 ARouter.getInstance().build("/device/baby/active").navigation()
             } else if (info == null) {
                 CloudManager.getInstance().openService(null, null)
             }
             dialog?.dismiss()
         }

        private fun onOkClick(dialog: Dialog ,view: View) {
            dialog?.dismiss()
        }
        private fun onCloseClick(dialog: Dialog ,view: View) {
            dialog?.dismiss()
        }

        @JvmStatic
        fun activeService(context: Context, deviceManager: IDeviceDataSource) {
            val babyInfoManager = BabyInfoManager.instance()

            // first baby device uid, or empty when there is none
            val did = babyInfoManager?.babyServiceStatus?.uids?.let {
                if (it.size > 0) {
                    it.get(0)
                } else {
                    ""
                }
            }?:""
            // The cloud info is fetched before the branch and captured by the ok-button listener,
            // so the listener uses this value rather than a fresh lookup at click time.
            val info = CloudManager.getInstance().getDeviceCloudInfo(did)
            // No baby device uid: show the dialog whose ok button leads to activation or service
            // opening and whose close button only dismisses.
            if (TextUtils.isEmpty(did)) {
                val dialog = Dialog(context)
                val arrayMap = dialog
                val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = layoutInflater.inflate(R.layout.dialog_baby_service_nobabydevice, null)
                arrayMap.setContentView(view)
                val deviceAdd = view.findViewById<TextView>(R.id.ok)
                val close = view.findViewById<ImageView>(R.id.close)
                deviceAdd.setOnClickListener({
                    onActiveClick(deviceManager, info, dialog, it)
                })

                close.setOnClickListener({
                    onCloseClick(dialog, it)
                })

                val window = dialog.getWindow()
                var lParams: WindowManager.LayoutParams? = null
                // Layout attributes are changed only when the dialog has a window; otherwise the
                // size and background steps are skipped through the null-safe calls.
                if (window != null) {
                    lParams = window.attributes
                }
                lParams?.gravity = Gravity.CENTER
                // 259 by 361 dip are converted to pixels for the current screen density, so the
                // dialog keeps the same physical size across screens.
                lParams?.width = ScreenUtil2.dip2px(259f, context)
                lParams?.height = ScreenUtil2.dip2px(361f, context)
                window?.attributes = lParams
                window?.setBackgroundDrawableResource(R.drawable.bg_corner8_ffffffff)
                dialog.show()
            } else{
                // If the device source has no device with this uid, the !! throws before the
                // navigation runs.
                val designatedDevice = deviceManager.getDeviceByUid(did)
                val deviceName = designatedDevice!!.getNickName()
                ARouter.getInstance().build("/device/baby/active").navigation()
            }
        }

        @JvmStatic
        fun activeService(context: Context, firstbabyDeviceUid: String, nickname : String) {
            // Only the ok button gets a listener here, and it just dismisses the dialog.
            if (TextUtils.isEmpty(firstbabyDeviceUid)) {
                val dialog = Dialog(context)
                val arrayMap = dialog
                val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = layoutInflater.inflate(R.layout.dialog_baby_service_nobabydevice, null)
                arrayMap.setContentView(view)
                val deviceAdd = view.findViewById<TextView>(R.id.ok)


                deviceAdd.setOnClickListener({
                    onOkClick(dialog,it)
                })

                val window = dialog.getWindow()
                var lParams: WindowManager.LayoutParams? = null
                if (window != null) {
                    lParams = window.attributes
                }
                lParams?.gravity = Gravity.CENTER
                lParams?.width = ScreenUtil2.dip2px(259f, context)
                lParams?.height = ScreenUtil2.dip2px(361f, context)
                window?.attributes = lParams
                window?.setBackgroundDrawableResource(R.drawable.bg_corner8_ffffffff)
                dialog?.show()
            } else {
                // A uid is present, so the free cloud plan is activated for that device under the
                // given nickname.
                CloudManager.getInstance().activateFreeCloud(firstbabyDeviceUid, nickname)
            }

        }

    }



    /**
     * Whether the baby cloud service is not active, active or expired.
     */
    enum class ServiceState {
        NON_ACTIVE, ACTIVE, EXPIRED
    }

    /**
     * Start, expiry and volume figures for one service, all zero by default with state ACTIVE; as
     * an inner class each instance holds its outer manager.
     */
    inner class ServiceInfo {
        var state: ServiceState = ServiceState.ACTIVE
        var startTime: Long = 0
        var expiredTime: Long = 0
        var expirenceTime: Long = 0
        var usedVolume: Long = 0
        var totalVolume: Long = 0
    }
}
