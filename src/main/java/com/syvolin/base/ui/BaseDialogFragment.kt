/*
 * Base class for bottom-style dialogs that inflates the subclass layout and, in onStart, styles
 * the dialog window from overridable hooks: transparent background, no decor padding, gravity,
 * size and an optional animation. onAttach captures the host when it is a BaseActivity, and the
 * loading and UI-thread helpers forward to that host, so they only act after attachment to such an
 * activity. The show methods open the dialog through the host's support fragment manager, skipping
 * null or finishing activities and swallowing IllegalStateException.
 */
package com.syvolin.base.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.BaseApplication
import com.syvolin.base.R
import com.syvolin.base.common.AppLog
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.log.AntsLog

abstract class BaseDialogFragment() : androidx.fragment.app.DialogFragment() {
    /**
     * Stays null when the host is not a BaseActivity, which turns every forwarding helper below
     * into a no-op.
     */
    protected var mActivity: BaseActivity? = null
    private var mHandler: Handler? = null
    private var mHelper: ActivityHelper? = null

    /**
     * Built at construction and bound to this fragment's own ON_DESTROY.
     */
    protected var scopeProvider = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        AppLog.logger.debugSafe(javaClass.simpleName+":onAttach")
        if (activity is BaseActivity) mActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // With a non-null container, this two-argument inflate attaches the layout to it and
        // returns the container instead of the layout.
        return inflater.inflate(inflaterView(), container)
    }

    override fun onStart() {
        super.onStart()
        // The !! throws if no dialog was created for this fragment.
        dialog!!.setCanceledOnTouchOutside(false)
        val window: Window? = dialog?.window
        window?.let {
            it.setBackgroundDrawable(ContextCompat.getDrawable(context!!, R.color.transparent))
        }
        window?.let {
            // Removing decor padding lets the content fill the exact width and height set below.
            it.decorView?.setPadding(0, 0, 0, 0)
        }
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.gravity = layoutGravity()
        attributes?.width = getWidth()
        attributes?.height = getHeight()
        // Zero means no animation override, so the window keeps its default.
        if (layoutAnimation() != 0) {
            attributes?.windowAnimations = layoutAnimation()
        }
        // Reassigning the attributes is what applies the changed gravity, size and animation to
        // the window.
        window?.attributes = attributes
    }

    abstract fun inflaterView(): Int

    open fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun getWidth(): Int {
        return ScreenUtil2.getLongSide(BaseApplication.getAppContext())
    }

    open fun layoutGravity(): Int {
        return  Gravity.BOTTOM
    }

    open fun layoutAnimation(): Int {
        return 0
    }

    open fun getHelper(): ActivityHelper? {
        // Created once and kept, so if this is first called before onAttach the helper keeps a
        // null activity.
        if (mHelper == null) mHelper = ActivityHelper(mActivity)
        return mHelper
    }

    open fun getHandler(): Handler? {
        // Bound to the main looper, so delayed runnables run on the UI thread whatever thread
        // posts them.
        if (mHandler == null) mHandler = Handler(Looper.getMainLooper())
        return mHandler
    }

    protected open fun doInUI(runnable: Runnable?) {
        mActivity?.runOnUiThread(runnable)
    }

    protected open fun doInUI(runnable: Runnable?, delay: Long) {
        // Unlike the one-argument overload, this works without a BaseActivity host; a null
        // runnable is ignored.
        runnable?.let { getHandler()?.postDelayed(it, delay) }
    }

    protected open fun runOnUiThread(runnable: Runnable?) {
        mActivity?.runOnUiThread(runnable)
    }

    protected open fun showLoading() {
        mActivity?.showLoading()
    }

    protected open fun dismissLoading() {
        mActivity?.dismissLoading()
    }

    protected open fun showLoading(code: Int) {
        mActivity?.showLoading(code)
    }

    protected open fun dismissLoading(code: Int) {
        mActivity?.dismissLoading(code)
    }

    protected open fun dismissAllLoading() {
        mActivity?.dismissAllLoading()
    }

    open fun show(activity: FragmentActivity?) {
        if (activity == null) {
            return
        }
        if (activity.isFinishing) return
        AntsLog.d("BaseDialogFragment", "-------------------- show : ${this.javaClass.simpleName}")
        val fragmentTransaction: androidx.fragment.app.FragmentTransaction
        try {
            fragmentTransaction = activity.getSupportFragmentManager().beginTransaction()
            // A null tag means findFragmentByTag cannot locate this dialog later.
            show(fragmentTransaction, null)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    open fun showWithTag(activity: FragmentActivity?) {
        if (activity == null) {
            return
        }
        if (activity.isFinishing) return
        AntsLog.d("BaseDialogFragment", "--------------------showWithTag : ${this.javaClass.simpleName}")
        val fragmentTransaction: androidx.fragment.app.FragmentTransaction
        try {
            fragmentTransaction = activity.getSupportFragmentManager().beginTransaction()
            // Tagging with the simple class name lets callers look the dialog up by class name;
            // showing twice still adds two instances.
            show(fragmentTransaction, javaClass.simpleName)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
