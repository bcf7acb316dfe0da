/*
 * Runs a PIN entry screen for one camera as a small state machine held in `type`, which sets what
 * each full entry means: initial entry, confirmation, old-PIN check, clear or check. `onCreate`
 * reads the intent through `initBundleData` to pick the starting state, then each completed entry
 * reaches `onMaxLength`. That method either stores the entry and moves the state forward, or sends
 * it to the server through `resetPincode` or `checkPincode`. Server success writes the PIN onto
 * the shared `deviceInfo` and finishes with `RESULT_OK`. Failures roll the state back, clear the
 * grid, vibrate and show an error. `showTitle` must follow every state change so the prompt
 * matches the state.
 */
package com.dorvania.yicamera.activity.cameraSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.http.v2.HttpClientFactory;
import com.jungly.gridpasswordview.GridPasswordView;
import com.syvolin.log.AntsLog;

public class CameraPincodeSettingActivity extends SimpleBarRootActivity {

    private TextView pswProtectionText;
    private TextView pswProtectionError;
    private GridPasswordView pswProtectionView;
    private DeviceInfo deviceInfo;

    private int type;// 10：设置  11：设置再输一次  20：修改  21：修改新  22:修改新再输一次  30：清除 40：检查
    private String oldPincode;
    private String newPincode;

    private Vibrator vibrator;
    /**
     * Passed to `vibrate` with repeat index -1, so it plays once, alternating off and on durations
     * in ms: wait 100, buzz 400, wait 100, buzz 400.
     */
    private final long[] pattern = {100, 400, 100, 400};
    /**
     * Set in `onDestroy` and checked by `vibratorOn`, so network callbacks that arrive after
     * destruction skip the vibration.
     */
    private boolean isDestroyed = false;

