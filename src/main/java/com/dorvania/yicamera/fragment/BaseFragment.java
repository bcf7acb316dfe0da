/*
 * Base fragment that logs each lifecycle callback under the runtime subclass's simple name,
 * reports page resume and pause to StatisticHelper, and forwards permission results to a shared
 * registry. onAttach caches the host in mActivity only when it is a BaseActivity. getHelper and
 * the status-bar setup in onViewCreated rely on that cached reference, while the loading calls and
 * toLive look up getActivity() on every call. The Handler and the ActivityHelper are created
 * lazily on first use. Each toLive overload fills its missing flags with false and ends in the
 * six-argument version.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.permission.PermissionCallbackRegistry;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.base.ui.AutoDisposeFragment;
import com.syvolin.log.AntsLog;

public class BaseFragment extends AutoDisposeFragment {


    /**
     * Assigned only in onAttach and only for a BaseActivity host; in any other case it stays null,
     * and getHelper and onViewCreated then pass null on.
     */
    protected BaseActivity mActivity;

    private Handler mHandler;
    protected boolean needTransparent = true;
    private ActivityHelper mHelper;

    /**
     * Uses the runtime class, so a subclass logs under its own name, e.g.
     * "CameraPlayerBottomFragment:onResume".
     */
    private String getClassName() {
        return getClass().getSimpleName();
    }

    protected void dismissLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    /**
     * The cast is unchecked, so a wrong V fails at the caller's assignment. Returns null whenever
     * getView() is null, that is before onCreateView has produced a view.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return getView() != null ? (V) getView().findViewById(id) : null;
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     * The one cached instance lets subclasses cancel everything they posted with
     * removeCallbacksAndMessages(null).
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Built on the first call with whatever mActivity holds at that moment. The result is cached,
     * so a later change of mActivity does not reach it.
     */
    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(mActivity);
        }
        return mHelper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AntsLog.D(getClassName() + ":onAttach");
        if (activity instanceof BaseActivity)
            mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntsLog.D(getClassName() + ":onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AntsLog.D(getClassName() + ":onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AntsLog.D(getClassName() + ":onDestroyView");
    }


    @Override
    public void onPause() {
        super.onPause();
        AntsLog.D(getClassName() + ":onPause");
        StatisticHelper.onPagePause(getClass().getSimpleName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the registry singleton keyed by requestCode, so callbacks registered
        // there receive permission results for requests made from this fragment.
        PermissionCallbackRegistry.getInstance().dispatchResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        AntsLog.D(getClassName() + ":onResume");
        StatisticHelper.onPageResume(getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AntsLog.D(getClassName() + ":onSaveInstanceState");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AntsLog.D(getClassName() + ":onViewCreated");
        // Status-bar setup runs on every view creation; the fragment-level call below is added
        // only when the host reports that it needs transparency.
        DensityUtil.initStatusBar(mActivity);
        if (mActivity != null && mActivity.isNeedTransparent()) {
            DensityUtil.initStatusBar(this, true);
        }
    }

    /**
     * Works on parentsFmt's child fragment manager, not this fragment's own. It does nothing when
     * the parent is null or detached. commitAllowingStateLoss lets it run after state is saved
     * without throwing, but the change may be lost on restore.
     */
    protected void replaceFragment(Fragment parentsFmt, int contaner, Fragment replaceFmt) {
        if (parentsFmt != null && parentsFmt.getActivity() != null)
            parentsFmt.getChildFragmentManager().beginTransaction().replace(contaner, replaceFmt).commitAllowingStateLoss();
    }

    protected void showLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void toLive(String uid, boolean hardDecode, long directMsgId) {
        toLive(uid, hardDecode, directMsgId, false);
    }

    public void toLive(String uid, boolean hardDecode, long directMsgId, boolean directPlayback) {
        toLive(uid, hardDecode, directMsgId, directPlayback, false);
    }

    public void toLive(String uid, boolean hardDecode, long directMsgId, boolean directPlayback, boolean autoMute) {
        toLive(uid, hardDecode, directMsgId, directPlayback, autoMute, false);
    }

    /**
     * Returns early when detached. It resolves uid with getDeviceByDid, shows a toast for an
     * unknown device, and otherwise forwards to the host with the fifth flag fixed to false.
     */
    public void toLive(String uid, boolean hardDecode, long directMsgId, boolean directPlayback, boolean autoMute, boolean isSetPinCode) {
        if (getActivity() == null)
            return;
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByDid(uid);
        if (deviceInfo == null) {
            getHelper().showToast(R.string.device_not_exist);
            return;
        }
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).toLive(deviceInfo, hardDecode, directMsgId, directPlayback, false, autoMute, isSetPinCode);
        }
    }


}
