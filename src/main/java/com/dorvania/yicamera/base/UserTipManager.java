/*
 * Shows one-time hint overlays on top of a given container. Each tip is inflated, added to the
 * ViewGroup and removed by a tap. Its preference flag is cleared as soon as it is shown, so a tip
 * appears once even if never tapped, unless preferences are reset. The main-screen tip has two
 * steps tracked in a field, so one instance carries that state between taps.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.event.model.MainTipDismissedEvent;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.base.RxBus;
import com.syvolin.base.util.PreferenceHelper;

public class UserTipManager {
    /**
     * Step state for showMainTips: the first tap swaps the first layout for the second, and the
     * next tap removes the overlay.
     */
    private boolean isFirstStep=true;

    /**
     * height becomes top padding on bottom_view; showDefaultListTips passes 0 for no padding.
     */
    public void showListTips(Context context, ViewGroup viewGroup,int height) {
        if (PreferenceHelper.getInstance().getBoolean("SHOW_LIST_TIPS", true)) {
            final View tipView = View.inflate(context, R.layout.message_user_tip, null);
            TextView textView = (TextView) tipView.findViewById(R.id.text);
            textView.setText(R.string.user_tips_list);
            tipView.findViewById(R.id.bottom_view).setPadding(0,height,0,0);
            viewGroup.addView(tipView);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) tipView.getParent()).removeView(tipView);
                }
            });
            // The flag is cleared on show, not on dismissal.
            PreferenceHelper.getInstance().putBoolean("SHOW_LIST_TIPS", false);
        }
    }

    /**
     * Returns true only when the overlay was added on this call. The second tap removes it and
     * posts MainTipDismissedEvent on RxBus.
     */
    public boolean showMainTips(Context context, ViewGroup viewGroup) {
        boolean isShowTip = false;
        // 判断是否需要展示主页用户提示
        if (PreferenceHelper.getInstance().getBoolean("SHOW_MAIN_TIPS", true)) {
            final View tipView = View.inflate(context, R.layout.main_user_tip, null);
            final RelativeLayout userLayout1 = (RelativeLayout) tipView.findViewById(R.id.user_tip_layout1);
            final RelativeLayout userLayout2 = (RelativeLayout) tipView.findViewById(R.id.user_tip_layout2);
            ImageView imageView =  (ImageView) tipView.findViewById(R.id.tip_rect1);
            // The extra highlight rectangle is shown only on large screens.
            if (DensityUtil.isLargeScreen()){
                imageView.setVisibility(View.VISIBLE);
            }else {
                imageView.setVisibility(View.GONE);
            }
            viewGroup.addView(tipView);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFirstStep){
                        userLayout1.setVisibility(View.GONE);
                        userLayout2.setVisibility(View.VISIBLE);
                        isFirstStep=false;
                    }else{
                        ((ViewGroup) tipView.getParent()).removeView(tipView);
                        RxBus.getInstance().post(new MainTipDismissedEvent());
                    }
                }
            });
            PreferenceHelper.getInstance().putBoolean("SHOW_MAIN_TIPS", false);
            isShowTip = true;
        }
        return isShowTip;
    }

    /**
     * Uses the same layout as the list tip but keeps its default text and padding, under a
     * separate flag.
     */
    public void showMessageTips(Context context, ViewGroup viewGroup) {
        if (PreferenceHelper.getInstance().getBoolean("SHOW_MESSAGE_TIPS", true)) {
            final View tipView = View.inflate(context, R.layout.message_user_tip, null);
            viewGroup.addView(tipView);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) tipView.getParent()).removeView(tipView);
                }
            });
            PreferenceHelper.getInstance().putBoolean("SHOW_MESSAGE_TIPS", false);
        }
    }

    /**
     * List tip with no extra top padding.
     */
    public void showDefaultListTips(Context context, ViewGroup viewGroup) {
        showListTips(context, viewGroup,0);
    }
}
