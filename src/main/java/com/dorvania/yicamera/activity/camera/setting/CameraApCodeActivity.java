/*
 * Shows the device ID passed in the "did" intent extra and copies it to the clipboard when the
 * copy link is tapped, with a centred toast. About 200 ms after creation it asks the input method
 * to show the soft keyboard for the focused view. That delayed task lives on mHandler, whose
 * pending callbacks are cleared in onDestroy.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class CameraApCodeActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private static final String TAG = "CameraApCodeActivity";

    protected TextView tvDID;

    private TextView tvCopyDid;
    private String did;
    private Handler mHandler = new Handler();


    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tvCopyDid:
                    // An empty or missing did copies nothing and shows no toast.
                    if (!TextUtils.isEmpty(did)) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(did + "");
                        Toast toast = Toast.makeText(this, getResources().getString(R.string.cameraSetting_name_hint_copySuccess), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_ap_code);
        setTitle(getString(R.string.camera_number));

        tvDID = (TextView) findViewById(R.id.tvDID);
        tvCopyDid = (TextView) findViewById(R.id.tvCopyDid);
        tvCopyDid.setOnClickListener(this);


        did = getIntent().getStringExtra("did");

        tvDID.setText(getString(R.string.txtUID) + ": " + did);

        AntsLog.d(TAG, "mDevice.DID=" + did);

        // The keyboard request is delayed 200 ms, presumably so that a focused view exists;
        // getCurrentFocus may still return null when no view holds focus.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(getCurrentFocus(), 0);

            }
        }, 200);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed before the handler is dropped, so the delayed keyboard
        // request never runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

    }
}
