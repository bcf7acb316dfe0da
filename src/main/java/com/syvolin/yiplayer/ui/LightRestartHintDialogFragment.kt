/*
 * Shows a centered dialog with a hint image and three tappable controls, built for one camera uid
 * through newInstance, which stores the uid in the arguments that onCreate reads back after
 * injection. Every click goes through onClick: the settings action clears the shared
 * isActiveStatus flag and opens the camera settings route with the uid. The acknowledge action
 * saves either a permanent opt-out or the current time to preferences. The row action toggles the
 * checkbox. Each action reports its own statistics event.
 */
package com.syvolin.yiplayer.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.glide.ImageLoader2
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_dialog_light_restart.*

class LightRestartHintDialogFragment : BaseDialogFragment(), View.OnClickListener {

    // Set by PlayerModuleManager.instance.inject in onCreate, so it cannot be used before onCreate
    // has run.
    @Inject
    lateinit var yiStatistic: IYiStatistic

    private var uid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerModuleManager.instance.inject(this)
        // Null if the fragment was created without newInstance; that null is then passed as the
        // navigation extra.
        uid = arguments?.getString("uid")
    }

    override fun inflaterView(): Int {
        return R.layout.fragment_dialog_light_restart
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning false consumes no key event, so back and other keys keep the default dialog
        // handling.
        dialog?.setOnKeyListener { _, _, _ ->
            return@setOnKeyListener false
        }
        ImageLoader2.loadResource(requireActivity(), R.drawable.white_light, mIv_White_Light)
        mTv_Goto_System.setOnClickListener(this)
        mTv_Know.setOnClickListener(this)
        llCb_no_remind.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v) {
            mTv_Goto_System -> {
                dismissAllowingStateLoss()

                // Only this branch sets the shared flag, and it sets it to false; nothing in this
                // class sets it back to true.
                isActiveStatus = false

                ARouter.getInstance()
                    .build("/system/camera_setting_base")
                    .withString("uid", uid)
                    .navigation()

                yiStatistic.newEvent(requireActivity())
                    .setEventName("yiiot_camerarestart_hint2_click")
                    .report()
            }
            mTv_Know -> {
                dismissAllowingStateLoss()

                // A checked box turns the hint off entirely; otherwise the dismissal time is
                // recorded instead.
                if (mCb_no_remind.isChecked) {
                    PreferenceHelper.getInstance().putBoolean("PREF_KEY_LIGHT_RESTART_HINT", false)
                } else {
                    PreferenceHelper.getInstance().putLong("PREF_KEY_LIGHT_RESTART_HINT_TIME", System.currentTimeMillis())
                }

                yiStatistic.newEvent(requireActivity())
                    .setEventName("yiiot_camerarestart_hint1_click")
                    .report()
            }
            llCb_no_remind -> {
                // Toggling here lets the whole row act as the checkbox's tap target.
                mCb_no_remind.isChecked = !(mCb_no_remind.isChecked)

                yiStatistic.newEvent(requireActivity())
                    .setEventName("yiiot_camerarestart_hint3_click")
                    .report()
            }
        }
    }

    companion object {

        private val TAG = "LightRestartHintDialogFragment"

        /**
         * Shared by every instance for the life of the process.
         */
        @JvmStatic
        var isActiveStatus = true

        fun newInstance(uid:String): LightRestartHintDialogFragment {
            val dynamicFragment = LightRestartHintDialogFragment()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            dynamicFragment.arguments = bundle
            return dynamicFragment
        }
    }

    override fun layoutGravity(): Int {
        return Gravity.CENTER
    }

}
