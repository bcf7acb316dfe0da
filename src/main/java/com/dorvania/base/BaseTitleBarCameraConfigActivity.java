/*
 * Base activity for camera configuration screens with a custom title bar, where both the Back key
 * and an optional right-hand X button ask the user to confirm before the activity finishes.
 */
package com.dorvania.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class BaseTitleBarCameraConfigActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass, so Back never finishes the screen directly; only the
        // dialog's positive button does.
        popupDialog();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    /**
     * Looks up ivRight by id, so it needs a layout containing that view to be set first.
     */
    public void setUpRightXButton() {
        View ivRight = findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog();
            }
        });
    }

    protected void popupDialog(){
        // Only the positive-button callback is overridden, and it finishes the activity; choosing
        // cancel leaves the activity open.
        SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager()).setMessage(R.string.confirm_exit_camera_config)
                .setPositiveButtonText(getString(R.string.ok)).setNegativeButtonText(R.string.cancel).setCustomDialogListener(new CustomDialogCallback() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                finish();
            }
        }).show();
    }
}