    /**
     * Built during field initialisation on the thread creating the activity; used for the delayed
     * keyboard request and for every grid clear.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_pincode_setting);
        // Runs 200 ms later, after the rest of `onCreate` has found the views, and asks the input
        // method to show the keyboard for whichever view has focus at that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) CameraPincodeSettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(CameraPincodeSettingActivity.this.getCurrentFocus(), 0);
            }
        }, 200);
        pswProtectionText = (TextView) findViewById(R.id.pswProtectionText);
        pswProtectionError = (TextView) findViewById(R.id.pswProtectionError);
        pswProtectionView = (GridPasswordView) findViewById(R.id.pswProtectionView);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Both start empty rather than null, because `newPincode.equals(psw)` and the empty-string
        // checks in `resetPincode` dereference them.
        oldPincode = "";
        newPincode = "";
        // Must come after the three views are found, because it ends in `showTitle`, which writes
        // to them; it also sets `deviceInfo`, whose `DID` every server call below reads.
        initBundleData();
        pswProtectionView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
            }

            @Override
            public void onMaxLength(String psw) {
                // Fires once the grid is full. The network check comes first, so with no network
                // the entry is discarded and `type` is left unchanged.
                AntsLog.d("pincode", "onMaxLength");
                if (CameraPincodeSettingActivity.this.getHelper().isNetAvailable() == false) {
                    CameraPincodeSettingActivity.this.pswProtectionError.setVisibility(View.VISIBLE);
                    CameraPincodeSettingActivity.this.pswProtectionError.setText(CameraPincodeSettingActivity.this.getString(R.string.no_wifi_network));
                    CameraPincodeSettingActivity.this.clearPassword();
                    CameraPincodeSettingActivity.this.vibratorOn();
                    return;
                }
                // Confirmation while setting: a match sends the PIN with an empty old value; a
                // mismatch drops back to 10, so the next full entry is taken as a new first entry.
                if (CameraPincodeSettingActivity.this.type == 11) {
                    if (CameraPincodeSettingActivity.this.newPincode.equals(psw)) {
                        CameraPincodeSettingActivity.this.resetPincode(CameraPincodeSettingActivity.this.deviceInfo.DID, "", psw);
                    } else {
                        CameraPincodeSettingActivity.this.type = 10;
                        CameraPincodeSettingActivity.this.vibratorOn();
                        CameraPincodeSettingActivity.this.clearPassword();
                        CameraPincodeSettingActivity.this.pswProtectionError.setVisibility(View.VISIBLE);
                        pswProtectionError.setText(CameraPincodeSettingActivity.this.getString(R.string.pincode_not_sure));
                    }
                } else if (CameraPincodeSettingActivity.this.type == 22) {
                    if (CameraPincodeSettingActivity.this.newPincode.equals(psw)) {
                        CameraPincodeSettingActivity.this.resetPincode(CameraPincodeSettingActivity.this.deviceInfo.DID, CameraPincodeSettingActivity.this.oldPincode, CameraPincodeSettingActivity.this.newPincode);
                    } else {
                        CameraPincodeSettingActivity.this.type = 21;
                        CameraPincodeSettingActivity.this.vibratorOn();
                        CameraPincodeSettingActivity.this.clearPassword();
                        CameraPincodeSettingActivity.this.pswProtectionError.setVisibility(View.VISIBLE);
                        pswProtectionError.setText(CameraPincodeSettingActivity.this.getString(R.string.pincode_not_sure));
                    }
                } else if (CameraPincodeSettingActivity.this.type == 30) {
                    // Clearing sends the typed PIN as the old value and an empty new value; on
                    // success `resetPincode` marks `isSetPincode` as 0.
                    CameraPincodeSettingActivity.this.resetPincode(CameraPincodeSettingActivity.this.deviceInfo.DID, psw, "");
                } else if (CameraPincodeSettingActivity.this.type == 40) {
                    // `false` makes a correct PIN finish the screen instead of advancing the
                    // state.
                    CameraPincodeSettingActivity.this.checkPincode(CameraPincodeSettingActivity.this.deviceInfo.DID, psw, false);
                } else {
                    // First-entry states. 10 stores the candidate and moves to 11. 20 asks the
                    // server to verify the old PIN, and `checkPincode` moves to 21 only on a true
                    // result. 21 stores the new PIN and moves to 22.
                    if (CameraPincodeSettingActivity.this.type == 10) {
                        CameraPincodeSettingActivity.this.oldPincode = "";
                        CameraPincodeSettingActivity.this.newPincode = psw;
                        type += 1;
                        showTitle();
                    } else if (CameraPincodeSettingActivity.this.type == 20) {
                        CameraPincodeSettingActivity.this.oldPincode = psw;
                        CameraPincodeSettingActivity.this.newPincode = "";
                        CameraPincodeSettingActivity.this.checkPincode(CameraPincodeSettingActivity.this.deviceInfo.DID, psw, true);
                    } else if (CameraPincodeSettingActivity.this.type == 21) {
                        CameraPincodeSettingActivity.this.newPincode = psw;
                        type += 1;
                        showTitle();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity(false);
    }

    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
        finishActivity(false);
    }

    /**
     * Maps the `pinType` extra to a starting state. A missing, empty or unknown value starts at
     * 10; for example `"clearPincode"` gives 30.
     */
    private void initBundleData() {
        Intent data = getIntent();
        String deviceUid = data.getStringExtra("uid");
        deviceInfo = DevicesManager.getInstance().findDeviceByUID(deviceUid);
        String pinType = data.getStringExtra("pinType");
        if (!TextUtils.isEmpty(pinType)) {
            switch (pinType) {
                case "setPincode":
                    type = 10;
                    break;
                case "resetPincode":
                    type = 20;
                    break;
                case "clearPincode":
                    type = 30;
                    break;
                case "checkPincode":
                    type = 40;
                    break;
                default:
                    type = 10;
                    break;
            }
        } else {
            type = 10;
        }
        showTitle();

    }

    /**
     * The API takes the new PIN before the old one, hence the swapped order. Examples: setting
     * sends old `""`, and clearing sends new `""`.
     */
    private void resetPincode(String did, final String oldP, final String newP) {
        showLoading();
        HttpClientFactory.getHttpClientApi().setPincode(UserManager.getInstance().getUser().getUserAccount(), did, newP, oldP, new HttpClientCallback<Boolean>() {
            @Override
            public void onSuccess(int successCode, Boolean result) {
                CameraPincodeSettingActivity.this.dismissLoading();
                // The local device record is updated only after the server accepts the change; an
                // empty new PIN means no PIN is set.
                CameraPincodeSettingActivity.this.deviceInfo.pinCode = newP;
                if (newP.equals("")) {
                    deviceInfo.isSetPincode = 0;
                } else {
                    deviceInfo.isSetPincode = 1;
                }
                CameraPincodeSettingActivity.this.finishActivity(true);
            }

            @Override
            public void onFailure(int errorCode, Bundle errorInfo) {
                CameraPincodeSettingActivity.this.dismissLoading();
                // Confirmation states roll back to the start of their flow (11 to 10, 22 to 20),
                // so the whole sequence is entered again; state 30 stays as is.
                if (CameraPincodeSettingActivity.this.type == 11) {
                    type = 10;
                } else if (CameraPincodeSettingActivity.this.type == 22) {
                    type = 20;
                }
                CameraPincodeSettingActivity.this.showTitle();
                CameraPincodeSettingActivity.this.clearPassword();
                CameraPincodeSettingActivity.this.vibratorOn();
                // Must come after `showTitle`, which hides the error view.
                CameraPincodeSettingActivity.this.pswProtectionError.setVisibility(View.VISIBLE);
                pswProtectionError.setText(CameraPincodeSettingActivity.this.getString(R.string.pincode_error));
            }
        });
    }

