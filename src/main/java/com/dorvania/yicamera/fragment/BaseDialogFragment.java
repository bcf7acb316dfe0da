/*
 * The loading overlay is attached to the dialog window's decor view. Its view tag holds the list
 * of task ids still waiting, and the overlay is removed only when that list empties or
 * dismissAllLoading clears it.
 */
package com.dorvania.yicamera.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.ActivityHelper;

import java.util.ArrayList;

/**
 * Dialog base providing a main-thread handler, a lazy ActivityHelper and a loading overlay counted
 * per task id.
 */
public class BaseDialogFragment extends DialogFragment {
    protected Handler mHandler;
    private View loadingView;
    private ActivityHelper mIotHelper;

    /**
     * The handler is created lazily on the main looper.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Clears every pending task id and removes the overlay whatever the count; it does nothing
     * when the overlay is not attached.
     */
    public void dismissAllLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            ArrayList<Integer> taskList= (ArrayList<Integer>) loadingView.getTag();
            taskList.clear();
            ViewGroup vg = (ViewGroup) loadingView.getParent();
            vg.removeView(loadingView);
        }
    }

    /**
     * showLoading(int) posts this as a 20-second timeout.
     */
    private Runnable mDismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllLoading();
        }
    };

    public void dismissLoading() {
        dismissLoading(0);
    }

    /**
     * Removes one occurrence of the id, and the overlay stays while other ids remain. Example:
     * showLoading(1), showLoading(2), then dismissLoading(1) keeps it shown, and dismissLoading(2)
     * removes it.
     */
    public void dismissLoading(int taskId) {
        if (loadingView != null && loadingView.getParent() != null) {
            ArrayList<Integer> taskList= (ArrayList<Integer>) loadingView.getTag();
            // Integer.valueOf makes remove match by value rather than treat taskId as a list
            // index.
            taskList.remove(Integer.valueOf(taskId));
            if (!taskList.isEmpty()) {
                return;
            }
            ViewGroup vg = (ViewGroup) loadingView.getParent();
            vg.removeView(loadingView);
        }
    }

    public Handler getHandler() {
        initHandler();
        return mHandler;
    }

    public ActivityHelper getIotHelper() {
        if (mIotHelper == null) {
            mIotHelper = new ActivityHelper((BaseActivity) getActivity());
        }
        return mIotHelper;
    }

    /**
     * The overlay consumes every touch so the dialog beneath it cannot be used, and its tag starts
     * as an empty task list.
     */
    protected View initLoadingView() {
        View loadingView = getLayoutInflater().inflate(R.layout.progress_loading, null);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingView.setTag(new ArrayList<Integer>());
        return loadingView;
    }

    public void showLoading() {
        showLoading(0);
    }

    /**
     * Each call restarts the 20-second timer, after which all tasks are cleared. The overload that
     * takes a message posts no timeout.
     */
    public void showLoading(int taskId) {
        showLoading(taskId, null);
        initHandler();
        mHandler.removeCallbacks(mDismissLoadingRunnable);
        mHandler.postDelayed(mDismissLoadingRunnable, 20000);
    }

    public void showLoading(int taskId, String message) {
        if (loadingView == null) {
            loadingView = initLoadingView();
        }
        if (message != null) {
            TextView loadingMessage = (TextView) (loadingView.findViewById(R.id.loadingMessage));
            if (loadingMessage != null) {
                loadingMessage.setText(message);
                loadingMessage.setVisibility(View.VISIBLE);
            }
        }
        ArrayList<Integer> taskList= (ArrayList<Integer>) loadingView.getTag();
        // The id is added even when the overlay is already shown, so a repeated id needs one
        // dismissal per show.
        taskList.add(taskId);
        if (loadingView.getParent() != null) {
            return;
        }
        ViewGroup vg = (ViewGroup) getDialog().getWindow().getDecorView();
        vg.addView(loadingView);
    }
}
