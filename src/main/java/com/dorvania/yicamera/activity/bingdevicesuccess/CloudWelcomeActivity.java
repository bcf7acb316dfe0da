/*
 * Shows the cloud welcome screen and opens CloudWelcomeVideoActivity when the next button is
 * tapped. It closes itself when a CloudSetupDoneEvent arrives on the shared RxBus. Back and the
 * toolbar navigation icon both post that event after their default handling, so this screen and
 * every other subscriber react together. The subscription taken in onCreate is disposed in
 * onDestroy.
 */
package com.dorvania.yicamera.activity.bingdevicesuccess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.event.model.CloudSetupDoneEvent;
import com.syvolin.base.ui.SimpleBarRootActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class CloudWelcomeActivity extends SimpleBarRootActivity {

    /**
     * Held so onDestroy can cancel the bus subscription; without that the bus would keep
     * delivering events to a destroyed activity.
     */
    Disposable eventSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_welcome);
        findView(R.id.tvNext).setOnClickListener(view -> onNextClicked(view));

        subscribeToFinishEvent();
    }
    // 订阅事件
    private void subscribeToFinishEvent() {
        // Events are moved to the main thread before finish() is called, so finish() runs there
        // whatever thread posted the event.
        eventSubscription = RxBus.getInstance().toObservable(CloudSetupDoneEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CloudSetupDoneEvent>() {
                    @Override
                    public void accept(CloudSetupDoneEvent event) throws Exception {
                        finish();
                    }
                });
    }

    private void onNextClicked(View view) {
        StatisticHelper.onEvent(this, "cloudChannel_pairing  ", new HashMap<String, String>());

        // 点击“下一步”
        startActivity(new Intent(CloudWelcomeActivity.this, CloudWelcomeVideoActivity.class));
    }
    private void disposeSubscription() {
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event also reaches this activity's own subscription and any other screen subscribed
        // to it.
        RxBus.getInstance().post(new CloudSetupDoneEvent());
    }

    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
        RxBus.getInstance().post(new CloudSetupDoneEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeSubscription();      // 订阅取消
    }
}
