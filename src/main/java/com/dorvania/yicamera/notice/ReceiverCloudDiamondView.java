/*
 * Shows a short reward prompt that slides up, stays for a while, then fades out, and opens the
 * task page when tapped. showWithType picks the text and display time from a type of 1 to 4, and
 * animates the bottom margin. When that animation ends it posts message 1 to a handler, and the
 * handler starts the fade. show and hide clear pending handler messages, so a delayed fade from an
 * earlier call cannot hide a view shown later. The stored type also picks the statistics event
 * sent on a tap, until hide resets it.
 */
package com.dorvania.yicamera.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.cloud.injection.TaskManager;

import java.util.HashMap;

public class ReceiverCloudDiamondView extends LinearLayout{

    private LinearLayout rootLayout;
    private TextView contentView;
    private Activity activity;
    private int type = -1;
    private DiamondMessageHandler handler;
    /**
     * Indexed by type minus one, so type 1 maps to the first name and type 4 to the last.
     */
    private final String[] eventNames = {"Alert_MissionAccomplished_click"," Alert_ReceiveReward_click",
            "YiPage_Device_MissionAccomplished_click","YiPage_Device_ReceiveReward_click"};

    public ReceiverCloudDiamondView(Context context) {
        super(context);
    }

    public ReceiverCloudDiamondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views are set up only by this constructor; the context must be an Activity or the
        // cast throws.
        activity = (Activity)context;
        initViews(context);
    }

    /**
     * Converts using the display density, truncating toward zero; for example, 60 dp at density
     * 2.0 gives 120 px.
     */
    private int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private void initViews(Context context) {
        // The handler is built without an explicit Looper, so it posts to the looper of the thread
        // constructing the view.
        handler = new DiamondMessageHandler();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_receive_cloud_diamond, this, true);
        contentView = view.findViewById(R.id.tv_content);
        rootLayout = view.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener((v)->{
            // Types outside 1..4, including the -1 left by hide, report no event; the prompt still
            // hides and the task page still opens.
            if(type >= 1 && type <= 4)
                StatisticHelper.reportEvent(activity,eventNames[type-1], new HashMap<String,String>());
            hide();
            // 10 is passed unchanged to TaskManager, exactly as TaskIconView passes it.
            TaskManager.getInstance().goToAttend(activity, 10);
        });
    }

    private void fadeOut(){
        // Both views fade to alpha 0 over 2500 ms. Each end callback sets its own view to GONE, so
        // the prompt disappears fully only after its fade finishes.
        rootLayout.animate().alpha(0.0f).setDuration(2500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootLayout.setVisibility(GONE);
                rootLayout.clearAnimation();
                contentView.clearAnimation();
            }
        });

        contentView.animate().alpha(0.0f).setDuration(2500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentView.setVisibility(GONE);
                rootLayout.clearAnimation();
                contentView.clearAnimation();
            }
        });
    }

    /**
     * Unlike showWithType, this reveals the prompt at full opacity with no slide and no scheduled
     * fade.
     */
    public void show(){
        if(handler != null) handler.removeCallbacksAndMessages(null);
        if(rootLayout != null){
            // Cancelling the running fades first, and only then setting visibility and alpha,
            // keeps a fade already in progress from leaving the views hidden or half transparent.
            rootLayout.animate().cancel();
            contentView.animate().cancel();
            rootLayout.clearAnimation();
            contentView.clearAnimation();
            rootLayout.setVisibility(VISIBLE);
            rootLayout.setAlpha(1f);
            contentView.setVisibility(VISIBLE);
            contentView.setAlpha(1f);
        }
    }

    public void showWithType(int type){
        this.type = type;
        // Types 1 and 3 share the first text; types 2 and 4, and any other value, get the second.
        switch (type){
            case 1:
            case 3:
                contentView.setText(R.string.receiver_cloud_diamon_type_one);
                break;
            case 2:
            case 4:
            default:
                contentView.setText(R.string.receiver_cloud_diamon_type_two);
                break;
        }
        rootLayout.setVisibility(VISIBLE);
        rootLayout.setAlpha(1f);
        contentView.setVisibility(VISIBLE);
        contentView.setAlpha(1f);
        // The cast assumes ll_root's parent lays it out as a LinearLayout; the animator writes
        // straight into these params.
        LayoutParams layoutParams = (LayoutParams)rootLayout.getLayoutParams();
        // Slide the view up by animating its bottom margin
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,dpToPx(60));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                layoutParams.bottomMargin = value;
                rootLayout.requestLayout();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Schedule the fade out after the view has stayed visible for a while
                handler.sendEmptyMessageDelayed(1,type == 1 || type == 3 ? 2500 : 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Hides at once without fading, and drops any fade still waiting in the handler.
     */
    public void hide(){
        rootLayout.setVisibility(GONE);
        contentView.setVisibility(GONE);
        rootLayout.clearAnimation();
        contentView.clearAnimation();
        if(handler != null) handler.removeCallbacksAndMessages(null);
        type = -1;
    }

    public void setText(String text){
        if(contentView != null)
            contentView.setText(text);
    }

    private class DiamondMessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1, the one showWithType posts, triggers the fade; other messages are
            // ignored.
            if(msg.what == 1) fadeOut();
        }
    }
}
