/*
 * Runs the SMS-verified step of account deletion. When its view is created, it shows the user's
 * masked number, starts a 60-second resend countdown and requests an SMS code of type "2". Typing
 * a non-blank code enables the confirm button. Confirm sends the code to the delete-account API,
 * and on result code 20000 it logs the user out and restarts the app at LoginPlatformActivity in a
 * fresh task. Once the countdown ends, the resend label opens a VerificationDialogFragment.
 * Submitting that dialog restarts the countdown and requests a new SMS. The countdown timer is
 * cancelled in onDestroyView and in dismissAllowingStateLoss.
 */
package com.dorvania.yicamera.loginoff;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.fragment.VerificationDialogFragment;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.listener.VerificationDialogListener;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.syvolin.log.AntsLog;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfirmLoginOffSendMessageDialog extends DialogFragment implements View.OnClickListener{
    private TextView tv_number;
    private TextView tv_time;
    private TextView tv_confirm;
    private EditText et_code;
    /**
     * Set from the codeId that the verification dialog submits.
     */
    private String validationCodeId;
    /**
     * Recreated and started by each initTimer call.
     */
    private CountDownTimer timer;

    private  String TAG="ConfirmLoginOffSend";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm_login_off_send_message, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the first confirmation dialog, tapping outside this one cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        getActivity().getResources().getDisplayMetrics();
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        tv_number=view.findViewById(R.id.tv_number);
        // Requires a logged-in user, because getUser() is dereferenced without a check here and in
        // the request and delete calls.
        String num=UserManager.getInstance().getUser().getUserMobile();
        String tip=getActivity().getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_sent);
        // Prefixes the masked number with the "SMS sent" text; a number like 13812345678 shows as
        // 138****5678.
        tv_number.setText(tip+" "+num.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        String resend=getActivity().getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_resend);
        Log.e("==","=="+resend);
        tv_time=view.findViewById(R.id.tv_time);
        // Starts disabled with the full 60s label, so resend is unavailable until the timer's
        // onFinish enables it.
        tv_time.setText(resend+" （60s）");
        tv_time.setEnabled(false);
        tv_time.setOnClickListener(this);
        et_code=view.findViewById(R.id.et_code);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // tv_confirm is assigned later in initView, but this callback only fires on user
                // edits after initView returns, so the field is set by then. Non-blank trimmed
                // text enables confirm and reports enter_smscode on each such edit.
                String content=et_code.getText().toString().trim();
                if (!TextUtils.isEmpty(content)){
                    tv_confirm.setEnabled(true);
                    StatisticHelper.reportEvent(getActivity(), "enter_smscode",new HashMap<String,String>());
                }else {
                    tv_confirm.setEnabled(false);
                }
            }
        });
        tv_confirm=view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        // Disabled until the user types something, matching the watcher's rule.
        tv_confirm.setEnabled(false);
        // The countdown starts before the SMS request is sent, so the resend label counts down
        // whatever the request's outcome.
        initTimer();
        doGetSmsValidationCode(UserManager.getInstance().getUser().getUserMobile(),"","2") ;
    }

    private void sendMessage(){

    }

    /**
     * Despite its name, shows the verification dialog, tagged with the user's account. Submitting
     * it stores the codeId, restarts the countdown and requests another SMS code of type "2".
     */
    private void showToast() {
        VerificationDialogFragment.newInstance().setDialogClickListener(new VerificationDialogListener() {
            @Override
            public void onVerifyCancel(VerificationDialogFragment dialogFragment) {

            }

            @Override
            public void onCodeSubmit(VerificationDialogFragment dialogFragment, final String codeId) {
                validationCodeId=codeId;
                initTimer();
                doGetSmsValidationCode(UserManager.getInstance().getUser().getUserMobile(),"","2") ;
            }

            @Override
            public void onResendCode(VerificationDialogFragment dialogFragment) {

            }

            @Override
            public void onVerifyDismiss(VerificationDialogFragment dialogFragment) {

            }
        }).show(getActivity().getSupportFragmentManager(), UserManager.getInstance().getUser().getUserAccount());
    }
    private void initTimer() {
        // 60 000 ms total with 1 000 ms ticks drives the "(Ns)" resend label.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, e.g. 59 990 ms gives 59. A final tick
                // under 1 000 ms gives 0 and is skipped, leaving the last label until onFinish.
                long millis=millisUntilFinished/1000;
                if (millis>0){
                    // Skips UI updates once the fragment is detached or its activity is finishing,
                    // because the timer outlives neither safely.
                    if (getActivity()!=null&&!getActivity().isFinishing()){
                        tv_time.setEnabled(false);
                        tv_time.setTextColor(Color.parseColor("#b0b0bd"));
                        String resend=getActivity().getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_resend);
                        tv_time.setText(resend+" （"+millis+"s）");
                    }
                }
            }

            @Override
            public void onFinish() {
                if (getActivity()!=null&&!getActivity().isFinishing()){
                    // Re-enables resend and switches to the accent color with the plain label,
                    // without a seconds suffix.
                    tv_time.setEnabled(true);
                    String resend=getActivity().getResources().getString(R.string.profile_delete_account_pop_unbind_SMS_resend);
                    tv_time.setText(resend);
                    tv_time.setTextColor(Color.parseColor("#267BDF"));
                }
            }
        };
        timer.start();
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            // Stops ticks before the views they update are destroyed.
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The timer is cancelled here and in onDestroyView. If super throws, the exception is
        // caught and the cancel here is skipped.
        try {
            super.dismissAllowingStateLoss();
            if (timer != null) {
                timer.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * 删除用户信息
     */
    public void doDeleteUserInformation(String code){
        // The client is created with the user's token pair, and the same pair is passed again
        // together with the account and the typed code.
        CloudApiClient cloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret());
        cloudApiClient.deleteAccountWithCode(UserManager.getInstance().getUser().getUserToken(),
                UserManager.getInstance().getUser().getUserTokenSecret(),UserManager.getInstance().getUser().getUserAccount(),code, new JsonResponseHandler() {

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d("response", response == null ? "null" : response.toString());
                // A missing code becomes -1. Codes 20000, 40111, 40120 and 20264 are handled, and
                // any other code falls through the switch with no feedback.
                int code = response.optInt("code", -1);
                switch (code) {
                    case 20000:
                       // Logs out before dismissing and navigating, so the login screen starts
                       // without a session.
                       UserManager.getInstance().logout2(AntsApplication.getAntsApplication());
                       dismissAllowingStateLoss();
                        Intent intent = new Intent(AntsApplication.getAntsApplication(), LoginPlatformActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // CLEAR_TASK with NEW_TASK removes the existing activities, so Back cannot
                        // return to the deleted account's screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Navigation happens only while the fragment is still attached to an
                        // activity.
                        if (getActivity()!=null){
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                        break;
                    case 40111:
                    // Both codes mean a wrong verification code.
                    case 40120:
                        if (getActivity()!=null){
                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.account_err_verifyCode),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 20264:
                        if (getActivity()!=null){
                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.account_phone_login_sms_limit),Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            @Override
            public void onResult(int statusCode, String response) {
                try {
                    // A non-JSON result shows the generic error. The try/catch covers the case
                    // where the fragment is already detached and getActivity() returns null.
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.yi_user_error_unknown), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests an SMS code through CloudApiClient.callApi. Callers here pass an empty country code
     * and type "2". On a JSON reply, 20000 is silent success, 40120, 20264 and 41502 map to
     * specific toasts, and any other code shows the generic error.
     */
    public void doGetSmsValidationCode(String mobile, final String countryCode, final String type) {
        Log.e("==","获取验证码");
        CloudApiClient cloudApiClient = new CloudApiClient(mobile, countryCode);
        cloudApiClient.callApi(mobile, countryCode, type, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d("===", "doGetSmsValidationCode onSuccess statusCode=" + response);

                // -1 when the reply has no code, which lands in the default branch.
                int code = response.optInt("code", -1);
                switch (code) {
                    case 20000:
                        break;
                    case 40120:
                        try {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.yi_user_error_sms_validation_code), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 20264:
                        try {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.account_phone_login_sms_limit), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 41502:
                        try {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.yi_user_error_sms_send_failed), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    default: {
                        try {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.yi_user_error_unknown), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    }

                }
            }
            @Override
            public void onResult(int statusCode, String response) {
                try {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.yi_user_error_unknown), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_time:
                // Only reports the event and opens the verification dialog; the new SMS is
                // requested after that dialog is submitted.
                StatisticHelper.reportEvent(getActivity(), "resent_smscode",new HashMap<String,String>());
                showToast();
                break;
            case R.id.tv_confirm:

                // Sends the code exactly as typed, without trimming. Empty input shows a message
                // through the host, which must be a BaseActivity for the cast to succeed.
                if (!TextUtils.isEmpty(et_code.getText().toString())){
                    doDeleteUserInformation(et_code.getText().toString());
                    StatisticHelper.reportEvent(getActivity(), "delete",new HashMap<String,String>());
                }else {
                    ((BaseActivity)getActivity()).getHelper().showMessage(getActivity().getResources().getString(R.string.yi_user_error_code_input));
                }
                break;
        }
    }
}
