/*
 * Lays out a fixed row of thin vertical bars, each a background bar with a progress bar at the
 * same x, and lets setLevel grow the progress bars to show a sound level. Bar heights follow a
 * fixed pattern of levels 1 to 3. The view measures itself to exactly fit the row, as tall as the
 * tallest bar. Progress bars start at zero height and are found again by index, stored as a string
 * key.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvania.yicamera.R;

import java.util.HashMap;
import java.util.Map;

public class VoiceAnimationView extends RelativeLayout {

    /**
     * Height class per bar: 1 short, 2 medium, any other value tall; the array length sets the bar
     * count, 26.
     */
    private int[] barLevels = {2, 3, 2, 1, 2, 3, 2, 1, 3, 2, 1, 2, 1, 2, 3, 2, 1, 2, 3, 2, 1, 3, 2, 1, 3, 1};
    private Map<String, View> backgroundBars = new HashMap<>();
    private Map<String, View> progressBars = new HashMap<>();

    private int barWidth = getResources().getDimensionPixelSize(R.dimen.width_3dp);
    private int barGap = getResources().getDimensionPixelSize(R.dimen.width_7dp);
    private int shortBarHeight = getResources().getDimensionPixelSize(R.dimen.height_20dp);
    private int mediumBarHeight = getResources().getDimensionPixelSize(R.dimen.height_30dp);
    private int tallBarHeight = getResources().getDimensionPixelSize(R.dimen.height_40dp);
    private int levelMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_5dp);


    public VoiceAnimationView(Context context) {
        this(context, null);
    }


    public VoiceAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int i = 0; i < barLevels.length; i++) {
            int barLevel = barLevels[i];
            // Bar i starts i times the width plus the gap from the left, so the bars sit at a
            // fixed pitch.
            int leftMargin = barWidth * i + barGap * i;
            int barHeight;
            if (barLevel == 1) {
                barHeight = shortBarHeight;
            } else if (barLevel == 2) {
                barHeight = mediumBarHeight;
            } else {
                barHeight = tallBarHeight;
            }
            View barView = new View(context);
            barView.setBackgroundResource(R.drawable.bg_alarm_voice_custom_default);
            LayoutParams layoutParams = new LayoutParams(barWidth, barHeight);
            // Background bars are centered vertically; progress bars get no rule and are placed by
            // topMargin from the top.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = leftMargin;
            addView(barView, layoutParams);
            backgroundBars.put(String.valueOf(i), barView);

            View progressBarView = new View(context);
            progressBarView.setBackgroundResource(R.drawable.bg_alarm_voice_custom_progress);
            LayoutParams progressBarLayoutParams = new LayoutParams(barWidth, 0);
            progressBarLayoutParams.leftMargin = leftMargin;
            progressBarLayoutParams.topMargin = 0;
            addView(progressBarView, progressBarLayoutParams);
            progressBars.put(String.valueOf(i), progressBarView);
        }
    }

    /**
     * Maps a level of 0..100 to a fraction capped at 1, then varies it by index: even indices use
     * 1.2 times it, other multiples of 3 use 0.8 times, and the rest use it as is. Each progress
     * bar gets that fraction of its height, and its top margin grows by the remainder, so the bar
     * fills upward from a fixed bottom. Example: level 50 on index 0, a level-2 bar, gives 0.6, a
     * height of 0.6 medium and a top margin of one levelMargin plus 0.4 medium.
     */
    public void setLevel(int level) {
        float percent = (float) level / 100.0f;
        if (percent > 1.0f) {
            percent = 1.0f;
        }
        for (Map.Entry<String, View> entry : progressBars.entrySet()) {
            // HashMap order is not index order, so the index is parsed back from the key.
            int index = Integer.valueOf(entry.getKey());
            int barLevel = barLevels[index];
            int leftMargin = barGap * index + barWidth * index;
            // The base offset shrinks for taller classes: two levelMargins for level 1, one for
            // level 2, none for level 3.
            int topMarginBase = levelMargin * (3 - barLevel);
            int barHeight;
            if (barLevel == 1) {
                barHeight = shortBarHeight;
            } else if (barLevel == 2) {
                barHeight = mediumBarHeight;
            } else {
                barHeight = tallBarHeight;
            }
            float animationPercent;
            if (index % 2 == 0) {
                // At level 100 an even-index bar reaches 1.2 times its full height, and the second
                // term of its top margin turns negative.
                animationPercent = percent * 1.2f;
            } else if(index%3 ==0){
                animationPercent = percent * 0.8f;
            }else{
                animationPercent = percent;
            }
            if(percent > 1.0f) {
                percent = 1.0f;
            }
            View view = entry.getValue();
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.width = barWidth;
            layoutParams.height = (int) (barHeight * animationPercent);
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMarginBase + (int) (barHeight * (1.0f - animationPercent));
            view.setLayoutParams(layoutParams);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 26 bars and 25 gaps, ending exactly at the last bar's right edge; the parent's specs are
        // ignored.
        int wrapContentWidth = barWidth * barLevels.length + barGap * (barLevels.length - 1);
        Log.d("setMeasuredDimension", "-------------------- width = " + wrapContentWidth);
        setMeasuredDimension(wrapContentWidth, tallBarHeight);
    }
}
