/*
 * Shows cloud video playback for one device by placing a CloudVideoFragment2 in the layout's
 * container, configured from the launching intent's extras. The activity keeps a reference to that
 * fragment so it can forward activity results to it. Back presses go to the fragment while it
 * reports full-screen or download-time selection mode.
 */
package com.syvolin.cloud.newCloud.activity;

import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import com.syvolin.base.di.AppParams;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.R;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.CloudActivityHelper;
import com.syvolin.yiplayer.ui.CloudVideoFragment2;

public class CloudVideoActivity extends BaseActivity {

    @Inject
    AppParams appParams;
    private CloudVideoFragment2 cloudVideoFragment;
    @Inject
    IDeviceDataSource deviceDataSource;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is set only near the end of onCreate, so results arriving before then are
        // handled by the superclass alone.
        if (cloudVideoFragment != null) {
            cloudVideoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In either fragment state the back press is consumed by the fragment; otherwise the
        // default activity back behaviour runs.
        if (cloudVideoFragment != null && (cloudVideoFragment.mIsFullScreen || cloudVideoFragment.mIsSelectDownloadTime)) {
            cloudVideoFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Populates the injected fields before they are used below
        CloudActivityHelper.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_cloud_video);
        String uid = getIntent().getStringExtra("uid");
        boolean isNeedPinCode = getIntent().getBooleanExtra("is_need_pin_code", false);
        // Seek time defaults to 0 when the extra is missing and is handed to the fragment below.
        long seekTime = getIntent().getLongExtra("CLOUD_SEEK_TIME", 0L);
        getIntent().getBooleanExtra("go_open_cloud", false);
        String cameraName = "";
        DeviceInfo2 info = this.deviceDataSource.getDeviceInfo(uid);
        if (info != null) {
            cameraName = info.getNickName();
        }
        // The container id is passed to the fragment as well as used for the transaction on the
        // next line.
        this.cloudVideoFragment = CloudVideoFragment2.newInstance(uid, isNeedPinCode, seekTime, R.id.fragment_container);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.cloudVideoFragment).commit();
    }
}
