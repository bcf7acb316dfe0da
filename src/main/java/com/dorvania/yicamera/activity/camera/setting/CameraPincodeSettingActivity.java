/*
 * Drives one PIN screen for a single camera through a small state machine held in type.
 * initBundleData picks the starting state from the intent. Each full entry in the grid view
 * arrives in onMaxLength, which either moves to the next step through showTitle or sends a server
 * request. Server replies come back through two ResultCallback overloads: the Boolean or String
 * one carries the answer, and the Bundle one is handled as a network failure. In check mode, wrong
 * attempts and a lock start time are persisted per device in PreferenceHelper, and a fingerprint
 * can replay a stored PIN instead of typing it.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.FingerprintManagerHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.PinCodeGridPasswordView;
import com.jungly.gridpasswordview.GridPasswordView;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

/**
 * pincode 设置
 *
 */
public class CameraPincodeSettingActivity extends SimpleBarRootActivity {
    /**
     * Values accepted in the "pincodeType" intent extra; any other value, or no extra at all,
     * starts in set mode.
     */
    public static final String SET_PIN_CODE = "setPincode";
    public static final String RESET_PIN_CODE = "resetPincode";
    public static final String CLEAR_PIN_CODE = "clearPincode";
    public static final String CHECK_PIN_CODE = "checkPincode";
    private final static String TAG = "CameraPincodeSettingActivity";
    /**
     * State codes stored in type. The *_START values are entry states chosen from the intent; 11,
     * 21 and 22 are intermediate steps set only from onMaxLength or checkPincode.
     */
    private static final int SET_PINCODE_START = 10;
    private final static int RESET_PINCODE_START = 20;
    private final static int CLEAR_PINCODE_START = 30;
    private final static int CHECK_PINCODE_START = 40;
    private final static int SET_PINCODE_VERIFY = 11;
    private final static int SET_PINCODE_NEWCODE = 21;
    private final static int SET_PINCODE_NEWCODE_VERIFY = 22;
    /**
     * Lock length in minutes, compared in freezePasswordView against elapsed milliseconds divided
     * by 60000.
     */
    private final static int FREEZE_TIME = 30;
    /**
     * Vibrator timing in milliseconds: wait 100, buzz 400, pause 100, buzz 400, played once
     * because vibratorOn passes -1 as the repeat index.
     */
    private final long[] pattern = {100, 400, 100, 400};
    private TextView pswProtectionText;
    private TextView pswProtectionError;
    private PinCodeGridPasswordView pswProtectionView;
    private DeviceInfo deviceInfo;
    private String deviceUid;
    /**
     * Current state, one of the codes above; onMaxLength, showTitle and the error paths read it to
     * pick the prompt and the next step.
     */
    private int type;
    private Vibrator vibrator;
    /**
     * Hold PINs between steps: oldPincode is the verified current PIN in change mode (empty in set
     * mode), and newPincode is the first entry awaiting confirmation.
     */
    private String oldPincode;
    private String newPincode;
    /**
     * Set in onDestroy so that vibratorOn does nothing when a network reply arrives after the
     * screen is gone.
     */
    private boolean isDestroyed = false;
    /**
     * 为true时不启动指纹识别，直接弹出键盘
     **/
    private boolean isOpenFingerprint;
    /**
     * Built lazily in showActivateSuccessPopupWindow and reused afterwards; fingerprintText is its
     * prompt line.
     */
    private PopupWindow fingerprintPopup;
    private TextView fingerprintText;
    /**
     * Null until startFingerprint runs and reset to null by cancelFingerprintCheck, so each new
     * scan uses a fresh helper.
     */
    private FingerprintManagerHelper fingerprintManagerHelper;
    /**
     * Set just before this screen cancels authentication itself, so the FINGERPRINT_ERROR_CANCELED
     * that follows is swallowed instead of closing the activity.
     */
    private boolean isCancelFingerprint;
    /**
     * Set by handleErrorCode on an unrecoverable fingerprint error and never cleared here; it
     * stops the delayed popup in startFingerprint.
     */
    private boolean isFingerprintErrorLockout;
    /**
     * 1-based number of the next check-mode attempt, mirrored to "freeze_try_times"+uid; 1 means
     * no wrong entry yet, and 6 means the fifth wrong entry triggered the lock.
     */
    private int times = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_pincode_setting);
        pswProtectionText = findViewById(R.id.pswProtectionText);
        pswProtectionError = findViewById(R.id.pswProtectionError);
        pswProtectionView = findViewById(R.id.pswProtectionView);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Start empty rather than null because onMaxLength calls equals on both.
        oldPincode = "";
        newPincode = "";
        // initBundleData may call finish for an unknown device; finish only schedules closing, so
        // the listener below is still attached.
        initBundleData();
        pswProtectionView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onMaxLength(String pin) {
                AntsLog.d("pincode", "onMaxLength:" + pin);
                // Every state is rejected locally without network, before any request is sent or
                // any state changes.
                if (!getHelper().isNetworkAvailable()) {
                    pswProtectionError.setVisibility(View.VISIBLE);
                    pswProtectionError.setText(getString(R.string.no_wifi_network));
                    clearPassword();
                    vibratorOn();
                    return;
                }
                // Set-mode confirmation: a match creates the PIN with an empty old PIN, and a
                // mismatch restarts set mode from the first entry.
                if (type == SET_PINCODE_VERIFY) {
                    if (newPincode.equals(pin)) {
                        resetPincode(deviceInfo.DID, "", pin);
                    } else {
                        type = SET_PINCODE_START;
                        vibratorOn();
                        clearPassword();
                        pswProtectionText.setText(R.string.camera_add_hint59);
                        pswProtectionError.setVisibility(View.VISIBLE);
                        pswProtectionError.setText(R.string.pincode_not_sure);
                    }
                } else if (type == SET_PINCODE_NEWCODE_VERIFY) {
                    if (newPincode.equals(pin)) {
                        resetPincode(deviceInfo.DID, oldPincode, newPincode);
                    } else {
                        type = SET_PINCODE_NEWCODE;
                        vibratorOn();
                        clearPassword();
                        pswProtectionText.setText(R.string.pincode_update_new);
                        pswProtectionError.setVisibility(View.VISIBLE);
                        pswProtectionError.setText(R.string.pincode_not_sure);
                    }
                } else if (type == CLEAR_PINCODE_START) {
                    // Clearing sends the typed PIN as the old one and an empty new PIN; only the
                    // server reply shows whether it was right.
                    resetPincode(deviceInfo.DID, pin, "");
                } else if (type == CHECK_PINCODE_START) {
                    // After the fifth wrong entry times reaches 6, so any further full entry is
                    // ignored here.
                    if (times <= 5) {
                        checkPincodeAndUpdatePassword(deviceInfo.DID, pin);
                    }
                } else if (type == SET_PINCODE_START) {
                    // First set-mode entry: remember it and ask for it again; nothing is sent yet.
                    oldPincode = "";
                    newPincode = pin;
                    type = SET_PINCODE_VERIFY;
                    showTitle();
                } else if (type == RESET_PINCODE_START) {
                    // Change mode first verifies the current PIN on the server; checkPincode moves
                    // on to SET_PINCODE_NEWCODE only on a true reply.
                    oldPincode = pin;
                    newPincode = "";
                    checkPincode(deviceInfo.DID, pin);
                } else if (type == SET_PINCODE_NEWCODE) {
                    // A new PIN equal to the old one is refused with camera_add_hint64 and the
                    // state stays unchanged.
                    if (oldPincode.equals(pin)) {
                        clearPassword();
                        vibratorOn();
                        pswProtectionError.setVisibility(View.VISIBLE);
                        pswProtectionError.setText(R.string.camera_add_hint64);
                    } else {
                        newPincode = pin;
                        type = SET_PINCODE_NEWCODE_VERIFY;
                        showTitle();
                    }
                }
            }

            @Override
            public void onChanged(String pin) {

            }
        });
    }

    /**
     * Reads "uid", "openFingerprintType" and "pincodeType" from the intent and sets the starting
     * state. Example: "resetPincode" maps to cmd 20 and then to type RESET_PINCODE_START, while
     * "foo" maps to cmd -1 and falls back to SET_PINCODE_START.
     */
    private void initBundleData() {
        Intent params = getIntent();
        deviceUid = params.getStringExtra("uid");
        isOpenFingerprint = params.getBooleanExtra("openFingerprintType", false);
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
        // Unknown uid: the activity closes, type stays 0 and showTitle is skipped.
        if (deviceInfo == null) {
            finish();
            return;
        }
        String pincodeType = params.getStringExtra("pincodeType");
        int cmd;
        if (!TextUtils.isEmpty(pincodeType)) {
            switch (pincodeType) {
                case SET_PIN_CODE:
                    cmd = SET_PINCODE_START;
                    break;
                case RESET_PIN_CODE:
                    cmd = RESET_PINCODE_START;
                    break;
                case CLEAR_PIN_CODE:
                    cmd = CLEAR_PINCODE_START;
                    break;
                case CHECK_PIN_CODE:
                    cmd = CHECK_PINCODE_START;
                    break;
                default:
                    cmd = -1;
                    break;
            }
            switch (cmd) {
                case SET_PINCODE_START:
                    type = SET_PINCODE_START;
                    break;
                case RESET_PINCODE_START:
                    type = RESET_PINCODE_START;
                    break;
                case CLEAR_PINCODE_START:
                    type = CLEAR_PINCODE_START;
                    break;
                case CHECK_PINCODE_START:
                    type = CHECK_PINCODE_START;
                    break;
                default:
                    type = SET_PINCODE_START;
                    break;
            }
        } else {
            type = SET_PINCODE_START;
        }
        showTitle();
    }

    /**
     * Asks the server through checkDeviceBound whether pin is the device's current PIN. A true
     * reply stores it on deviceInfo, advances to SET_PINCODE_NEWCODE and clears the persisted lock
     * and try counter. A false reply vibrates, clears the input and shows an error chosen by code
     * and state.
     */
    private void checkPincode(final String did, final String pin) {
        showLoading();
        HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).checkDeviceBound(UserManager.getInstance().getUser().getUserAccount(), did, pin, new ResultCallback<Boolean>() {
            @Override
            public void onResult(int code, Boolean data) {
                dismissLoading();
                if (data) {
                    deviceInfo.pinCode = pin;
                    type = SET_PINCODE_NEWCODE;
                    showTitle();
                    PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceUid, -1);
                    PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceUid, 1);
                    times = 1;
                } else {
                    vibratorOn();
                    clearPassword();
                    pswProtectionError.setVisibility(View.VISIBLE);
                    // Code 20243 gets its own devshare_not_authorized message and skips attempt
                    // counting.
                    if (code == 20243) {
                        pswProtectionError.setText(R.string.devshare_not_authorized);
                    } else {
                        // Only check mode counts attempts; the change flow that calls this method
                        // shows pincode_error instead.
                        if (type == CHECK_PINCODE_START) {
                            checkTryTimes();
                        } else {
                            pswProtectionError.setText(R.string.pincode_error);
                        }
                    }
                }
            }

            @Override
            public void onResult(int code, Bundle result) {
                dismissLoading();
                vibratorOn();
                clearPassword();
                pswProtectionError.setVisibility(View.VISIBLE);
                pswProtectionError.setText(R.string.no_wifi_network);
            }
        });
    }

    /**
     * Check-mode verification, used for both typed and fingerprint PINs. When
     * RegionConfig.isChinaCountry(), getShareCode is called, a reply code of 20000 counts as
     * correct, and the returned string is passed on as data. Elsewhere the Boolean from
     * checkDeviceBound decides and data is empty. Answers end in
     * checkPinCodeAndUpdatePasswordSuccess, and transport failures end in
     * checkPinCodeAndUpdatePasswordFailure.
     */
    private void checkPincodeAndUpdatePassword(final String did, final String pin) {
        if (RegionConfig.isChinaCountry()) {
            showLoading();
            AntsLog.d(TAG, "checkPincodeAndUpdatePassword, getDevicePassword");
            HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).getShareCode(UserManager.getInstance().getUser().getUserAccount(), did, pin, new ResultCallback<String>() {
                @Override
                public void onResult(int code, String data) {
                    dismissLoading();
                    checkPinCodeAndUpdatePasswordSuccess(code == 20000, data,
                            pin);
                }

                @Override
                public void onResult(int code, Bundle result) {
                    dismissLoading();
                    checkPinCodeAndUpdatePasswordFailure();
                }
            });
        } else {
            showLoading();
            AntsLog.d(TAG, "checkPincodeAndUpdatePassword, checkPincode");
            HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).checkDeviceBound(UserManager.getInstance().getUser().getUserAccount(), did, pin, new ResultCallback<Boolean>() {
                @Override
                public void onResult(int code, Boolean data) {
                    dismissLoading();
                    checkPinCodeAndUpdatePasswordSuccess(data, "",
                            pin);
                }

                @Override
                public void onResult(int code, Bundle result) {
                    dismissLoading();
                    checkPinCodeAndUpdatePasswordFailure();
                }
            });
        }
    }

    /**
     * On true, stores the PIN on deviceInfo, saves data through setViewPassword in the China
     * region, finishes with RESULT_OK and resets the lock counters. On false, it errors the same
     * way as checkPincode, but without the 20243 branch.
     */
    private void checkPinCodeAndUpdatePasswordSuccess(boolean result, String data, String pin) {
        if (result) {
            deviceInfo.pinCode = pin;
            if (RegionConfig.isChinaCountry()) {
                DevicesManager.getInstance().setViewPassword(deviceInfo.UID, data);
            }
            // finish only schedules closing, so the preference writes below still run after this
            // call.
            finishActivity(true);
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceUid, -1);
            PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceUid, 1);
            if (fingerprintManagerHelper != null && fingerprintManagerHelper.isFingerprintAvailable()) {
                String code = PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT" + deviceInfo.UID);
                // A fingerprint PIN is replaced only when one is already stored and differs; an
                // empty stored value stays empty, so this method does not turn fingerprint on by
                // itself.
                if (!TextUtils.isEmpty(code) && !code.equals(pin)) {
                    PreferenceHelper.getInstance().putString("PINCODE_FINGERPRINT" + deviceInfo.UID, pin);
                }
            }
            times = 1;
        } else {
            vibratorOn();
            clearPassword();
            pswProtectionError.setVisibility(View.VISIBLE);
            if (type == CHECK_PINCODE_START) {
                checkTryTimes();
            } else {
                pswProtectionError.setText(R.string.pincode_error);
            }
        }
    }

    /**
     * Transport failure: the attempt counter is not touched, so a dropped connection does not
     * count toward the lock.
     */
    private void checkPinCodeAndUpdatePasswordFailure() {
        vibratorOn();
        clearPassword();
        pswProtectionError.setVisibility(View.VISIBLE);
        pswProtectionError.setText(R.string.no_wifi_network);
    }

    /**
     * Calls changePassword with the new PIN before the old one; an empty old PIN means set and an
     * empty new PIN means clear. The Boolean reply stores newPin on deviceInfo, sets isSetPincode
     * to 0 for a clear and 1 otherwise, and finishes with RESULT_OK.
     */
    private void resetPincode(final String did, final String oldPin, final String newPin) {
        showLoading();
        HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).changePassword(UserManager.getInstance().getUser().getUserAccount(),
                did, newPin, oldPin, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int code, Boolean data) {
                        dismissLoading();
                        deviceInfo.pinCode = newPin;
                        if (newPin.equals("")) {
                            deviceInfo.isSetPincode = 0;
                        } else {
                            deviceInfo.isSetPincode = 1;
                        }
                        finishActivity(true);
                    }

                    @Override
                    public void onResult(int code, Bundle result) {
                        dismissLoading();
                        // The Bundle failure rolls back confirmation states: set returns to the
                        // first entry and change returns to verifying the current PIN. Clear mode
                        // keeps its state so the user can retry.
                        if (type == SET_PINCODE_VERIFY) {
                            type = SET_PINCODE_START;
                        } else if (type == SET_PINCODE_NEWCODE_VERIFY) {
                            type = RESET_PINCODE_START;
                        }
                        showTitle();
                        vibratorOn();
                        // The error is made visible after showTitle because showTitle hides the
                        // error view.
                        pswProtectionError.setVisibility(View.VISIBLE);
                        pswProtectionError.setText(R.string.pincode_error);
                    }
                });
    }

    /**
     * Hides any error, clears the input and sets the toolbar title and prompt for type; type 0
     * matches no case. CLEAR and CHECK reuse the first-entry prompt camera_add_hint59.
     */
    private void showTitle() {
        pswProtectionError.setVisibility(View.GONE);
        clearPassword();
        switch (type) {
            case SET_PINCODE_START:
                setTitle(R.string.pincode_set_title);
                pswProtectionText.setText(R.string.camera_add_hint59);
                break;
            case SET_PINCODE_VERIFY:
                setTitle(R.string.pincode_set_title);
                pswProtectionText.setText(R.string.camera_add_hint60);
                break;
            case SET_PINCODE_NEWCODE:
                setTitle(R.string.pincode_update_title);
                pswProtectionText.setText(R.string.camera_add_hint62);
                break;
            case SET_PINCODE_NEWCODE_VERIFY:
                setTitle(R.string.pincode_update_title);
                pswProtectionText.setText(R.string.camera_add_hint65);
                break;
            case RESET_PINCODE_START:
                setTitle(R.string.pincode_update_title);
                pswProtectionText.setText(R.string.camera_add_hint63);
                break;
            case CLEAR_PINCODE_START:
                setTitle(R.string.pincode_clear_title);
                pswProtectionText.setText(R.string.camera_add_hint59);
                break;
            case CHECK_PINCODE_START:
                setTitle(R.string.pincode_check_title);
                pswProtectionText.setText(R.string.camera_add_hint59);
                break;

        }
    }

    private void vibratorOn() {
        if (!isDestroyed)
            vibrator.vibrate(pattern, -1);
    }

    private void clearPassword() {
        // Clearing goes through doInUI; it is called both from the input listener and from the
        // network callbacks.
        doInUI(new Runnable() {
            @Override
            public void run() {
                pswProtectionView.clearInput();
            }
        });
    }

    /**
     * Shared exit for success and cancel; the fingerprint popup is dismissed before the activity
     * finishes.
     */
    private void finishActivity(boolean success) {
        dismissFingerprintPopup();
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both back paths report RESULT_CANCELED through finishActivity.
        finishActivity(false);
    }

    @Override
    public void onNavigationIconClick(View view) {
        super.onNavigationIconClick(view);
        finishActivity(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Removes everything still queued on the base handler.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clicks the grid view first. Check mode then goes through the lock check, which may keep
        // input disabled; other modes open the keyboard and enable touch.
        pswProtectionView.callOnClick();
        if (type == CHECK_PINCODE_START) {
            checkFreezeTime();
        } else {
            showInputKeyboard(true);
            pswProtectionView.setTouchDisabled(false);
        }
    }

    /**
     * Shows the soft keyboard for the focused view or hides it for the grid's window, both
     * deferred through doInUI with 200.
     */
    private void showInputKeyboard(boolean open) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(getCurrentFocus(), 0);
                }
            }, 200);
        } else {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.hideSoftInputFromWindow(pswProtectionView.getWindowToken(), 0);
                }
            }, 200);
        }
    }

    /**
     * Re-reads this device's persisted try counter and lock start. With a lock, freezePasswordView
     * decides. Without one, input is enabled, a warning is shown for stored times 2 to 5, and
     * fingerprint starts. Example: a stored times of 3 means two wrong entries, shown as 2 used
     * and 6 - 3 = 3 left.
     */
    public void checkFreezeTime() { //验证密码连续错误5次会锁定30分钟，页面不能输入密码
        times = PreferenceHelper.getInstance().getInt("freeze_try_times" + deviceUid, 1); //默认次数为1
        long startTime = PreferenceHelper.getInstance().getLong("freeze_time_start" + deviceUid, -1);
        if (startTime != -1) {
            long freezeTime = System.currentTimeMillis() - startTime;
            freezePasswordView(freezeTime);
        } else {
            pswProtectionView.setTouchDisabled(false);
            if (times < 6 && times != 1) {
                String errorTip = getResources().getString(R.string.pincode_protect_input_times);
                pswProtectionError.setText(String.format(errorTip, times - 1, 6 - times));
                pswProtectionError.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                pswProtectionError.setVisibility(View.VISIBLE);
            }
            startFingerprint();
        }
    }

    /**
     * Whole minutes since the lock start, rounded down. Example: 750000 ms elapsed gives 12
     * minutes, shown as 30 - 12 = 18 minutes left. At 30 or more, the lock and counter are reset
     * and input reopens.
     */
    private void freezePasswordView(long freezeTime) { //解锁时间30分钟
        long minutes = freezeTime / 60000;
        if (minutes >= FREEZE_TIME) {
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceUid, -1);
            PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceUid, 1);
            times = 1;
            pswProtectionView.setTouchDisabled(false);
            startFingerprint();//启动指纹识别
        } else {
            showInputKeyboard(false);
            pswProtectionView.setTouchDisabled(true);
            String errorTip = getResources().getString(R.string.pincode_protect_locked);
            pswProtectionError.setText(String.format(errorTip, FREEZE_TIME - minutes));
            pswProtectionError.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            pswProtectionError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证密码错误累计5次锁定30分钟；当锁定后提示，锁定剩余时间
     */
    private void checkTryTimes() {
        // Runs after a wrong check-mode entry, before times is incremented. Attempts 1 to 4 show
        // how many were used and how many remain (times 1 gives 1 used, 4 left). Attempt 5 stores
        // the lock start, disables input and hides the keyboard. times then advances and is
        // persisted, so a restarted screen resumes the count.
        if (times == 5) {
            long startTime = System.currentTimeMillis();
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceUid, startTime);
            String errorTip = getResources().getString(R.string.pincode_protect_freeze_time);
            pswProtectionError.setVisibility(View.VISIBLE);
            pswProtectionError.setText(String.format(errorTip, FREEZE_TIME));
            pswProtectionError.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            pswProtectionView.clearInput();
            showInputKeyboard(false);
            pswProtectionView.setTouchDisabled(true);
        } else if (times < 5) {
            String errorTip = getResources().getString(R.string.pincode_protect_input_times);
            pswProtectionError.setText(String.format(errorTip, times, 5 - times));
            pswProtectionError.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        }
        times++;
        PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceUid, times);
    }

    /**
     * 启动指纹识别
     */
    private void startFingerprint() {
        if (isOpenFingerprint) {
            showInputKeyboard(true);
        } else {
            if (fingerprintManagerHelper == null) {
                fingerprintManagerHelper = new FingerprintManagerHelper(getApplicationContext());
            }
            // Fingerprint is offered only when the helper reports it available and a PIN is stored
            // for this device under "PINCODE_FINGERPRINT"+uid; otherwise the keyboard opens.
            String code = PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT" + deviceUid);
            if (fingerprintManagerHelper.isFingerprintAvailable() && !TextUtils.isEmpty(code)) {
                AntsLog.d("startFingerprint", "startFingerprint");
                fingerprintManagerHelper.startAuthentication();
                fingerprintManagerHelper.setCallback(new FingerprintListener());
                // Typing stays disabled while scanning, and dismissFingerprintPopup re-enables it.
                // The popup waits for doInUI with 500 and is skipped if an unrecoverable error has
                // already arrived.
                pswProtectionView.setTouchDisabled(true);
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFingerprintErrorLockout) {
                            showActivateSuccessPopupWindow();
                        }
                    }
                }, 500);
            } else {
                showInputKeyboard(true);
            }
        }
    }

    /**
     * Connects helper callbacks to the popup and the PIN check. A failed scan updates the prompt
     * and vibrates. A successful scan fills the grid with the stored PIN and runs
     * checkPincodeAndUpdatePassword as if it had been typed, so a stale stored PIN counts as a
     * wrong attempt.
     */
    private class FingerprintListener implements FingerprintManagerHelper.FingerprintCallback {
        @Override
        public void onFailed() {
            handlerFingerprintError();
            AntsLog.d("FingerprintListener", "onAuthFailed");

        }

        @Override
        public void onError(int errMsgId, final CharSequence errString) {
            handleErrorCode(errMsgId);
            AntsLog.d("FingerprintListener", "onAuthError");
        }

        @Override
        public void onSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (deviceInfo != null) {
                dismissFingerprintPopup();
                String code = PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT" + deviceUid);
                pswProtectionView.setPassword(code);
                checkPincodeAndUpdatePassword(deviceInfo.DID, code);
            }
        }

        @Override
        public void onHelp(int helpMsgId, CharSequence helpString) {
            updateFingerprintPrompt(R.string.pincode_fingerprint_check_help);
            AntsLog.d("FingerprintListener", "onAuthHelp");
        }

    }

    /**
     * 指纹识别无法继续处理的错误
     *
     * @param errMsgId 错误码
     */
    private void handleErrorCode(int errMsgId) {
        // A FINGERPRINT_ERROR_CANCELED caused by cancelFingerprintCheck is consumed once by
        // clearing the flag. Any other cancel closes the screen through plain finish, which leaves
        // the default RESULT_CANCELED.
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                AntsLog.d("FingerprintListener", "FINGERPRINT_ERROR_CANCELED");
                if (isCancelFingerprint) {
                    isCancelFingerprint = false;
                } else {
                    finish();
                }
                break;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                // These cases fall through: lockout, hardware unavailable, no space, timeout and
                // unable to process all reach the final block. It hides the popup and stops
                // scanning so typing takes over. Other codes are only logged by the callback.
                AntsLog.d("FingerprintListener", "FINGERPRINT_ERROR_LOCKOUT");
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                AntsLog.d("FingerprintListener", "FINGERPRINT_ERROR_HW_UNAVAILABLE");
            case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                AntsLog.d("FingerprintListener", "FINGERPRINT_ERROR_NO_SPACE");
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                AntsLog.d("FingerprintListener", "FINGERPRINT_ERROR_TIMEOUT");
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                isFingerprintErrorLockout = true;
                dismissFingerprintPopup();
                cancelFingerprintCheck();
                AntsLog.d("FingerprintListener", "FINGERPRINT_ERROR_UNABLE_TO_PROCESS");
                break;
        }
    }

    /**
     * 停止指纹识别操作
     */
    private void cancelFingerprintCheck() {
        // Does nothing when no scan was started. Dropping the helper makes startFingerprint build
        // a new one next time.
        if (fingerprintManagerHelper != null) {
            isCancelFingerprint = true;
            fingerprintManagerHelper.cancelAuthentication();
            fingerprintManagerHelper = null;
        }
    }

    /**
     * 指纹识别出错
     */
    private void handlerFingerprintError() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                updateFingerprintPrompt(R.string.pincode_fingerprint_check_fail);
                vibratorOn();
            }
        });
    }

    /**
     * 关闭指纹识别提示窗
     */
    private void dismissFingerprintPopup() {
        // Re-enables typing even when no popup is showing, because error and finish paths rely on
        // it to unlock input.
        pswProtectionView.setTouchDisabled(false);
        if (fingerprintPopup != null && fingerprintPopup.isShowing()) {
            fingerprintPopup.dismiss();
        }
    }

    /**
     * 指纹识别提示窗
     */
    private void showActivateSuccessPopupWindow() {
        // Built once, and its close button is routed to this activity's onClick. The window behind
        // is dimmed to 0.5 on show and restored to 1 by the dismiss listener, whatever path
        // dismissed it.
        if (fingerprintPopup == null) {
            final View popView = getLayoutInflater().inflate(R.layout.pop_fingerprint, null);
            popView.findViewById(R.id.closePopWindow).setOnClickListener(this);
            fingerprintText = popView.findViewById(R.id.fingerprintText);
            fingerprintPopup = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            fingerprintPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getHelper().setBackgroundAlpha(1f, true);
                }
            });
        }
        fingerprintPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        getHelper().setBackgroundAlpha(0.5f, true);
    }

    /**
     * 更新指纹识别提示窗的提示语
     */
    private void updateFingerprintPrompt(int strId) {
        // Ignored while the popup is hidden, so late callbacks after a dismiss change nothing
        // visible.
        if (fingerprintPopup != null && fingerprintPopup.isShowing() && fingerprintText != null) {
            fingerprintText.setText(strId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.closePopWindow) {
            // Closing the popup both dismisses it and cancels the scan; the cancel flag keeps the
            // resulting CANCELED error from closing the activity.
            dismissFingerprintPopup();
            cancelFingerprintCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scanning whenever the screen leaves the foreground; in check mode, onResume
        // restarts it through checkFreezeTime.
        cancelFingerprintCheck();
    }
}
