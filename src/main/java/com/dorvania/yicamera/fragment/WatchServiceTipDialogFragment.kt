/*
 * Shows a centered confirmation dialog with cancel and confirm buttons. Each button reports the
 * choice to an optional listener and then closes the dialog.
 */
package com.dorvania.yicamera.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dorvania.yicamera.R
import com.syvolin.base.BaseApplication
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.base.util.ScreenUtil2

class WatchServiceTipDialogFragment : BaseDialogFragment() {

    /**
     * Optional. When it is null, both buttons still close the dialog without reporting anything.
     */
    var onWatchServiceListener: OnWatchServiceListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cancel id is taken from the com.syvolin.babycam R class, while the confirm id comes
        // from this module's R.
        view.findViewById<View>(com.syvolin.babycam.R.id.tvCancel).setOnClickListener {
            onWatchServiceListener?.onCancel()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.tvConfirm).setOnClickListener {
            onWatchServiceListener?.onConfirm()
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "WatchServiceTipDialogFragment"
    }

    override fun inflaterView(): Int = R.layout.fragment_dialog_watch_service_tip

    /**
     * The width is the screen's long side minus a 40dp margin on each side, so it does not depend
     * on orientation. For example, a long side of 2000 px and a margin of 120 px give 2000 - 240 =
     * 1760 px.
     */
    override fun getWidth(): Int {
        return ScreenUtil2.helper
            .getLongSide(BaseApplication.instance) - 2 * resources.getDimensionPixelSize(R.dimen.layout_margin_40dp)
    }

    override fun layoutGravity(): Int = Gravity.CENTER

    interface OnWatchServiceListener {
        fun onCancel()
        fun onConfirm()
    }
}
