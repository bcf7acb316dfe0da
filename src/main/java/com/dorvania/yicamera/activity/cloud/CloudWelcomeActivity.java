/*
 * Intro screen for the cloud service with two ways forward: an underlined skip link that opens
 * CloudWelcomePictureActivity, and a next button that reports an analytics event and opens
 * CloudWelcomeVideoActivity in the China region or MainActivity elsewhere. Both paths finish this
 * screen. Back and the navigation icon post CloudWelcomeExitEvent on RxBus, and a
 * ConnectionExitEvent received from RxBus closes the screen.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bus.event.CloudWelcomeExitEvent;
import com.dorvania.yicamera.bus.event.ConnectionExitEvent;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ClickFilter;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CloudWelcomeActivity extends SimpleBarRootActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit event is posted in addition to the normal back handling done by super.
        RxBus.getInstance().post(new CloudWelcomeExitEvent());
    }

    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
        RxBus.getInstance().post(new CloudWelcomeExitEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_welcome);
        ((TextView) findView(R.id.tvSkip)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        findView(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CloudWelcomeActivity.this, CloudWelcomePictureActivity.class));
                finish();
            }
        });
        findView(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored unless ClickFilter.isIntervalElapsed returns true.
                if (ClickFilter.isIntervalElapsed()) {
                    StatisticHelper.reportEvent((Context) CloudWelcomeActivity.this, "cloudChannel_pairing  ", (HashMap) null);
                    startActivity(new Intent(CloudWelcomeActivity.this, RegionConfig.isChinaCountry() ? CloudWelcomeVideoActivity.class : MainActivity.class));
                    finish();
                }
            }
        });
        registerRxBus();
    }

    private void registerRxBus() {
        // Subscribed once in onCreate and bound to the activity scope by AutoDispose; events are
        // observed on the main thread, where finish is called.
        RxBus.getInstance().toObservable(ConnectionExitEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(connectionExitEvent -> {
                    AntsLog.d("===", "rxbus call ConnectionExitEvent");
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
