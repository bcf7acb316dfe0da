/*
 * Lets the user choose between guided Wi-Fi setup and barcode setup. Both paths open
 * CameraConfigWifiActivity and differ only by the isBarcode extra. The barcode path first needs
 * confirmation in a dialog, and each path closes the chooser once it starts the next screen.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.yicamera.R;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class CameraConfigChooseActivity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener {
    private Button btnGuideWifi;
    private Button btnGuideBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_config_choose);
        setTitle(R.string.title_camera_config_guide);
        setUpRightXButton();

        btnGuideWifi = (Button) findViewById(R.id.btn_guide_wifi);
        btnGuideBarcode = (Button) findViewById(R.id.btn_guide_barcode);
        btnGuideWifi.setOnClickListener(this);
        btnGuideBarcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built for both buttons but used only by the Wi-Fi branch. The barcode path
        // builds its own intent in the dialog callback.
        Intent intent = new Intent(this, CameraConfigWifiActivity.class);
        switch (v.getId()){
            case R.id.btn_guide_wifi:
                intent.putExtra("isBarcode", false);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_guide_barcode:
                showBarcodeDialog();
                break;
        }
    }

    private void showBarcodeDialog() {
        // Continue opens Wi-Fi setup in barcode mode and closes the chooser. Back only dismisses
        // the dialog, so the chooser stays open.
        SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                .setMessage(R.string.use_barcode_dialog_msg)
                .setPositiveButtonText(getString(R.string.use_barcode_continue))
                .setNegativeButtonText(R.string.button_back)
                .setCustomDialogListener(new CustomDialogCallback() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        Intent intent = new Intent(CameraConfigChooseActivity.this, CameraConfigWifiActivity.class);
                        intent.putExtra("isBarcode", true);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked(int requestCode) {
                        // Keeps the base callback's behaviour, and the chooser remains on screen.
                        super.onNegativeButtonClicked(requestCode);
                    }
                }).show();
    }
}
