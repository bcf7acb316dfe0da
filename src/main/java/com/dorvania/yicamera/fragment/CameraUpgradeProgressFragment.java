/*
 * Shows a title-less dialog with a progress bar and an "n/max" text label. createDialog puts the
 * maximum in the argument bundle, and onCreateView reads it back. setProgress then updates both
 * the bar and the label. The touch-outside flag is kept in a field so callers can set it before
 * the dialog exists; onStart applies it.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;

public class CameraUpgradeProgressFragment extends DialogFragment {
    private static final String TAG = CameraUpgradeProgressFragment.class
            .getSimpleName();
    /* 根据统计值设置进度条 */
    protected static final String ARG_MAX = "max";
    private boolean isCanceledOnTouchOutside = true;

    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    /**
     * Copied from the arguments in onCreateView and used as the label's denominator; it stays 0
     * until the view is built.
     */
    private int max;

    /**
     * @param max 进度条最大值
     */
    public static CameraUpgradeProgressFragment createDialog(int max) {
        CameraUpgradeProgressFragment fragment = new CameraUpgradeProgressFragment();
        // Kept in the argument bundle rather than a field, so the framework restores it when it
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MAX, max);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.widget_upgrade_progress, null);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        max = getArguments().getInt(ARG_MAX);
        mProgressBar.setMax(max);
        mTvProgress = (TextView) rootView.findViewById(R.id.tvProgress);
        // The label starts at zero, e.g. max 100 shows "0/100".
        mTvProgress.setText(0 + "/" + max);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the stored flag once the dialog exists; setCanceledOnTouchOutside handles
        // changes made after this point.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        }
    }

    public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        }
    }

    /**
     * 设置进度条当前值
     */
    public void setProgress(int progress) {
        // Calls made before onCreateView find null views and are dropped, not replayed. The bar
        // clamps to its max but the label does not, e.g. 120 with max 100 shows "120/100".
        if (mProgressBar != null)
            mProgressBar.setProgress(progress);
        if (mTvProgress != null)
            mTvProgress.setText(progress + "/" + max);
    }
}
