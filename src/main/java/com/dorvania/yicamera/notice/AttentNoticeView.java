/*
 * Shows a closable horizontal strip of daily check-in tasks fetched from CloudManager, with one
 * RecyclerView item per task. loadAttendTasks first checks a per-user, per-day preference flag and
 * closes at once if it is set. Otherwise it fetches the tasks, refills taskList, refreshes the
 * adapter and schedules an automatic close after ten seconds. Every close goes through the
 * OnCloseListener, so without a listener the view never closes itself and the writes that mark the
 * day as done are skipped.
 */
package com.dorvania.yicamera.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.view.ListDividerDecoration;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.SimpleObserver;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.cloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.bean.AttendTaskInfo;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttentNoticeView extends LinearLayout implements View.OnClickListener {

    private final String logTag = "AttentNotice";
    private int contentWidth;
    private RecyclerView recyclerView;
    private ImageView closeIcon;
    private OnCloseListener closeListener;
    private Activity activity;
    private List<AttendTaskInfo> taskList = new ArrayList<>();

    private int itemWidth;

    public AttentNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This cast means the view must be inflated with an Activity context; the activity is kept
        // for CloudManager.open on item taps.
        activity = (Activity) context;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.attend_notice_view, this, true);
        // Seven slots across the screen minus 88dp, using integer division: a 1080px screen at
        // density 3 gives (1080 - 264) / 7 = 116px.
        itemWidth= (ScreenUtil2.getScreenWidth(getContext())-ScreenUtil2.dip2px(88,getContext()))/7;
        recyclerView = view.findViewById(com.syvolin.alertui.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        ListDividerDecoration listDividerDecoration = new ListDividerDecoration(getContext());
        // The divider is transparent, so the decoration only adds 8dp of spacing between items.
        listDividerDecoration.setDividerColor(getResources().getColor(R.color.transparent));
        listDividerDecoration.setDividerSize( ScreenUtil2.dip2px(8, getContext()));
        recyclerView.addItemDecoration(listDividerDecoration);
        recyclerView.setHasFixedSize(true);

        closeIcon = view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        // Screen width minus 23dp; the adapter divides it by seven to size both status labels.
        contentWidth=ScreenUtil2.getScreenWidth(context)-ScreenUtil2.dip2px(23, getContext());
    }

    /**
     * Initialized at declaration, so it already exists when the constructor's initView attaches
     * it; its count and data come directly from taskList.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(R.layout.item_attend_new) {

        @Override
        public int getItemCount() {
            return taskList.size();
        }

        @Override
        public void onBindViewData(BaseRecyclerAdapter.ViewHolder holder, int i) {
            AttendTaskInfo info = taskList.get(i);
            TextView tvStatusBg = (TextView) holder.getView(R.id.tvStatusBg);
            LinearLayout llStatus = (LinearLayout) holder.getView(R.id.llStatus);
            // A tap anywhere on an item calls CloudManager.open with the activity and 10, then
            // closes the view.
            holder.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudManager.getInstance().open(activity, 10);
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
            ViewGroup.LayoutParams itemParams = llStatus.getLayoutParams();
            itemParams.width = itemWidth;
            itemParams.height = ScreenUtil2.dip2px(43, getContext());

            TextView tvStatus = holder.getTextView(com.syvolin.alertui.R.id.tvStatus);

            holder.getTextView(R.id.tvAttendTitle).setText(info.getTitle());
            ImageLoader2.load(getContext(), info.getImg(), holder.getImageView(R.id.ivAttendIcon));
            TextView tvTimes = holder.getTextView(R.id.tvTimes);
            try {
                if (info.getRewardType() == 1) {
                    int base = Integer.parseInt(info.getBaseReward());
                    int extra = Integer.parseInt(info.getExtraReward());
                    // Integer ratio of total reward to base reward. With base 10 and extra 10 it
                    // is 2, labelled 翻倍; with extra 20 it is 3, labelled 3倍; with extra 0 it is 1
                    // and the label is hidden. A non-numeric value or a zero base throws, and the
                    // catch hides the label too.
                    int times = (base + extra) / base;
                    if (times > 1) {
                        tvTimes.setText(times == 2 ? "翻倍" : (times + "倍"));
                        tvTimes.setVisibility(VISIBLE);
                    } else {
                        tvTimes.setVisibility(GONE);
                    }
                } else {
                    tvTimes.setVisibility(GONE);
                }
            } catch (Exception e) {
                tvTimes.setVisibility(GONE);
            }
            // Each item compares its own position with its task's count. With count 3, positions
            // 0-2 are dimmed as claimed, position 3 is the claimable one at full opacity showing
            // tvStatusBg, and later positions show their day, so position 4 shows 5天.
            if (i < info.getCount()) {
                llStatus.setBackgroundResource(R.drawable.ic_task_attend);
                tvStatus.setVisibility(VISIBLE);
                tvStatusBg.setVisibility(GONE);
                tvStatus.setText("已领");
                holder.getView(R.id.rl_root).setAlpha(0.5f);
            } else if (i == info.getCount()) {
                llStatus.setBackgroundResource(R.drawable.ic_task_attend);
                tvStatus.setText("领取");
                tvStatusBg.setVisibility(VISIBLE);
                tvStatus.setVisibility(GONE);
                holder.getView(R.id.rl_root).setAlpha(1.0f);
            } else {
                tvStatusBg.setVisibility(GONE);
                tvStatus.setVisibility(VISIBLE);
                holder.getView(R.id.rl_root).setAlpha(0.5f);
                llStatus.setBackgroundResource(R.drawable.ic_task_attend_no);
                tvStatus.setText((i+1)+ "天");
            }
            tvStatus.setTextColor(getResources().getColor(R.color.color_5D5D5D));
            LinearLayout.LayoutParams tvStatusBgParams = (LinearLayout.LayoutParams) tvStatusBg.getLayoutParams();
            // For example, contentWidth 1011px at density 3 gives 1011 / 7 - 24 = 120px.
            tvStatusBgParams.width = (contentWidth / 7)-ScreenUtil2.dip2px(8, getContext());
            tvStatusBg.setLayoutParams(tvStatusBgParams);
            LinearLayout.LayoutParams tvStatusParams = (LinearLayout.LayoutParams) tvStatus.getLayoutParams();
            tvStatusParams.width = (contentWidth / 7)-ScreenUtil2.dip2px(8, getContext());
            tvStatus.setLayoutParams(tvStatusParams);
        }
    };

    /**
     * 加载签到任务
     * @param lifecycle
     */
    public void loadAttendTasks(AndroidLifecycleScopeProvider lifecycle) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        // The flag key is the user's account followed by today's date as yyyy-MM-dd, so a set flag
        // hides the strip only for that user on that day.
        if (PreferenceHelper.getInstance().getBoolean(UserManager.getInstance().getUser().getUserAccount() + simpleDateFormat.format(curDate), false)) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            return;
        }
        // Results are delivered on the main thread, and AutoDispose disposes the subscription when
        // the given lifecycle scope ends.
        CloudManager.getInstance().getAttendTasks().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(lifecycle)).subscribe(new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((HashMap<String, Object>) o);
            }

            public void handleResult(HashMap<String, Object> result) {
                // A null result or a state other than 1 marks today as done and closes, but the
                // flag is written only when a listener exists.
                if (result == null || ((Integer) result.get("state")) != 1) {
                    if (closeListener != null) {
                        PreferenceHelper.getInstance().putBoolean(UserManager.getInstance().getUser().getUserAccount() + simpleDateFormat.format(curDate), true);
                        closeListener.onClose();
                    }
                    return;
                }
                // A successful load clears today's flag before showing, so a later load on the
                // same day shows the strip again unless a close has already set it.
                PreferenceHelper.getInstance().putBoolean(UserManager.getInstance().getUser().getUserAccount() + simpleDateFormat.format(curDate), false);
                taskList.clear();
                // Replaces the list instead of appending, so repeated loads don't duplicate items.
                taskList.addAll((List<AttendTaskInfo>) result.get("list"));
                adapter.notifyDataSetChanged();
                // The Handler uses the current thread's looper, which is the main one here because
                // of observeOn. After 10,000 ms it marks the day as done and closes the strip.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (closeListener != null) {
                            AntsLog.e(logTag,"=isShow=333=");
                            PreferenceHelper.getInstance().putBoolean(UserManager.getInstance().getUser().getUserAccount() + simpleDateFormat.format(curDate), true);
                            closeListener.onClose();
                        }
                    }
                }, 1000 * 10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            if (closeListener != null) {
                closeListener.onClose();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());
                // Written only when a listener exists, after the close callback has run.
                PreferenceHelper.getInstance().putBoolean("sign" + simpleDateFormat.format(curDate), true);
            }
        }
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }

}
