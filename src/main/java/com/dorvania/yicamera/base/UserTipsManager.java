/*
 * Shows one-time onboarding tip overlays, each gated by its own boolean preference that defaults
 * to true. Each method inflates a layout, adds it to the caller's container, and makes a tap
 * remove it. The preference is then set to false, so later calls skip that tip. The main tip is a
 * two-step sequence driven by the showFirst field: the first tap swaps the image and text, and the
 * second tap removes the overlay and posts a bus event.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.BusConst;
import com.syvolin.base.util.PreferenceHelper;

public class UserTipsManager {
    /**
     * Instance state that is never reset, so a second main tip shown by the same manager after the
     * first tap starts at the second step.
     */
    private boolean showFirst = true;

    /**
     * Returns true only when the overlay was added, and false when the preference had already been
     * cleared.
     */
    public boolean showMainTips(Context context, final ViewGroup container) {
        boolean showTips = PreferenceHelper.getInstance().getBoolean("SHOW_MAIN_TIPS", true);
        if (showTips) {
            final View mainTipView = View.inflate(context, R.layout.main_user_tip, null);
            final ImageView image = (ImageView) mainTipView.findViewById(R.id.image);
            final TextView tipTextView1 = (TextView) mainTipView.findViewById(R.id.tv_user_tips1);
            final TextView tipTextView2 = (TextView) mainTipView.findViewById(R.id.tv_user_tips2);

            // The container is not captured for removal; the click handlers remove the view from
            // whatever parent it has at tap time.
            container.addView(mainTipView);
            mainTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showFirst) {
                        image.setImageResource(R.drawable.tip_album);
                        tipTextView1.setVisibility(View.GONE);
                        tipTextView2.setVisibility(View.VISIBLE);
                        showFirst = false;
                    } else {
                        ((ViewGroup) mainTipView.getParent()).removeView(mainTipView);
                        // Posted only after the overlay has been detached on the second tap, so
                        // listeners see it already gone.
                        AntsApplication.bus.post(BusConst.REMOVE_MAIN_TIP);
                    }
                }
            });
            // The flag is cleared as soon as the overlay is added, so leaving the screen without
            // tapping still stops the tip from showing again.
            PreferenceHelper.getInstance().putBoolean("SHOW_MAIN_TIPS", false);
            return true;
        }
        return false;
    }

    public void showMessageTips(Context context, final ViewGroup container) {
        boolean showTips = PreferenceHelper.getInstance().getBoolean("SHOW_MESSAGE_TIPS", true);
        if (showTips) {
            final View messageTipView = View.inflate(context, R.layout.message_user_tip, null);
            container.addView(messageTipView);
            messageTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) messageTipView.getParent()).removeView(messageTipView);
                }
            });
            PreferenceHelper.getInstance().putBoolean("SHOW_MESSAGE_TIPS", false);
        }
    }

    public void showListTips(Context context, final ViewGroup container) {
        boolean showTips = PreferenceHelper.getInstance().getBoolean("SHOW_LIST_TIPS", true);
        if (showTips) {
            // Reuses the message tip layout and only replaces its text with the list tip string.
            final View listTipView = View.inflate(context, R.layout.message_user_tip, null);
            TextView textView = (TextView) listTipView.findViewById(R.id.text);
            textView.setText(R.string.user_tips_list);
            container.addView(listTipView);
            listTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) listTipView.getParent()).removeView(listTipView);
                }
            });
            PreferenceHelper.getInstance().putBoolean("SHOW_LIST_TIPS", false);
        }
    }
}
