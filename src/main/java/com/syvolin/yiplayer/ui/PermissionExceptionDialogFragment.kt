package com.syvolin.yiplayer.ui

import android.content.Intent
import android.provider.Settings
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.yiplayer.R

/**
 * Tells that a permission the app needs is off (the argument KEY_TYPE says which: 112, the app's
 * notifications) and opens the app's notification settings on "go to settings".
 */
class PermissionExceptionDialogFragment : BaseDialogFragment(), View.OnClickListener {

    override fun inflaterView(): Int {
        return R.layout.fragment_dialog_permission_exception
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPermissionCancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvPermissionSet).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        dismissAllowingStateLoss()
        if (v.id == R.id.tvPermissionSet) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().packageName)
            startActivity(intent)
        }
    }
}
