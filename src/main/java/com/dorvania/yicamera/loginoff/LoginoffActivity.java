/*
 * Lets the signed-in user delete their account. It shows the stored user's nickname, masked mobile
 * number and avatar, and keeps the confirm button disabled until a five-second countdown ends.
 * Tapping the button opens a confirmation dialog. On confirm, a user with a mobile number, or no
 * stored user at all, moves on to an SMS dialog, while a user without one goes straight to a
 * deletion request of type "1". A successful request replaces the confirmation dialog with a
 * reason dialog, and the countdown and all dialogs are kept in fields so onDestroy can cancel and
 * dismiss them.
 */
package com.dorvania.yicamera.loginoff;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.ToastUtil;
import com.dorvania.yicamera.view.CircularImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syvolin.babycam.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginoffActivity extends SimpleBarRootActivity {

    private CircularImageView iv_icon;
    /**
     * These dialog references are kept so dismissDialog can close whichever ones are open; each
     * field is overwritten whenever a new instance is shown.
     */
    private ConfirmLoginOffDialog dialog;
    private ConfirmLoginOffSendMessageDialog dialogSms;
    private ConfirmWXloginOffReasonDialog confirmWXloginOffReasonDialog;
    private CountDownTimer timer;
    private TextView tv_confirm;
    private User user;
    private TextView tv_name;
    private TextView tv_number;
    /**
     * Read from the "loginoff_wx" intent extra; here it only chooses which title string is shown.
     */
    boolean isLoginOffWX = false;


    private void initTimer() {
        // Five-second countdown that ticks once per second; tv_confirm stays disabled, as set in
        // onCreate, until onFinish runs.
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 3999 ms left gives 3 and the label reads the
                // button text plus "  （3s）"; under 1000 ms gives 0, which leaves the label
                // unchanged until onFinish.
                long second = millisUntilFinished / 1000;
                if (second > 0) {
                    String str = getResources().getString(R.string.profile_delete_account_confirm_button);
                    String count = "  （" + second + "s）";
                    tv_confirm.setText(str + count);
                }
            }

            @Override
            public void onFinish() {
                String str = getResources().getString(R.string.profile_delete_account_confirm_button);
                // onFinish restores the plain label and is the only place that enables the button.
                tv_confirm.setText(str);
                tv_confirm.setEnabled(true);
            }
        };
        timer.start();

        // Closes any confirmation dialog still open once the countdown has started.
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        if (dialogSms != null) {
            dialogSms.dismissAllowingStateLoss();
        }
    }

    private void loadIcon() {
        // Loads the avatar URL as a bitmap, shows ic_user_def until it arrives and center-crops it
        // into the circular view; the user field must already be set.
        RequestBuilder requestBuilder = (RequestBuilder) Glide.with(this).asBitmap().load(user.getUserIcon()).placeholder(R.drawable.ic_user_def);
        RequestBuilder options = (RequestBuilder) requestBuilder.centerCrop();
        options.into(iv_icon);
    }

    public void deleteWeChat(User user) {
        showLoading();
        // Asks for deletion of the account with type "1" and an empty third argument; both
        // callbacks hide the loading indicator shown here.
        new CloudApiClient(user.getUserToken(), user.getUserTokenSecret()).deleteAccountByType(user.getUserAccount(), "1", "", new JsonResponseHandler() {
            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                dismissLoading();
                LogUtil.infoWithTag("TAG", response == null ? "null" : response.toString());
                // A null body, a code other than "20000", or a body without "code" (getString
                // throws JSONException) all lead to the same failure toast.
                if (response == null) {
                    ToastUtil.showToast(getString(R.string.account_login_failed_hint1));
                    return;
                }
                try {
                    String code = response.getString("code");
                    if (TextUtils.equals(code, "20000")) {
                        //成功
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        try {
                            confirmWXloginOffReasonDialog = new ConfirmWXloginOffReasonDialog();
                            confirmWXloginOffReasonDialog.show(getSupportFragmentManager(), "TAG");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //失败
                        ToastUtil.showToast(getString(R.string.account_login_failed_hint1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getString(R.string.account_login_failed_hint1));
                }
            }

            // Responses that arrive here only hide the loading indicator and show no toast.
            @Override
            public void onResult(int statusCode, String response) {
                dismissLoading();
            }
        });
    }

    /**
     * dismissAllowingStateLoss lets this run after the activity state is saved, as it does from
     * onDestroy, without throwing IllegalStateException.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        if (dialogSms != null) {
            dialogSms.dismissAllowingStateLoss();

        }

        if (confirmWXloginOffReasonDialog != null) {
            confirmWXloginOffReasonDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_confirm) {
            try {
                dialog = new ConfirmLoginOffDialog();
                dialog.setConfirmListener(() -> {

                    // Reads the user fresh from UserManager rather than using the field set in
                    // onCreate.
                    User user = UserManager.getInstance().getUser();
                    // A null user or a non-empty mobile takes the SMS route; only a stored user
                    // with an empty mobile is deleted directly.
                    if (user == null || !TextUtils.isEmpty(user.getUserMobile())) {
                        dialogSms = new ConfirmLoginOffSendMessageDialog();
                        dialogSms.show(getSupportFragmentManager(), "TAG");
                    } else {
                        deleteWeChat(user);
                    }
                });
                dialog.show(getSupportFragmentManager(), "TAG");
            } catch (Exception e) {
                // Any exception from building or showing the dialogs is printed and then dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_off);
        isLoginOffWX = getIntent().getBooleanExtra("loginoff_wx", false);
        if (isLoginOffWX) {
            setTitle(getResources().getString(R.string.yi_user_current_account_delete));
        } else {
            setTitle(getString(R.string.account_login_deleteAccount));
        }
        iv_icon = (CircularImageView) findView(R.id.iv_icon);
        tv_name = (TextView) findView(R.id.tv_name);
        tv_number = (TextView) findView(R.id.tv_number);
        tv_confirm = (TextView) findView(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        // Stays disabled until the countdown's onFinish.
        tv_confirm.setEnabled(false);

        // Must be assigned before loadIcon, which reads this field.
        user = UserManager.getInstance().getUser();
        tv_name.setText(user.getUserNickName());
        String mobile = user.getUserMobile();
        if (!TextUtils.isEmpty(mobile)) {
            // The regex masks the middle four digits of an eleven-digit run, so 13812345678
            // becomes 138****5678; a number with no eleven-digit run is shown unchanged.
            tv_number.setText(getResources().getString(R.string.profile_delete_account_show_account) + " " + mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
        loadIcon();
        initTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        dismissDialog();
    }
}
