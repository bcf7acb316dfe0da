/*
 * Shows one of three panels (a sign-in panel, a task panel or a task-description panel) depending
 * on the result of a task-list query, and sends taps on the sign-in and task areas to the attend
 * screen. loadAttendInfo subscribes to TaskManager's query on the main thread, hides every panel,
 * then picks one by the integer "state" in the result map. The taskMode flag set during that pick
 * decides which statistics event a later tap reports.
 */
package com.dorvania.yicamera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.cloud.injection.TaskManager;
import com.syvolin.cloud.newCloud.bean.AttendTaskInfo;
import com.syvolin.cloud.newCloud.bean.TaskDescInfo;
import com.syvolin.cloud.newCloud.bean.TaskInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout layoutAttend;
    private FrameLayout flAttend;
    private RelativeLayout rlTask;
    private RelativeLayout rlTaskDesc;
    private TextView tvAttendTip;
    /**
     * Stays false only after a result with state 1; any other state, including one not handled
     * below, leaves it true.
     */
    private boolean taskMode = false;
    private List<AttendTaskInfo> attendTasks = new ArrayList<>();

    public AttendView(Context context) {
        this(context, null);
    }

    public AttendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    /**
     * Reports the click event before handing off to TaskManager, so the event is logged even if
     * navigation fails.
     */
    private void startAttend() {
        StatisticHelper.reportEvent(getContext(), taskMode ? "profile_task_click" : "profile_sign_click", new HashMap<String, String>());
        TaskManager.getInstance().goToAttend(activity, 10);
    }

    private void initViews(Context context) {
        // The cast throws ClassCastException unless the view is inflated with an Activity context.
        activity = (Activity) context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.attend_view, this, true);
        layoutAttend = rootView.findViewById(R.id.layoutAttend);
        flAttend = rootView.findViewById(R.id.flAttend);
        flAttend.setOnClickListener(this);
        rlTask = rootView.findViewById(R.id.rlTask);
        rlTask.setOnClickListener(this);
        rlTaskDesc = rootView.findViewById(R.id.rlTaskDesc);
        tvAttendTip = rootView.findViewById(R.id.tvAttendTip);
    }

    private void showTaskDesc(TaskDescInfo taskDescInfo) {
        rlTaskDesc.setVisibility(View.VISIBLE);

    }

    private void showTask(TaskInfo taskInfo) {
        rlTask.setVisibility(View.VISIBLE);
    }

    /**
     * Shows at most one tip, for the first entry whose index i is at or past its own count, has
     * reward type 1 and a multiplier above 1. Example: count 3, i 4, base "10", extra "20" gives
     * rate (10+20)/10 = 3 and day 4-3+1 = 2, so "再签2天3倍送云钻" is shown and the loop stops. The list
     * must not be null.
     */
    private void showAttendList(List<AttendTaskInfo> attendTasks) {
        layoutAttend.setVisibility(View.VISIBLE);
        // Hidden first so a tip from an earlier load does not linger when no entry qualifies.
        tvAttendTip.setVisibility(GONE);
        for (int i = 0; i < attendTasks.size(); i++) {
            AttendTaskInfo attendTaskInfo = attendTasks.get(i);
            if (i >= attendTaskInfo.getCount()) {
                if (attendTaskInfo.getRewardType() == 1) {
                    try {
                        int start = Integer.parseInt(attendTaskInfo.getBaseReward());
                        int end = Integer.parseInt(attendTaskInfo.getExtraReward());
                        // Integer division: base 10 and extra 5 give 15/10 = 1, so no tip; a base
                        // of 0 throws and is caught below, and the loop moves to the next entry.
                        int rate = (start + end) / start;
                        if (rate > 1) {
                            int day = i - attendTaskInfo.getCount() + 1;
                            tvAttendTip.setText("再签" + day + "天" + rate + "倍送云钻");
                            tvAttendTip.setVisibility(VISIBLE);
                            return;
                        }
                    } catch (Exception e) {
                        // malformed or zero reward values are skipped
                    }
                }
            }
        }
    }

    /**
     * Results are observed on the main thread because onNext changes views, and AutoDispose ends
     * the subscription according to the given lifecycle scope.
     */
    public void loadAttendInfo(AndroidLifecycleScopeProvider androidLifecycleScopeProvider) {
        TaskManager.getInstance().queryTaskList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(androidLifecycleScopeProvider))
                .subscribe(new BaseObserver<HashMap<String, Object>>() {
                    @Override
                    public void onNext(HashMap<String, Object> stringObjectHashMap) {
                        // All panels are reset first, so each result leaves at most one of them
                        // visible.
                        layoutAttend.setVisibility(GONE);
                        rlTask.setVisibility(GONE);
                        rlTaskDesc.setVisibility(GONE);
                        taskMode = true;
                        // The (int) cast unboxes an Integer, so the map must hold an Integer under
                        // "state"; a missing key throws NullPointerException.
                        if ((int) stringObjectHashMap.get("state") == 1) {
                            taskMode = false;
                            showAttendList((List<AttendTaskInfo>) stringObjectHashMap.get("list"));
                        } else if ((int) stringObjectHashMap.get("state") == 2) {
                            showTask((TaskInfo) stringObjectHashMap.get("data"));
                        } else if ((int) stringObjectHashMap.get("state") == 3) {
                            showTaskDesc((TaskDescInfo) stringObjectHashMap.get("data"));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flAttend) {
            startAttend();
        } else if (id == R.id.rlTask) {
            startAttend();
        }
    }
}
