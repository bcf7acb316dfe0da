/*
 * Provides a skip button: a text view with white text on the drawable named
 * madsdk_background_circle, laid out at the top-right of a FrameLayout with 16dp margins. All
 * three constructors run the same setup. A click is forwarded to the registered OnSkipListener
 * unless it comes within one second of the previously accepted click.
 */
package com.mob.adsdk.msad.splash;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mob.adsdk.utils.ResUtils;
import com.mob.tools.utils.ResHelper;

public class SkipView extends TextView{

    private Context context;

    private OnSkipListener skipListener;
    /**
     * Static, so the one-second click window is shared by every SkipView in the process rather
     * than kept per view.
     */
    private static long lastClickTime;

    public SkipView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SkipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        this.setBackgroundResource(ResUtils.getDrawableId(context, "madsdk_background_circle"));
        this.setTextColor(Color.WHITE);
        // These params take effect when the view is added to a FrameLayout, such as the splash ad
        // container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // 16dp converted for the screen density, for example 48 px at a 3x density.
        int margin16 = ResHelper.dipToPx(context, 16);
        layoutParams.topMargin = layoutParams.rightMargin = margin16;
        this.setLayoutParams(layoutParams);
        // SplashLayout.show later calls setOnClickListener on this view, which replaces this
        // debounced listener. Skip taps then go to SplashLayout.onClick instead.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated clicks within one second
                if (System.currentTimeMillis() - lastClickTime < 1000){
                    return;
                }
                // Only accepted clicks move the timestamp, so rapid tapping cannot keep extending
                // the blocked window.
                lastClickTime=System.currentTimeMillis();
                // With no listener set, an accepted click is consumed and does nothing.
                if (skipListener != null) {
                    skipListener.onSkip();
                }
            }
        });
    }



    public final void setSkipListener(OnSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface OnSkipListener {
        void onSkip();
    }
}