    /**
     * Verifies `pin` on the server. A true result stores it on `deviceInfo`, then either advances
     * 20 to 21 (`isUpdatePW`) or finishes with OK. A false result keeps the state and shows a
     * wrong-PIN error. A transport failure shows the no-network message instead.
     */
    private void checkPincode(String did, final String pin, final boolean isUpdatePW) {
        showLoading();
        HttpClientFactory.getHttpClientApi().checkPincode(UserManager.getInstance().getUser().getUserAccount(), did, pin, new HttpClientCallback<Boolean>() {
            @Override
            public void onSuccess(int successCode, Boolean result) {
                CameraPincodeSettingActivity.this.dismissLoading();
                if (result) {
                    CameraPincodeSettingActivity.this.deviceInfo.pinCode = pin;
                    if (isUpdatePW) {
                        type += 1;
                        showTitle();
                    } else {
                        CameraPincodeSettingActivity.this.finishActivity(true);
                    }
                } else {
                    CameraPincodeSettingActivity.this.vibratorOn();
                    CameraPincodeSettingActivity.this.clearPassword();
                    CameraPincodeSettingActivity.this.pswProtectionError.setVisibility(View.VISIBLE);
                    CameraPincodeSettingActivity.this.pswProtectionError.setText(CameraPincodeSettingActivity.this.getString(R.string.pincode_error));
                }
            }

            @Override
            public void onFailure(int errorCode, Bundle errorInfo) {
                CameraPincodeSettingActivity.this.dismissLoading();
                CameraPincodeSettingActivity.this.vibratorOn();
                CameraPincodeSettingActivity.this.clearPassword();
                CameraPincodeSettingActivity.this.pswProtectionError.setVisibility(View.VISIBLE);
                pswProtectionError.setText(R.string.no_wifi_network);
            }
        });
    }

    /**
     * `flag` true reports `RESULT_OK`, false `RESULT_CANCELED`; the result is set before `finish`
     * so the caller receives it.
     */
    private void finishActivity(boolean flag) {
        if (flag) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void clearPassword() {
        // Posted rather than run directly, which defers the clear until the current callback,
        // often the grid's own `onMaxLength`, has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pswProtectionView.clearPassword();
            }
        });
    }

    private void vibratorOn() {
        if (!isDestroyed) {
            // The -1 repeat index makes the pattern play a single time.
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Hides any error and clears the grid, then shows the title and prompt for the current `type`;
     * a value with no case leaves both texts unchanged.
     */
    private void showTitle() {
        pswProtectionError.setVisibility(View.GONE);
        clearPassword();
        switch (type) {
            case 10:
                setTitle(R.string.pincode_set_title);
                pswProtectionText.setText(R.string.pincode_set_new);
                break;
            case 11:
                setTitle(R.string.pincode_set_title);
                pswProtectionText.setText(R.string.pincode_set_new_again);
                break;
            case 20:
                setTitle(R.string.pincode_update_title);
                pswProtectionText.setText(R.string.pincode_update_old);
                break;
            case 21:
                setTitle(R.string.pincode_update_title);
                pswProtectionText.setText(R.string.pincode_update_new);
                break;
            case 22:
                setTitle(R.string.pincode_update_title);
                pswProtectionText.setText(R.string.pincode_update_new_again);
                break;
            case 30:
                setTitle(R.string.pincode_clear_title);
                pswProtectionText.setText(R.string.pincode_clear_old);
                break;
            case 40:
                setTitle(R.string.pincode_check_title);
                pswProtectionText.setText(R.string.pincode_check_old);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }
}
