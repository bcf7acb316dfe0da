/*
 * Shows a titled dialog with a progress bar and an "n/max" label, created through createDialog,
 * which stores the title and max in the fragment arguments. build reads those arguments when the
 * dialog is built and creates the views. setProgress calls made before that leave the bar and
 * label untouched. On cancel, the target fragment is notified if one is set, otherwise the host
 * activity, in each case only if it implements the cancel listener interface.
 */
package com.dorvania.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class MyProgressDialogFragment extends SimpleDialogFragment {
    /**
     * The tag under which show adds the dialog to the fragment manager.
     */
    public static String TAG = "UpgradeProgressDialogFragment";
    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private int max;
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MAX = "max";

    /**
     * Title and max go into arguments rather than fields, so they are read back from the arguments
     * bundle when the dialog is built.
     */
    public static MyProgressDialogFragment createDialog(String title, int max) {
        MyProgressDialogFragment dialog = new MyProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_MAX, max);
        dialog.setArguments(args);
        return dialog;
    }

    public void show(FragmentActivity activity) {
        super.show(activity.getSupportFragmentManager(), TAG);

    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        View view = View.inflate(getActivity(), R.layout.widget_upgrade_progress, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // max is cached in a field so setProgress can format the label without reading the
        // arguments again.
        max = getArguments().getInt(ARG_MAX);
        mProgressBar.setMax(max);
        mTvProgress = (TextView) view.findViewById(R.id.tvProgress);
        // The label starts at zero; with max 5 it reads "0/5".
        mTvProgress.setText("0/" + max);
        builder.setView(view);
        builder.setTitle(getArguments().getString(ARG_TITLE));
        return builder;
    }

    /**
     * Each view is updated only if build has created it. Example: progress 3 with max 5 shows
     * "3/5"; the label is not clamped, so 7 would read "7/5" while the bar stops at its max.
     */
    public void setProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
        if (mTvProgress != null) {
            mTvProgress.setText(progress + "/" + max);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        final ISimpleDialogCancelListener listener = getCancelListener();
        if (listener != null) {
            // The dialog's request code is passed back so the receiver can tell which dialog was
            // cancelled.
            listener.onCancelled(mRequestCode);
        }
    }

    @Override
    protected ISimpleDialogCancelListener getCancelListener() {
        // When a target fragment is set, only it is consulted, and a target that does not
        // implement the interface yields null. The activity is checked only when there is no
        // target.
        Fragment fragment = getTargetFragment();

        if (fragment != null) {
            if (fragment instanceof ISimpleDialogCancelListener) {
                return (ISimpleDialogCancelListener) fragment;
            }
        } else {
            if (getActivity() instanceof ISimpleDialogCancelListener) {
                return (ISimpleDialogCancelListener) getActivity();
            }
        }
        return null;
    }

}
