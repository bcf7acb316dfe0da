package com.syvolin.babycam;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.mybaby.BabyDetailFragment;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.ui.BaseActivity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The baby service page (route "/baby/service", which the web pages' bridge opens): the page of
 * the account's baby (BabyDetailFragment), from which the baby's profile, diary, report and
 * voices open. With no baby yet, it first opens the form that adds one, and closes if none was
 * added. Its managers are set by BabyComponent.injectBabyServiceActivity.
 */
public class BabyServiceActivity extends BaseActivity {
    BabyInfoManager babyInfoManager;
    IDeviceDataSource deviceManager;

    private FrameLayout container;
    private long shownBabyId = BabyInfo.getBABYID_NOTSET();
    private boolean askedForBaby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.component.injectBabyServiceActivity(this);
        container = new FrameLayout(this);
        container.setId(android.R.id.widget_frame);
        setContentView(container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        babyInfoManager.getBabyList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(babies -> {
                    if (babies.isEmpty()) {
                        if (askedForBaby) {
                            finish();
                        } else {
                            askedForBaby = true;
                            startActivity(new Intent(this, BabyInfoEditActivity.class));
                        }
                        return;
                    }
                    long babyId = babies.get(0).getBabyId();
                    if (babyId != shownBabyId) {
                        shownBabyId = babyId;
                        getSupportFragmentManager().beginTransaction()
                                .replace(container.getId(), BabyDetailFragment.Companion.getInstance(babyId)).commit();
                    }
                }, Throwable::printStackTrace);
    }
}
