/*
 * Runs the first step of an email password reset. The user enters an email address and a
 * four-character image code, and the activity asks the cloud API to start the reset. On creation
 * it fetches a validation code id, then downloads the image for that id and shows it. The id is
 * kept in validationCodeId and sent with the reset request, so a request relies on an earlier
 * successful fetch. A failed reset maps the server code to a field error and fetches a fresh code
 * image. A reply code of 20000 opens ResetPasswordActivity2 with the email and closes this screen.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class ResetPasswordActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private ProgressBar pbLoading;
    private ImageView ivCode;
    private EdittextLayout etEmail;
    private EdittextLayout etCode;
    private TextView btnReset;

    /**
     * Id of the code image now on screen. refreshCode sets it from the server reply, and it is
     * sent with the reset request. It stays null until the first fetch returns and is replaced on
     * every successful refresh.
     */
    private String validationCodeId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the content view is
        // inflated.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTitle(getResources().getString(R.string.account_password_reset));
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        ivCode = (ImageView) findViewById(R.id.ivCode);
        etEmail = (EdittextLayout) findViewById(R.id.etEmail);
        // Caps email input at the length held in the email_max_length integer resource.
        etEmail.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
        etCode = (EdittextLayout) findViewById(R.id.etCode);
        // Caps the code at four characters, the exact length that checkValidation demands.
        etCode.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // Tapping the code image fetches a new id and a new image.
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCode();
            }
        });
        btnReset = (TextView) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReset();
            }
        });
        // One shared watcher on both fields keeps the reset button enabled only while both hold
        // text.
        etEmail.getEdittext().addTextChangedListener(textWatcher);
        etCode.getEdittext().addTextChangedListener(textWatcher);
        // Starts disabled because both fields are empty and the watcher runs only on later edits.
        btnReset.setEnabled(false);
        refreshCode();
    }

    /**
     * Returns the message to show under the email field, or null when the address passes. Empty
     * input is checked first, so it gets its own message instead of the format one.
     */
    private String checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return getString(R.string.yi_user_error_email_input);
        } else if (!ValidatorUtil.isValidEmail(email)) {
            return getString(R.string.yi_user_error_email_format);
        } else {
            return null;
        }
    }

    /**
     * Checks the email, then the code, and stops at the first failure, showing the error on that
     * field only. For example, a code of "ab1" is three characters after trimming, so it fails.
     */
    private boolean checkValidation() {
        String email = etEmail.getEdittext().getText().toString().trim();
        String errorEmail = checkEmail(email);
        if (errorEmail != null) {
            etEmail.showError(errorEmail);
            return false;
        }
        String code = etCode.getEdittext().getText().toString().trim();
        if (code.length() != 4) {
            etCode.showError(getString(R.string.yi_user_error_code));
            return false;
        }
        return true;
    }

    /**
     * Reads the trimmed fields again after validation and sends them with validationCodeId. email
     * is final because the callback passes it on to the next screen.
     */
    private void onReset() {
        if (!checkValidation()) {
            return;
        }

        showLoading();

        final String email = etEmail.getEdittext().getText().toString().trim();
        String code = etCode.getEdittext().getText().toString().trim();

        CloudApiClient client = new CloudApiClient(null, null);
        client.requestResetPwdByCode(email, code, validationCodeId, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String responseString) {
                // onResult gets a failed or non-JSON reply, and its code goes straight to
                // handleError, which also refreshes the code.
                dismissLoading();

                handleError(code);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                dismissLoading();
                // A reply with no numeric code field yields -1, which reaches the default case of
                // handleError.
                int code = json.optInt("code", -1);
                // 20000 means success. The next step gets the email under LOGIN_EMAIL, and finish
                // removes this screen so Back does not return to it.
                if (code == 20000) {
                    Intent intent = new Intent();
                    intent.putExtra("LOGIN_EMAIL", email);
                    intent.setClass(ResetPasswordActivity.this, ResetPasswordActivity2.class);
                    startActivity(intent);
                    finish();
                } else {
                    handleError(code);
                }
            }
        });
    }

    // Maps the server's error codes to field errors, then fetches a new validation code
    private void handleError(int errorCode) {
        // Any code not listed shows the unknown-error text with the number appended. For example,
        // -1 gives that text followed by "-1".
        switch (errorCode) {
            case 20253:
                etEmail.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 40110:
                etEmail.showError(getString(R.string.yi_user_error_email_not_activated));
                break;
            case 40120:
                etCode.showError(getString(R.string.yi_user_error_code));
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown) + errorCode);
        }
        // A new code is fetched after every failure, and each of its outcomes clears the typed
        // code.
        refreshCode();
    }

    /**
     * Only afterTextChanged acts. It checks the raw, untrimmed text, so spaces alone enable the
     * button even though checkValidation trims them.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(etEmail.getEdittext().getText().toString()) || TextUtils.isEmpty(etCode.getEdittext().getText().toString())) {
                btnReset.setEnabled(false);
            } else {
                btnReset.setEnabled(true);
            }
        }
    };

    /**
     * First of two chained requests. This one asks for a code id, and refreshCodeImg uses that id
     * to download the image. The spinner stays visible until the image request ends or this
     * request fails.
     */
    private void refreshCode() {
        pbLoading.setVisibility(View.VISIBLE);
        CloudApiClient client = new CloudApiClient(null, null);
        client.getValidationCodeId(new JsonResponseHandler() {
            @Override
            public void onResult(int code, String responseString) {
                // On failure the error image replaces the code and the typed code is cleared,
                // since no readable image is shown.
                pbLoading.setVisibility(View.INVISIBLE);
                ivCode.setImageResource(R.drawable.ic_code_error);
                etCode.getEdittext().setText("");
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject jsonObject) {
                // A null JSON object is handled like a failure. If the key is missing, optString
                // returns an empty string, and that is still stored and passed on.
                if (jsonObject != null) {
                    validationCodeId = jsonObject.optString("validationCodeId");
                    refreshCodeImg(validationCodeId);
                } else {
                    pbLoading.setVisibility(View.INVISIBLE);
                    ivCode.setImageResource(R.drawable.ic_code_error);
                    etCode.getEdittext().setText("");
                }
            }


        });
    }

    /**
     * The parameter shadows the field and holds the same value just stored. On success the bytes
     * are decoded to a drawable, with the error image as the fallback when decoding gives null.
     * Both outcomes hide the spinner and clear the typed code.
     */
    private void refreshCodeImg(String validationCodeId) {
        CloudApiClient client = new CloudApiClient(null, null);
        client.getValidationCodeById(validationCodeId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                pbLoading.setVisibility(View.INVISIBLE);
                Drawable drawable = CameraUtil.decodeDrawable(getResources(), bytes);
                if (drawable != null) {
                    ivCode.setImageDrawable(drawable);
                } else {
                    ivCode.setImageResource(R.drawable.ic_code_error);
                }
                etCode.getEdittext().setText("");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                pbLoading.setVisibility(View.INVISIBLE);
                ivCode.setImageResource(R.drawable.ic_code_error);
                etCode.getEdittext().setText("");
            }
        });
    }
}
