/*
 * A dialog that loads an image code from the cloud client, lets the user type it, and submits it
 * along with the stored phone value to an SMS validation call. onCreateView binds the views and
 * fetches the first image, and tapping the image fetches a new one. Pressing OK trims the input
 * and submits it, and the numeric result code either dismisses the dialog and notifies the
 * listener or shows a toast. The view fields set in onCreateView are shared with the asynchronous
 * callbacks, and phone must be set through show(manager, String) before a submit can send anything
 * other than null.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.listener.VerificationDialogListener;
import com.dorvania.yicamera.util.CameraUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.log.AntsLog;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class VerificationDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "VerificationDialogFragment";

    private View btnOk;
    private EditText tvVerifyCodeInput;
    private ImageView ivClose;
    private ImageView ivVerifyCode;
    private VerificationDialogListener mListener;
    /**
     * Assigned only in show(FragmentManager, String), and passed as the first argument of
     * doGetSmsValidationCode, where the client receives it as countryCode.
     */
    private String phone;
    private ProgressBar pbLoading;

    public VerificationDialogFragment() {
    }

    public static VerificationDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Not cancelable, so back presses and outside taps do not close it; inside this class only the
     * close icon or a 20000 result dismisses it.
     */
    public static VerificationDialogFragment newInstance(VerificationDialogListener listener) {
        VerificationDialogFragment fragment = new VerificationDialogFragment();
        fragment.setDialogClickListener(listener);
        fragment.cancelable(false);
        return fragment;
    }

    /**
     * The client is built with null country and code because only image bytes are requested. Both
     * callbacks hide the spinner and clear the input so typed text never refers to an older image.
     */
    private void refreshCode() {
        AntsLog.d(TAG, "onClick refreshCode iN");
        pbLoading.setVisibility(View.VISIBLE);
        CloudApiClient mCloudService;
        mCloudService = new CloudApiClient(null, null);
        mCloudService.getValidationCode(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                AntsLog.d(TAG, "onClick refreshCode onSuccess");
                pbLoading.setVisibility(View.INVISIBLE);
                Drawable drawable = CameraUtil.decodeDrawable(AntsApplication.getAntsApplication().getResources(), binaryData);
                if (ivVerifyCode != null) {
                    // A null Drawable means the bytes could not be decoded, so the error image
                    // replaces the code image.
                    if (drawable != null) {
                        ivVerifyCode.setImageDrawable(drawable);
                    } else {
                        ivVerifyCode.setImageResource(R.drawable.ic_code_error);
                    }
                }
                if (tvVerifyCodeInput != null) {
                    tvVerifyCodeInput.setText("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                AntsLog.d(TAG, "onClick refreshCode onFailure");
                pbLoading.setVisibility(View.INVISIBLE);
                ivVerifyCode.setImageResource(R.drawable.ic_code_error);
                tvVerifyCodeInput.setText("");
            }
        });
    }

    /**
     * getActivity is null once the fragment is detached, for example when a response arrives after
     * dismissal, and the toast is then skipped.
     */
    private void showToastShort(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public VerificationDialogFragment cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public void doGetSmsValidationCode(String countryCode, String verifyCode) {
        CloudApiClient mCloudService = new CloudApiClient(countryCode, verifyCode);
        mCloudService.getSmsValidationCode(countryCode, verifyCode, new JsonResponseHandler() {

            // This callback always shows the unknown-error toast, whatever the status.
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "doGetSmsValidationCode onYiFailure statusCode=" + response);
                showToastShort(R.string.yi_user_error_unknown);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "doGetSmsValidationCode onSuccess statusCode=" + response);
                // A response with no "code" defaults to -1 and so reaches the unknown-error
                // branch; {"code":41502}, for example, gives the send-failed message.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    // The dialog is dismissed before onCodeSubmit runs, and an empty string is
                    // passed as the code.
                    dismissAllowingStateLoss();
                    mListener.onCodeSubmit(VerificationDialogFragment.this, "");
                } else if (code == 40120) {
                    showToastShort(R.string.yi_user_error_sms_validation_code);
                } else if (code == 41502) {
                    showToastShort(R.string.yi_user_error_sms_send_failed);
                } else {
                    showToastShort(R.string.yi_user_error_unknown);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The close icon's id comes from the com.syvolin.cloud R class, while the other ids come
        // from the app's R class.
        if (i == com.syvolin.cloud.R.id.ivClose) {
            this.dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onVerifyCancel(this);
            }

        } else if (i == R.id.btnOk) {
            // Without a listener, pressing OK does nothing at all, not even the empty-input check.
            if (mListener != null) {
                // Trimming makes whitespace-only input count as empty, so "  ab12 " is submitted
                // as "ab12".
                String codeTemp = tvVerifyCodeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(codeTemp)) {
                    doGetSmsValidationCode(phone, codeTemp);
                } else {
                    showToastShort(R.string.yi_user_error_validation_code_empty);
                }
            }

        } else if (i == R.id.tvVerifyCodeInput) {
            // Tapping the input field itself triggers the resend callback.
            if (mListener != null) {
                mListener.onResendCode(this);
            }

        } else if (i == R.id.ivVerifyCode) {
            this.refreshCode();
            if (mListener != null) {
                mListener.onVerifyDismiss(this);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme 0 keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the layout's own background define the dialog's
        // visible shape.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The root of the inflated layout is cast to LinearLayout, so the layout's root element
        // must be one.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_verification_dialog, container);
        btnOk = v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        tvVerifyCodeInput = (EditText) v.findViewById(R.id.tvVerifyCodeInput);
        tvVerifyCodeInput.setOnClickListener(this);

        ivClose = (ImageView) v.findViewById(com.syvolin.cloud.R.id.ivClose);
        ivClose.setOnClickListener(this);

        ivVerifyCode = (ImageView) v.findViewById(R.id.ivVerifyCode);
        ivVerifyCode.setOnClickListener(this);

        pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
        // The fetch starts only after pbLoading is bound, because refreshCode shows the spinner
        // straight away.
        refreshCode();

        return v;
    }



    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is 75% of the screen, so a 1080 px display gives 810 px. This is applied in
            // onStart, where the dialog window already exists.
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public VerificationDialogFragment setDialogClickListener(VerificationDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int b = super.show(transaction, tag);
        // Running the pending transactions commits the show synchronously, so the dialog is
        // attached by the time this returns.
        getFragmentManager().executePendingTransactions();
        return b;
    }

    /**
     * This goes through show(manager, String), which stores its string argument in phone. Here
     * the phone already held is passed, so it stays as it was; the same happens in the overload
     * below.
     */
    public void show(FragmentManager manager) {
        show(manager, phone);
    }

    public void show(FragmentManager manager, VerificationDialogListener listener) {
        // The listener is replaced before showing, so this overload can attach one that
        // newInstance() left null.
        setDialogClickListener(listener);
        show(manager, phone);
    }

    @Override
    public void show(final FragmentManager manager, String phone) {
        // The string argument is kept as phone, while the fragment tag is always the fixed name,
        // so FragmentManager finds the dialog by that name and not by phone.
        this.phone = phone;
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, "VerificationDialogFragment");
    }
}
