/*
 * Base fragment that forwards loading-overlay calls to its host when the host is a BaseActivity,
 * and does nothing otherwise. It logs lifecycle steps and styles the status bar once its view
 * exists. It forwards permission results to PermissionDispatcher, posts work through its own
 * main-looper Handler, and swaps child fragments.
 */
package com.syvolin.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.syvolin.base.common.AppLog;
import com.syvolin.base.permission.PermissionDispatcher;
import com.syvolin.base.util.ScreenUtil2;

public class BaseFragment extends AutoDisposeFragment {
    private String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Set in onAttach only when the host is a BaseActivity, otherwise left null. getHelper and
     * onViewCreated pass it on as is.
     */
    public BaseActivity mActivity;
    private Handler mHandler;

    private ActivityHelper mHelper;
    protected boolean needTransparent = true;

    protected void dismissAllLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissAllLoading();
        }
    }

    /**
     * 关闭自定义的转圈
     */
    public void dismissLoading() {
        // Maps to the host's type-0 dismiss, pairing with the no-argument showLoading.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    /**
     * 关闭自定义的转圈
     *
     * @param type 异步请求类型,可跟showLoading配合使用 说明清楚showLoading
     *
     */
    protected void dismissLoading(int type) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading(type);
        }
    }

    /**
     * runOnUiThread runs the task at once when already on the main thread and posts it otherwise;
     * it is dropped when the fragment is not attached.
     */
    protected void doInUI(Runnable r) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(r);
        }
    }

    /**
     * Unlike the overload above, this posts on the fragment's own main-looper handler, which
     * always exists. The task therefore still runs after the fragment detaches and must check its
     * own state.
     */
    protected void doInUI(Runnable r, long offsetTime) {
        if (getHandler() != null) {
            getHandler().postDelayed(r, offsetTime);
        }
    }

    public <V extends View> V findView(int resId) {
        // Returns null before onCreateView and after the view is destroyed.
        if (getView() != null) {
            return (V) getView().findViewById(resId);
        }
        return null;
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(mActivity);
        }
        return mHelper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        AppLog.debugSafe(getClassName() + ":onAttach");

        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debugSafe(getClassName() + ":onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.debugSafe(getClassName() + ":onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppLog.debugSafe(getClassName() + ":onDestroyView");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        AppLog.debugSafe(getClassName() + "onHiddenChanged: hidden: " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debugSafe(getClassName() + ":onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionDispatcher.getInstance().dispatchResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLog.debugSafe(getClassName() + ":onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AppLog.debugSafe(getClassName() + ":onSaveInstanceState");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppLog.debugSafe(getClassName() + ":onViewCreated");

        ScreenUtil2.setStatusBarColorBlack(mActivity);
        // Transparency follows the host activity's setting, not this fragment's needTransparent
        // field.
        if (mActivity != null && mActivity.isNeedTransparent()) {
            ScreenUtil2.makeStatusBarTransparent(this, true);
        }
    }

    protected void replaceFragment(Fragment parent, int res, Fragment fragment) {
        // Skips the swap if the parent is missing or detached.
        if (parent == null || parent.getActivity() == null) return;

        // The transaction uses the parent's child manager. commitAllowingStateLoss does not throw
        // after state is saved, but the change may be lost on restore.
        parent.getChildFragmentManager().beginTransaction()
            .replace(res, fragment)
            .commitAllowingStateLoss();
    }

    protected void runOnUiThread(Runnable run) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(run);
        }
    }

    /**
     * 显示自定义的转圈
     */
    public void showLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    /**
     * 显示自定义的转圈
     *
     * @param type 异步请求类型，可跟dismissLoading配合使用 如果有多个异步请求，都调用了
     * showLoading,只要一个异步请求调用了 dismissLoading就会关闭dialog
     * 所以多一个type标对应请求，只有该type的dismissLoading调用了 dialog才dismiss
     */
    public void showLoading(int type) {
        // The host records the token and starts its 20-second auto-dismiss.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(type);
        }
    }
}
