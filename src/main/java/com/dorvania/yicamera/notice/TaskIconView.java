/*
 * Shows a task-entry icon, with a label that switches between a sign-in and a task reward state.
 * The icon is built only when RegionConfig reports the China country; otherwise the view is hidden
 * and left without its click handling. A Glide-loaded sign-in GIF is limited to a single play. The
 * label and the signed flag only get values once subscribeTaskState receives a result, so signed
 * is false until the first result arrives. Tapping reports an event chosen by signed, then opens
 * the task page.
 */
package com.dorvania.yicamera.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.region.RegionConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.cloud.injection.TaskManager;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TaskIconView extends LinearLayout implements View.OnClickListener{

    private LinearLayout rootLayout;
    private TextView contentView;
    private Activity activity;
    private boolean signed;

    public TaskIconView(Context context) {
        this(context,null);
    }

    public TaskIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The context must be an Activity, since the task page is opened with it.
        activity = (Activity)context;
        View view = LayoutInflater.from(context).inflate(R.layout.task_icon_view, this, true);
        rootLayout = view.findViewById(R.id.ll_root);
        // Outside that region, setup stops here, so the label lookup, click listener and GIF load
        // all stay undone.
        if(!RegionConfig.isChinaCountry()){
            rootLayout.setVisibility(GONE);
            return;
        }
        contentView = view.findViewById(R.id.tv_content);
        rootLayout.setOnClickListener(this::onClick);
        final ImageView signView = view.findViewById(R.id.ivSign);
        // Both callbacks return false, so Glide still puts the loaded drawable into signView
        // itself.
        Glide.with(getContext()).load(R.drawable.icon_qiandao_gif).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Play the sign-in animation only once
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resource != null && resource instanceof GifDrawable) {
                            ((GifDrawable) resource).setLoopCount(1);
                        }
                    }
                });
                return false;
            }
        }).into(signView);
    }

    public void subscribeTaskState(AndroidLifecycleScopeProvider provider){
        // Results are moved to the main thread because onNext writes to the label. The AutoDispose
        // provider ends the subscription with its lifecycle, and each emitted map refreshes the
        // state.
        TaskManager.getInstance().queryTaskList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(provider))
                .subscribe(new BaseObserver<HashMap<String, Object>>() {
                    @Override
                    public void onNext(HashMap<String, Object> map) {
                        // The map must hold "state" as an Integer; 1 means signed, and any other
                        // number means not signed.
                        signed = (int) map.get("state") == 1;
                        contentView.setText((signed ? "签到奖励":"任务奖励"));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case R.id.ll_root:
                // signed selects profile_sign_click or profile_task_click, so the event follows
                // the state last received.
                StatisticHelper.reportEvent(getContext(),signed ? "profile_sign_click" : "profile_task_click", new HashMap<String,String>());
                TaskManager.getInstance().goToAttend(activity, 10);
                break;
        }
    }
}
