package com.dorvania.yicamera.activity.camera.share;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Why a scanned share code could not be accepted ("msg"), as DeviceShareAcceptActivity opens it.
 */
public class DeviceShareQRCodeInvalidActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_qrcode_invalid);
        setTitle(R.string.devshare_scan_title);
        ((TextView) findViewById(R.id.tvMessage)).setText(getIntent().getStringExtra("msg"));
    }
}
