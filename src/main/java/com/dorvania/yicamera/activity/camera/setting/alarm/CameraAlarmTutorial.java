/*
 * Shows a tutorial page whose text embeds a drawable icon inline and whose single button calls
 * CloudManager.openDiscover. The button label, and whether the two free-tip views are shown,
 * depend on whether CloudManager's getActivateReminder returns a value.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DrawableAlignSpan;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;

public class CameraAlarmTutorial extends SimpleBarRootActivity {

    private TextView mTextGoHome;
    private Button mMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_tutorial);
        setTitle(R.string.alert_page_may_headline);

        mTextGoHome = (TextView) findView(R.id.text_go_home);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.alert_page_may_headline_tutorial_1));
        // A one-character placeholder is appended so that the span can cover exactly that
        // character (length - 1 to length), which puts the icon between the two text pieces.
        stringBuilder.append("1");
        int length = stringBuilder.length();
        stringBuilder.setSpan(new DrawableAlignSpan(this, R.drawable.ic_main_tab_camera_checked, 2), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(getString(R.string.alert_page_may_headline_tutorial_1_after_home_icon));
        mTextGoHome.setText(stringBuilder);

        mMoreButton = (Button) findView(R.id.btn_more);
        mMoreButton.setOnClickListener(this);
        // Non-null keeps both tip views and uses the free-trial label; null hides them and uses
        // the other label.
        if (CloudManager.getInstance().getActivateReminder() != null) {
            mMoreButton.setText(R.string.alert_page_may_headline_tutorial_more_button_free_trial);
        } else {
            findView(R.id.tvFreeTip1).setVisibility(View.GONE);
            findView(R.id.tvFreeTip2).setVisibility(View.GONE);
            mMoreButton.setText(R.string.alert_page_may_headline_tutorial_more_button_no_free_trial);
        }
    }

    @Override
    public void onClick(View v) {
        CloudManager.getInstance().openDiscover();
    }
}
