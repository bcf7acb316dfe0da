/*
 * Waiting screen for pairing a camera over a 4G SIM connection. Tapping the "heard the voice
 * prompt" text toggles its selected state and copies that state onto the continue button. The
 * button then either opens GenerateAndScanBarcodeActivity in SIM mode and finishes, or shows a
 * single-button reminder dialog. A scan menu item requests camera permission and opens the QR
 * scanner once it is granted. The screen also finishes whenever a FinishActivityEvent arrives on
 * RxBus.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bus.event.FinishActivityEvent;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class Wait4GConnectionActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    /**
     * Only the CAMERA permission is requested, and only from the scan menu item.
     */
    private String[] permissionArray = new String[]{Manifest.permission.CAMERA};

    private void goScanCodeActivity() {
        Intent intent = new Intent(this, AppVersionQRCodeScanActivity.class);
        intent.putExtra("SCAN_BIND", true);
        startActivity(intent);
    }

    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // 120 is the request code passed in onMenuItemClick; a denial does nothing.
            if (requestCode == 120) {
                goScanCodeActivity();
            }
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> permissionArray) {
        }
    };
    /**
     * Its selected state mirrors tvVoice and acts as the confirmation flag that onClick checks.
     */
    private View btnResetSuccess;
    private TextView tvVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_4g_connection);
        setTitle(R.string.pairing_step_wait_hint4);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);
        TextView tvResetHint = findView(R.id.tvResetHint);
        tvResetHint.setText(Html.fromHtml(getString(R.string.pairing_step_waiting_hear1_yiiot_2)));
        TextView tvNoVoice = findView(R.id.tvNOVoice);
        tvNoVoice.setOnClickListener(this);
        btnResetSuccess = findViewById(R.id.btnResetSuccess);
        btnResetSuccess.setOnClickListener(this);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        tvVoice.setOnClickListener(this);
        registerRxBus();
    }

    private void registerRxBus() {
        // Delivered on the main thread so finish() is called from the UI thread. AutoDispose ends
        // the subscription through the activity's scope provider, so no manual unsubscribe is
        // needed.
        RxBus.getInstance()
                .toObservable(FinishActivityEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> finish());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNOVoice:
                toActivity(NOVoice4GActivity.class);
                break;
            case R.id.btnResetSuccess:
                // Selected only after the user has toggled tvVoice on. Until then, the dialog
                // below reminds them to confirm, and both of its buttons take no further action.
                if (btnResetSuccess.isSelected()) {
                    Intent intent = new Intent(this, GenerateAndScanBarcodeActivity.class);
                    // SIM mode is flagged with "sim4G", and the Wi-Fi name and password are sent
                    // as empty strings.
                    intent.putExtra("sim4G", true);
                    intent.putExtra("wifiName", "");
                    intent.putExtra("wifiPassword", "");
                    startActivity(intent);
                    // Finishing removes this waiting screen from the back stack once the barcode
                    // step starts.
                    finish();
                } else {
                    SimpleDialogFragment.newInstance()
                            .setMessage(getString(R.string.pairing_sim_hear_connection_tick))
                            .setRightButtonText(getString(R.string.ok))
                            .setSingleButton(true)
                            .cancelable(false)
                            .setDialogClickListener(new DialogButtonListener() {
                                @Override
                                public void onLeftClick(SimpleDialogFragment dialogFragment) {

                                }

                                @Override
                                public void onRightClick(SimpleDialogFragment dialogFragment) {

                                }
                            }).show(getSupportFragmentManager());
                }
                break;
            case R.id.tvVoice:
                // Each tap flips the confirmation, and the next line keeps the continue button's
                // selected state in step with it.
                tvVoice.setSelected(!tvVoice.isSelected());
                btnResetSuccess.setSelected(tvVoice.isSelected());
                break;
        }
    }

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        if (view.getId() == R.id.scan_code_add) {
            // The permission callback opens the QR scanner once permission is granted.
            PermissionUtil.newInstance(this).requestPermissions(this, 120, permissionRequestListener, permissionArray);
        }
    }
}
