/*
 * A bottom sheet with three choices: the day's alerts, all kept alerts, or cancel. The first two
 * call the listener with true or false, and every click, cancel included, then dismisses the
 * sheet.
 */
package com.dorvania.yicamera.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dorvania.yicamera.R
import com.syvolin.base.ui.BaseDialogFragment

/** Asks which alerts "select all" picks: the day's shown, or all those kept; tells the listener. */
class AlertSelectDialogFragment : BaseDialogFragment(), View.OnClickListener {

    interface OnSelectAlertMessageListener {
        fun onSelect(isSelectToday: Boolean)
    }

    /**
     * Held only in memory, so a recreated sheet has no listener and its choices just close it.
     */
    private var listener: OnSelectAlertMessageListener? = null

    fun setOnSelectAlertMessageListener(listener: OnSelectAlertMessageListener) {
        this.listener = listener
    }

    override fun inflaterView(): Int {
        return R.layout.fragment_alert_select_dialog
    }

    override fun layoutGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvSelectToday).setOnClickListener(this)
        view.findViewById<View>(R.id.tvSelectHistory).setOnClickListener(this)
        view.findViewById<View>(R.id.tvSelectCancel).setOnClickListener(this)
    }

    /**
     * Cancel matches no branch, so only the dismiss runs for it; dismissAllowingStateLoss still
     * works when the click lands after the state was saved.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSelectToday -> listener?.onSelect(true)
            R.id.tvSelectHistory -> listener?.onSelect(false)
        }
        dismissAllowingStateLoss()
    }
}
