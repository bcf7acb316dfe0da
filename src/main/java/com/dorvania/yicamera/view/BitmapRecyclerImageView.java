/*
 * Image view that catches any exception thrown while drawing, so a bad bitmap leaves the view
 * undrawn instead of crashing, and reports the first such failure through Bugly's CrashReport.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.bugly.crashreport.CrashReport;
import com.syvolin.base.util.PreferenceHelper;

public class BitmapRecyclerImageView extends AppCompatImageView {

    public BitmapRecyclerImageView(Context context) {
        super(context);
    }

    public BitmapRecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BitmapRecyclerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            // The flag defaults to true and is cleared before reporting, so a report is sent only
            // while the stored flag has not yet been set to false.
            if (PreferenceHelper.getInstance().getBoolean("UPLOAD_BITMAP_CRASH", true)) {
                PreferenceHelper.getInstance().putBoolean("UPLOAD_BITMAP_CRASH", false);
                CrashReport.postCatchedException(new RuntimeException("MyCustomerServiceActivity RecyclerView ImageView Bitmap Crash"));
            }
        }
    }
}
