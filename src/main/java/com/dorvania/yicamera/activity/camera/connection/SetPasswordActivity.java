/*
 * Lets the user set a new password for the camera's access-point mode and shows whether the camera
 * accepted it. The current password comes from the "extra" intent value, or from the camera
 * through getApMode when that value is empty. A text watcher enables Save only for an 8–20
 * character password containing both a digit and a letter. save() sends setApMode, and the result
 * switches mType and the visible panel to success or failure. On failure, the same button becomes
 * Retry and returns to the input panel; on success, a FinishActivityEvent is posted on RxBus.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bus.event.FinishActivityEvent;
import com.dorvania.yicamera.view.EdittextLayout;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.RxBus;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

public class SetPasswordActivity extends SimpleBarRootActivity implements View.OnClickListener {
    /**
     * The three TYPE_ values are the states held in mType, and onClick uses them to decide what
     * the shared Save/Retry button does.
     */
    public static final int TYPE_INPUT = 0;
    public static final int TYPE_FAIL = 1;
    public static final int TYPE_SUCCESS = 2;
    /**
     * Both bounds are inclusive, and MAX_PASSWORD_LENGTH also sizes the input's LengthFilter, so
     * typed text cannot exceed what the validity check accepts.
     */
    public static final int MIN_PASSWORD_LENGTH = 8;
    public static final int MAX_PASSWORD_LENGTH = 20;

    private RelativeLayout mInputPassword;
    private LinearLayout mSetSuccess;
    private LinearLayout mSetFail;
    private TextView mCurrentPassword;
    private Button mButtonSave;
    private EdittextLayout mEditPassword;

    private AntsCamera mAntsCamera;
    private P2PDevice mP2PDevice;
    private ImageView mImageClose;
    /**
     * Starts at TYPE_INPUT, and only setFail, setSuccess and the retry branch of onClick change
     * it.
     */
    private int mType = TYPE_INPUT;
    private String uid;
    /**
     * The cursor selection captured in afterTextChanged, so it can be restored after the text is
     * re-set.
     */
    private int mStart, mEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        // Keeps the screen on while this screen waits on camera commands.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        titleBar.setTitleTextColor(0xff535353);
        setContentView(R.layout.activity_set_password);
        setTitle(R.string.set_password);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);

        mInputPassword = (RelativeLayout) findViewById(R.id.input_password);
        mSetSuccess = (LinearLayout) findViewById(R.id.set_password_success);
        mSetFail = (LinearLayout) findViewById(R.id.set_password_fail);
        mCurrentPassword = (TextView) findViewById(R.id.current_password);
        mButtonSave = (Button) findViewById(R.id.button_save);
        mButtonSave.setOnClickListener(this);
        // Save starts in the grey disabled look because the field is empty; the text watcher
        // restyles it as the user types.
        mButtonSave.setBackgroundResource(R.drawable.btn_stroke_grey);
        mButtonSave.setTextColor(getResources().getColor(R.color.color_A5A5A5));

        mImageClose = findView(R.id.image_close);
        mImageClose.setOnClickListener(this);
        mEditPassword = (EdittextLayout) findViewById(R.id.edit_password);
        mEditPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)});
        mEditPassword.getEdittext().addTextChangedListener(textWatcher);

        uid = getIntent().getStringExtra("uid");
        // An empty or absent "extra" makes onCreate ask the camera for its current access-point
        // settings instead.
        String currentPassword = getIntent().getStringExtra("extra");
        mP2PDevice = DeviceInfo.getP2PDevice(uid);
        mAntsCamera = AntsCameraManage.getAntsCamera(mP2PDevice);

        if (TextUtils.isEmpty(currentPassword)) {
            showLoading();
            // The loading indicator stays up until one of the two callbacks dismisses it; on
            // error, the current password label is left unset.
            mAntsCamera.getCommandHelper().getApMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.ApInfo>() {
                public void onResult(AVIOCTRLDEFs.ApInfo apInfo) {
                    dismissLoading();
                    String currentPwd = getResources().getString(R.string.current_password) + ": " + apInfo.apPwd;
                    mCurrentPassword.setText(currentPwd);
                }

                @Override
                public void onError(int code) {
                    dismissLoading();
                    getHelper().showMessage(R.string.connection_failed);
                }
            });
        } else {
            String currentPwd = getResources().getString(R.string.current_password) + ": " + currentPassword;
            mCurrentPassword.setText(currentPwd);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Runs after every edit and recomputes the Save button's enabled state and style from the
        // whole current text.
        @Override
        public void afterTextChanged(Editable s) {
            EditText edt = mEditPassword.getEdittext();
            mStart = edt.getSelectionStart();
            mEnd = edt.getSelectionEnd();
            // The listener is detached so that the setText below does not trigger this method
            // again.
            edt.removeTextChangedListener(this);
            if (!TextUtils.isEmpty(edt.getText())) {
                // Trims from just before the cursor until the text fits. For example, with 21
                // characters and the cursor at 21, delete(20, 21) removes the last typed character
                // and moves the cursor back to 20.
                while (s.toString().length() > MAX_PASSWORD_LENGTH) {
                    s.delete(mStart - 1, mEnd);
                    --mStart;
                    --mEnd;
                }
            }
            // setText moves the cursor, so the saved selection start is put back right after.
            edt.setText(s);
            edt.setSelection(mStart);
            edt.addTextChangedListener(this);

            String password = mEditPassword.getEdittext().getText().toString();
            // For example, "abcd1234" enables Save, while "abcdefgh" (no digit) or "a1" (too
            // short) leaves it disabled.
            if (!TextUtils.isEmpty(password) && checkPasswordLength(password) && checkPasswordFormat(password)) {
                mButtonSave.setEnabled(true);
                mButtonSave.setBackgroundResource(R.drawable.bg_platform_btn);
                mButtonSave.setTextColor(getResources().getColor(R.color.white));
            } else {
                mButtonSave.setEnabled(false);
                mButtonSave.setBackgroundResource(R.drawable.btn_stroke_grey);
                mButtonSave.setTextColor(getResources().getColor(R.color.color_A5A5A5));
            }
        }
    };


    private boolean checkPasswordLength(String password) {
        return password.length() >= MIN_PASSWORD_LENGTH && password.length() <= MAX_PASSWORD_LENGTH;
    }

    /**
     * Characters that are neither digits nor letters, such as symbols, are allowed but count
     * toward neither requirement; Character.isLetter also accepts non-ASCII letters.
     */
    private boolean checkPasswordFormat(String password) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                hasDigit = true;
            } else if (Character.isLetter(password.charAt(i))) {
                hasLetter = true;
            }
        }
        return hasDigit && hasLetter;
    }

    private void save() {
        showLoading();
        // Access-point mode is sent as enabled, with an empty SSID and the typed password.
        AVIOCTRLDEFs.ApInfo apInfo = new AVIOCTRLDEFs.ApInfo();
        apInfo.apEnable = 1;
        apInfo.apSsid =  "";
        apInfo.apPwd = mEditPassword.getEdittext().getEditableText().toString();
        mAntsCamera.getCommandHelper().setApMode(apInfo, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer status) {
                dismissLoading(Activity.RESULT_OK);
                // A status of 0 is treated as failure and any other value as success; a transport
                // error in onError also goes to setFail.
                if (status == 0) {
                    setFail();
                } else {
                    setSuccess();
                }
                AntsLog.d("setAp", "onResult " + status);
            }

            @Override
            public void onError(int code) {
                dismissLoading(Activity.RESULT_OK);
                setFail();
            }
        });
    }

    /**
     * Hides the input panel and the title bar, and relabels Save as Retry so that the next click
     * in onClick restores input mode.
     */
    private void setFail() {
        mType = TYPE_FAIL;
        mInputPassword.setVisibility(View.GONE);
        mSetFail.setVisibility(View.VISIBLE);
        mImageClose.setVisibility(View.VISIBLE);
        hideTitleBar(true);
        hideNavigationIcon(true);
        mButtonSave.setText(R.string.retry);
    }

    private void setSuccess() {
        // Other screens subscribed to FinishActivityEvent, such as Wait4GConnectionActivity,
        // finish themselves when this is posted.
        RxBus.getInstance().post(new FinishActivityEvent());
        mType = TYPE_SUCCESS;
        mInputPassword.setVisibility(View.GONE);
        mSetSuccess.setVisibility(View.VISIBLE);
        mImageClose.setVisibility(View.VISIBLE);
        hideTitleBar(true);
        hideNavigationIcon(true);
        // The button is hidden on success, so only the close image can leave this state.
        mButtonSave.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_save) {
            // In TYPE_SUCCESS the button is hidden, so only the input and fail states are handled
            // here.
            if (mType == TYPE_INPUT) {
                save();
            } else if (mType == TYPE_FAIL) {
                mType = TYPE_INPUT;
                mInputPassword.setVisibility(View.VISIBLE);
                mSetFail.setVisibility(View.GONE);
                mImageClose.setVisibility(View.GONE);
                hideTitleBar(false);
                hideNavigationIcon(false);
                mButtonSave.setText(R.string.save);
            }
        } else if (v.getId() == R.id.image_close) {
            finish();
        }
    }
}
