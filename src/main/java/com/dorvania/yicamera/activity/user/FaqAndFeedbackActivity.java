/*
 * Menu screen with three entries: an FAQ page chosen by region and opened in WebViewActivity, a
 * feedback screen, and a switch that stores whether device logs may be uploaded. The switch state
 * lives in preferences under isUploadDeviceLog, which defaults to true. It is written through
 * onSwitchChanged both when the switch itself changes and when its row is tapped.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.base.util.PreferenceHelper;

public class FaqAndFeedbackActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private zjSwitch swUploadLog;
    private boolean isUploadLog = false;
    private LabelLayout llUploadLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_and_feedback);
        setTitle(R.string.feebback_title);
        findView(R.id.llFAQ).setOnClickListener(this);
        findView(R.id.llFeedback).setOnClickListener(this);

        llUploadLog = findViewById(R.id.llUploadLog);
        llUploadLog.setOnClickListener(this);
        // A missing preference reads as true, so log upload starts enabled.
        isUploadLog = PreferenceHelper.getInstance().getBoolean("isUploadDeviceLog", true);
        swUploadLog = (zjSwitch) llUploadLog.getIndicatorView();
        swUploadLog.setOnSwitchChangedListener(this);
        swUploadLog.setChecked(isUploadLog);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llFAQ:
                String url = "";
                // China, and any region not in the list below, get the same FAQ address; the
                // listed regions get a second one.
                if (RegionConfig.isChinaCountry()) {
                    url = "https://www.acmecam.example/faq/help/index.html";
                } else {
                    if (RegionConfig.isKoreaCountry() ||
                            RegionConfig.isUsaServer() ||
                            RegionConfig.isJapanCountry() ||
                            RegionConfig.isEuServer() ||
                            RegionConfig.isTaiwanCountry() ||
                            RegionConfig.isSeaServer()) {

                        url = "https://api.camvendor.example/faq";
                    } else {
                        url = "https://www.acmecam.example/faq/help/index.html";
                    }
                }
                WebViewActivity.launch(this, "", url);
                break;
            case R.id.llFeedback:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.llUploadLog:

                // Tapping the row flips the switch. The negated state is saved first and then
                // applied, e.g. a checked switch saves false and becomes unchecked.
                onSwitchChanged(swUploadLog, swUploadLog.isChecked() == false);
                swUploadLog.setChecked(swUploadLog.isChecked() == false);
        }


    }

    @Override
    public void onSwitchChanged(zjSwitch view, boolean isChecked) {
        // Only the upload-log switch is persisted; any other switch reporting to this listener is
        // ignored.
        if (view == swUploadLog) {
            PreferenceHelper.getInstance().putBoolean("isUploadDeviceLog", isChecked);
        }
    }
}
