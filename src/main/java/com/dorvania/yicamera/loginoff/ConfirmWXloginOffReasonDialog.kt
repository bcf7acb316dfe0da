/*
 * Shows a centered dialog, three quarters of the screen wide, that asks for a reason picked from
 * seven radio buttons plus optional free text. The number of the checked button is kept in
 * reasonPosition. Confirming with no choice shows a toast; otherwise it reports an event named
 * with that number, reports a second event when the text field is not blank, and opens
 * LoginoffSuccessActivity. Cancelling or pressing back calls logout2, launches
 * LoginPlatformActivity as the root of a new task and finishes the host activity.
 */
package com.dorvania.yicamera.loginoff

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.activity.login.LoginPlatformActivity
import com.dorvania.yicamera.util.ToastUtil

import java.util.HashMap

class ConfirmWXloginOffReasonDialog : DialogFragment(), View.OnClickListener {
    /**
     * Stays null until a radio button is checked, then holds a string from "1" to "7". The confirm
     * button will not proceed while it is null.
     */
    var reasonPosition: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_loginoff_reason, container)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(true)
        val window = dialog!!.window
        window?.setGravity(Gravity.CENTER)
        val lp = window!!.attributes

        // Width is 75% of the display width in pixels; for example, a 1080 px wide display gives
        // 810. The height keeps the window's existing value.
        lp.width = (activity!!.resources.displayMetrics.widthPixels * 0.75F).toInt()
        window.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvCancelReason).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOK).setOnClickListener(this)
        // Returning true for KEYCODE_BACK consumes the key, so back runs logout() instead of the
        // dialog's normal cancel. Other keys return false and pass through.
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, i, keyEvent ->
            when (i) {
                KeyEvent.KEYCODE_BACK -> {
                    logout()
                    return@OnKeyListener true
                }
            }
            false
        })
        // Each button maps to its digit string, which later becomes the suffix of the reported
        // event name. Any other check id leaves reasonPosition unchanged.
        requireView().findViewById<RadioGroup>(R.id.rgReason)
            .setOnCheckedChangeListener { radioGroup, checkid ->
                when (checkid) {
                    R.id.rbReason1 -> {
                        reasonPosition = "1"
                    }

                    R.id.rbReason2 -> {
                        reasonPosition = "2"
                    }

                    R.id.rbReason3 -> {
                        reasonPosition = "3"
                    }

                    R.id.rbReason4 -> {
                        reasonPosition = "4"
                    }

                    R.id.rbReason5 -> {
                        reasonPosition = "5"
                    }

                    R.id.rbReason6 -> {
                        reasonPosition = "6"
                    }

                    R.id.rbReason7 -> {
                        reasonPosition = "7"
                    }
                }
            }
    }

    private fun logout() {
        UserManager.getInstance().logout2(activity)
        val loginIntent = Intent(activity, LoginPlatformActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK. With
        // both, the login screen becomes the only activity in its task.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(loginIntent)
        this.dismissAllowingStateLoss()
        activity?.finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvOK -> {
                if (reasonPosition == null) {
                    ToastUtil.showToast(getString(R.string.account_login_logoutAccount_reason1))
                } else {
                    // This empty map is shared by both report calls.
                    val data = HashMap<String, String>()
                    // For example, reasonPosition "3" yields the event name
                    // "profile_delete_account_confirm_reason3".
                    StatisticHelper.reportEvent(
                        activity,
                        "profile_delete_account_confirm_reason${reasonPosition}",
                        data
                    )

                    // trim makes whitespace-only input count as empty, so no reason8 event is sent
                    // for it.
                    val other =
                        requireView().findViewById<EditText>(R.id.etReason).text.toString().trim()
                    if (!TextUtils.isEmpty(other)) {
                        StatisticHelper.reportEvent(
                            activity,
                            "profile_delete_account_confirm_reason8",
                            data
                        )
                    }

                    // Unlike the cancel path, confirming neither logs out nor finishes the host
                    // activity.
                    val intent = Intent(context, LoginoffSuccessActivity::class.java)
                    startActivity(intent)
                    dismissAllowingStateLoss()
                }
            }

            R.id.tvCancelReason -> {
                dismissAllowingStateLoss()
                // This repeats logout() with two differences: it dismisses first, and it assigns
                // the flags directly, which replaces any existing flags instead of adding to them.
                UserManager.getInstance().logout2(activity)
                val loginIntent = Intent(activity, LoginPlatformActivity::class.java)
                loginIntent.flags =
                    (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(loginIntent)
                activity?.finish()
            }

        }
    }

}
