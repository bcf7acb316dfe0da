package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.google.zxing.Result;
import com.syvolin.base.ui.SimpleBarRootActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans the share code of a camera that another user shares (opened from the Me tab's add button,
 * the web pages and the Flutter routes); the code read goes to the accept screen.
 */
public class DeviceShareQRCodeScanActivity extends SimpleBarRootActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_qrcode_scan);
        setTitle(R.string.devshare_scan_title);
        mScannerView = findViewById(R.id.scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.e();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.f();
    }

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent(this, DeviceShareAcceptActivity.class);
        intent.putExtra(DeviceShareAcceptActivity.SCAN_RESULT, result.getText());
        startActivity(intent);
        finish();
    }
}
