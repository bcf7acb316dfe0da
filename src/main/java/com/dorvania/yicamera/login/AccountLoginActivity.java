/*
 * Runs a login screen with two modes that tvChangeType switches between: phone number plus SMS
 * code, sent through CloudApiClient, and account plus password, sent through UserManager. A shared
 * TextWatcher and the agreement toggle keep the sign-in button enabled only while both fields hold
 * text and the agreement is selected. On result code 20000, both paths mark the app logged in,
 * start a cloud state query, route onward through startMainActivity, and report app info in
 * setConfig. Other codes go to handleError, which maps known codes to field errors. A 60-second
 * CountDownTimer limits how often SMS codes can be requested, and onDestroy cancels it.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.AppStateManager;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.login.WelcomeGuideActivity;
import com.dorvania.yicamera.activity.user.UserPasswordChangeActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class AccountLoginActivity extends SimpleBarRootActivity implements EdittextLayout.OnPasswordEyeClickListener {
    private String TAG = "AccountLoginActivity";
    private EdittextLayout etEmail, etPassword;
    private TextView btnSignIn, tvSendVerifyCode, tvSignUp;
    private TextView tvAgreement;
    private TextView tvChangeType;
    /**
     * 0 is the phone-plus-SMS-code mode that initView sets up, and 1 is account-plus-password;
     * tvChangeType flips it and the sign-in click branches on it.
     */
    private int currentType = 0;

    /**
     * A new timer is created on each code request and cancelled in onDestroy; it stays null until
     * the first request.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        hideTitleBar(false);
        // initView looks up views in the layout set above, so it has to run after setContentView.
        initView();
    }

    private void initView() {
        etEmail = findView(R.id.etEmail);
        etPassword = findView(R.id.etPassword);
        tvChangeType = findView(R.id.tvChangeType);
        btnSignIn = findView(R.id.btnSignIn);
        // Starts disabled; the text watcher and the agreement click enable it once both fields
        // hold text and the agreement is selected.
        btnSignIn.setEnabled(false);
        btnSignIn.setOnClickListener(this);
        tvSendVerifyCode = findView(R.id.tvSendVerifyCode);
        tvSendVerifyCode.setOnClickListener(this);
        tvSignUp = findView(R.id.tvSignUp);
        // Sets up the initial SMS-code mode: no eye icon and the code shown as plain text. The
        // mode-0 branch of the tvChangeType click restores these same settings.
        etPassword.getRightIcon().setVisibility(View.INVISIBLE);
        etPassword.getEdittext().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Set after setInputType because password input variations switch the field to a monospace
        // typeface.
        etPassword.getEdittext().setTypeface(Typeface.SANS_SERIF);
        etPassword.getEdittext().setSelected(true);
        //用户协议
        tvAgreement = findViewById(R.id.tvAgreement);
        // The agreement starts selected, so at first the sign-in button only waits on the two
        // fields.
        tvAgreement.setSelected(true);
        // LinkMovementMethod makes any link spans in the agreement text respond to taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelected is the state before the toggle, so the button follows the new state
                // !isSelected. For example, if the agreement was selected and both fields are
                // filled, the tap deselects it and disables sign-in. With an empty field the
                // button is left alone because it is already disabled.
                boolean isSelected = tvAgreement.isSelected();
                tvAgreement.setSelected(!isSelected);
                if (!isEditTextEmpty()) {
                    btnSignIn.setEnabled(!isSelected);
                }
            }
        });
        setListener();
    }

    /**
     * Both input fields share this watcher, so any edit to either field recomputes the button from
     * both fields plus the agreement. Clearing either field therefore disables sign-in.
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
            boolean enableSignIn = !TextUtils.isEmpty(etEmail.getEdittext().getText().toString()) &&
                    !TextUtils.isEmpty(etPassword.getEdittext().getText().toString()) &&
                    tvAgreement.isSelected();
            if (enableSignIn) {
                btnSignIn.setEnabled(true);
            } else {
                btnSignIn.setEnabled(false);
            }
        }
    };

    private void setListener() {

        // setFilters replaces any filters already on the field; the maximum lengths come from
        // integer resources.
        etEmail.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
        etPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        etPassword.setOnPasswordEyeClickListener(this);
        tvChangeType.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        etEmail.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getEdittext().addTextChangedListener(textWatcher);

    }

    private boolean isEditTextEmpty() {
        return TextUtils.isEmpty(etEmail.getEdittext().getText().toString())
                || TextUtils.isEmpty(etPassword.getEdittext().getText().toString());
    }

    @Override
    public void onPasswordEyeClicked() {
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_LOGIN);
    }

    /**
     * 登录
     */
    private void login(String email, final String password) {
        showLoading();
        // Of the two onResult overloads, only the Boolean one can succeed; the Bundle overload is
        // always routed to handleError.
        UserManager.getInstance().loginYiAccountByMobileOrEmail(email, password, new ResultCallback<Boolean>() {
            @Override
            public void onResult(int code, Boolean response) {
                dismissLoading();
                // 20000 is the success code on both login paths and in the SMS-code request.
                if (code == 20000) {
                    AppStateManager.getInstance().onLoginSuccess();
                    // The subscriber ignores the emitted value, and the flow goes straight on to
                    // startMainActivity without waiting for the query.
                    CloudManager.getInstance().queryCloudState(ParamsConst.INSTANCE.getNEUTRAL()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<Boolean>(){

                                @Override
                                public void onNext(Boolean aBoolean) {

                                }
                            });
                    // startMainActivity calls finish, which only schedules teardown, so setConfig
                    // still runs afterward.
                    startMainActivity();
                    setConfig();
                } else {
                    handleError(code);
                }

            }

            @Override
            public void onResult(int code, Bundle data) {
                AntsLog.e("==", "==" + code);
                dismissLoading();
                handleError(code);
            }

        });
    }

    //手机验证码登录
    private void loginCode(final String account, String password) {
        showLoading();
        // No token or secret is passed; the user's token is only filled in from this call's
        // response.
        final CloudApiClient client = new CloudApiClient(null, null);
        client.loginRegisterByMobile(account, password, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String body) {
                // This is the non-JSON path. Its status code goes to handleError, so a status
                // missing from that table shows the generic error message.
                dismissLoading();
                handleError(statusCode);
            }

            @Override
            public void onJsonResult(int code, JSONObject json) {
                dismissLoading();
                //获取用户信息
                int retCode = json.optInt("code", -1);
                if (retCode == 20000) {
                    //成功 编辑用户信息
                    PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", account);
                    // Fills the shared User object in place from the response's data fields; the
                    // user type is fixed to "20" on this path.
                    User user = UserManager.getInstance().getUser();
                    JSONObject data = json.optJSONObject("data");
                    user.setUserAccount(data.optString("userid"));
                    user.setUserEmail(data.optString("email"));
                    user.setUserNickName(data.optString("name"));
                    user.setUserIcon(data.optString("img"));
                    user.setUserMobile(data.optString("mobile"));
                    user.setUserToken(data.optString("token"));
                    user.setUserTokenSecret(data.optString("token_secret"));
                    user.setUserType("20");

                    // Runs after setUserAccount, so it compares the stored LAST_USER_ID against
                    // the account that just logged in.
                    checkLastUser();
                    //是否第一次登录标记
                    boolean firstLoginFlag = data.optBoolean("flag");
                    // The server's "flag" is stored, so startMainActivity opens the welcome guide
                    // on a first SMS login.
                    getHelper().putBoolean("FIRST_LOGIN_FLAG", firstLoginFlag);
                    AppStateManager.getInstance().onLoginSuccess();
                    CloudManager.getInstance().queryCloudState(ParamsConst.INSTANCE.getNEUTRAL()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<Boolean>(){

                                @Override
                                public void onNext(Boolean aBoolean) {

                                }
                            });
                    startMainActivity();
                    setConfig();
                } else {
                    handleError(retCode);
                }
            }
        });
    }

    private boolean checkWeakPassword(String password) {
        int passwordStrength = ValidatorUtil.checkPasswordStrength(password);
        if (passwordStrength == -1) {
            PreferenceHelper.getInstance().putBoolean("USER_IS_WEEK_PASSWORD", true);
            getHelper().showConfirmDialog(
                    R.string.yi_user_password_week_prompt
                    , R.string.cancel
                    , R.string.yi_user_password_to_change
                    , new DialogButtonListener() {
                        @Override
                        public void onNegativeClick(SimpleDialogFragment fragment) {
                        }

                        @Override
                        public void onPositiveClick(SimpleDialogFragment fragment) {
                            toActivity(UserPasswordChangeActivity.class);
                        }
                    }
            );
            return true;
        } else {
            PreferenceHelper.getInstance().remove("USER_IS_WEEK_PASSWORD");
            return false;
        }
    }

    /**
     * Maps server codes to messages on the matching field. 40111 and 40120 both show the
     * verification-code error, and any unlisted code, such as an HTTP status from loginCode's
     * failure path, shows a generic message.
     */
    private void handleError(int statusCode) {
        switch (statusCode) {
            case 20261:
                etPassword.showError(getString(R.string.yi_user_error_password));
                // Clearing the field also fires the text watcher, which disables sign-in until a
                // new password is typed.
                etPassword.getEdittext().setText("");
                break;
            case 20253:
                etEmail.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 20264:
                etPassword.showError(getString(R.string.account_phone_login_sms_limit));
                break;
            case 40110:
                etEmail.showError(getString(R.string.yi_user_error_email_not_activated));
                break;
            case 40111:
            case 40120:
                etPassword.showError(getString(R.string.account_err_verifyCode));
                break;
            default:
                getHelper().showMessage(getString(R.string.yi_user_error_unknown));
                break;
        }
    }

    /**
     * Removes the stored deviceShareRecentContacts entry when the account now logged in differs
     * from LAST_USER_ID.
     */
    private void checkLastUser() {
        String lastUser = PreferenceHelper.getInstance().getString("LAST_USER_ID");
        AntsLog.d(TAG, "checkLastUser lastUser=" + lastUser + " user.getUserAccount()=" + UserManager.getInstance().getUser().getUserAccount());
        if (!lastUser.equals(UserManager.getInstance().getUser().getUserAccount())) {
            PreferenceHelper.getInstance().remove("deviceShareRecentContacts");
        }
    }


    private void startMainActivity() {
        //将账号保存到本地
        PreferenceHelper.getInstance().putString(RegionConfig.getSelectedCountry(), etEmail.getEdittext().getText().toString().trim());

        //添加隐私协议管理
        saveAgreementPolicyVersionNum();
        // Falls back to true when no value is stored, which sends the user to the welcome guide
        // instead of MainActivity.
        if (getHelper().getBoolean("FIRST_LOGIN_FLAG", true)) {
            Intent intent = new Intent(this, WelcomeGuideActivity.class);
            // CLEAR_TASK together with NEW_TASK starts the target in a fresh task with the back
            // stack cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Stores the agreement and policy version numbers for the user's region, and the first
     * matching branch wins. An Israeli user on the EU server fails the first test and gets the ISR
     * keys. Taiwan is excluded from the SEA branch in the same way. If no region matches, nothing
     * is stored.
     */
    private void saveAgreementPolicyVersionNum() {
        if (RegionConfig.isEuServer() && !RegionConfig.isIsraelCountry()) {
            int eu_agreement_version_num = getResources().getInteger(R.integer.agreement_eu_version_num);
            int eu_policy_version_num = getResources().getInteger(R.integer.policy_eu_version_num);
            getHelper().putInt("AGREEMENT_EU_VERSION_NUM", eu_agreement_version_num);
            getHelper().putInt("POLICY_EU_VERSION_NUM", eu_policy_version_num);
        } else if (RegionConfig.isIsraelCountry()) {//以色列
            int isr_agreement_version_num = getResources().getInteger(R.integer.agreement_isr_version_num);
            int isr_policy_version_num = getResources().getInteger(R.integer.policy_isr_version_num);
            getHelper().putInt("AGREEMENT_ISR_VERSION_NUM", isr_agreement_version_num);
            getHelper().putInt("POLICY_ISR_VERSION_NUM", isr_policy_version_num);
        } else if (RegionConfig.isUsaServer()) {
            int usa_agreement_version_num = getResources().getInteger(R.integer.agreement_usa_version_num);
            int usa_policy_version_num = getResources().getInteger(R.integer.policy_usa_version_num);
            getHelper().putInt("AGREEMENT_USA_VERSION_NUM", usa_agreement_version_num);
            getHelper().putInt("POLICY_USA_VERSION_NUM", usa_policy_version_num);
        } else if (RegionConfig.isSeaServer() && !RegionConfig.isTaiwanCountry()) {
            int sea_agreement_version_num = getResources().getInteger(R.integer.agreement_sea_version_num);
            int sea_policy_version_num = getResources().getInteger(R.integer.policy_sea_version_num);
            getHelper().putInt("AGREEMENT_SEA_VERSION_NUM", sea_agreement_version_num);
            getHelper().putInt("POLICY_SEA_VERSION_NUM", sea_policy_version_num);
        } else if (RegionConfig.isTaiwanCountry()) {
            int tw_agreement_version_num = getResources().getInteger(R.integer.agreement_tw_version_num);
            int tw_policy_version_num = getResources().getInteger(R.integer.policy_tw_version_num);
            getHelper().putInt("AGREEMENT_TW_VERSION_NUM", tw_agreement_version_num);
            getHelper().putInt("POLICY_TW_VERSION_NUM", tw_policy_version_num);
        }
    }

    private void setConfig() {
        // If the package lookup fails or gives an empty version name, nothing is reported.
        String versionName = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(versionName)) {
            return;
        } else {
            // Reported as "1" or "0"; the city code defaults to an empty string, and the handler
            // below ignores the response.
            String dogfoodFlag = RegionConfig.dogfoodBuild ? "1" : "0";
            String cityCode = PreferenceHelper.getInstance().getStringOrDefault("KEY_CITY_CODE", "");
            AccountApi accountApi = new AccountApi();
            accountApi.reportAppInfo(
                    UserManager.getInstance().getUser().getUserAccount(),
                    versionName,
                    dogfoodFlag,
                    RegionConfig.getSelectedServer(),
                    RegionConfig.resolveLocaleTag(),
                    cityCode,
                    new JsonResponseHandler() {
                        @Override
                        public void onResult(int statusCode, String body) {

                        }

                        @Override
                        public void onJsonResult(int code, JSONObject json) {

                        }
                    });
        }

    }

    /**
     * Requests an SMS code with the current user's token. A transport failure always shows the
     * generic toast. In the JSON reply, 20000 is silent, 40120, 41502 and 20264 each get their own
     * message, and every other code gets the generic one.
     */
    public void doGetSmsValidationCode(String account, String extra, String type) {
        final CloudApiClient client = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret());
        client.callApi(account, extra, type, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String body) {
                AntsLog.d("===", "doGetSmsValidationCode onYiFailure statusCode=" + body);
                //失败 提示
                Toast.makeText(AccountLoginActivity.this, R.string.yi_user_error_unknown, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject json) {
                AntsLog.d("===", "doGetSmsValidationCode onSuccess statusCode=" + json);
                int retCode = json.optInt("code", -1);
                if (retCode == 20000) {
                } else if (retCode == 40120) {
                    Toast.makeText(AccountLoginActivity.this, getResources().getString(R.string.yi_user_error_sms_validation_code), Toast.LENGTH_SHORT).show();
                } else if (retCode == 41502) {
                    Toast.makeText(AccountLoginActivity.this, getResources().getString(R.string.yi_user_error_sms_send_failed), Toast.LENGTH_SHORT).show();
                } else if (retCode == 20264) {
                    Toast.makeText(AccountLoginActivity.this, getResources().getString(R.string.account_phone_login_sms_limit), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AccountLoginActivity.this, getResources().getString(R.string.yi_user_error_unknown), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Click listeners were registered with this, so taps on sign-in, send-code and the mode switch
     * all arrive here after the base class handles them.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvSendVerifyCode:
                //获取验证码
                if (ValidatorUtil.isValidPhone(etEmail.getEdittext().getText().toString())) {
                    // Only the timer's onFinish enables the button again, so it stays locked for
                    // the full 60 seconds even if the request fails.
                    tvSendVerifyCode.setEnabled(false);//点击之后让按钮不能点击
                    initTimer();
                    doGetSmsValidationCode(etEmail.getEdittext().getText().toString(), "", "0");
                } else {
                    etEmail.showError(getString(R.string.yi_user_error_mobile_format));
                }
                break;
            case R.id.tvChangeType:
                // Going from mode 0 to mode 1 hides sign-up and the send-code button, shows the
                // eye icon and masks the password input. The else branch reverses each of these
                // settings.
                if (currentType == 0) {//手机登录
                    currentType = 1;
                    tvSignUp.setVisibility(View.INVISIBLE);
                    etEmail.getEdittext().setHint(getResources().getString(R.string.account_login_enterAccount));
                    etPassword.getEdittext().setHint(getResources().getString(R.string.account_regist_password));
                    tvSendVerifyCode.setVisibility(View.GONE);
                    etPassword.getRightIcon().setVisibility(View.VISIBLE);
                    tvChangeType.setText(getResources().getString(R.string.account_login_code));
                    etPassword.getEdittext().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etPassword.getEdittext().setTypeface(Typeface.SANS_SERIF);
                    // Resets the eye icon to unselected to match the masked input just set.
                    etPassword.getRightIcon().setSelected(false);
                } else {//邮箱登录
                    currentType = 0;
                    tvSignUp.setVisibility(View.VISIBLE);
                    etEmail.getEdittext().setHint(getResources().getString(R.string.yi_user_phone_num_hint));
                    etPassword.getEdittext().setHint(getResources().getString(R.string.yi_user_error_code_input));
                    etPassword.getRightIcon().setVisibility(View.INVISIBLE);
                    tvSendVerifyCode.setVisibility(View.VISIBLE);
                    tvChangeType.setText(getResources().getString(R.string.account_PW_login));
                    etPassword.getEdittext().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etPassword.getEdittext().setTypeface(Typeface.SANS_SERIF);
                    etPassword.getEdittext().setSelected(true);

                }
                break;
            case R.id.btnSignIn:
                // The watcher checked untrimmed text, so a whitespace-only password enables the
                // button but trims to empty here. In password mode that case sends no request and
                // shows no message.
                String email = etEmail.getEdittext().getText().toString().trim();
                String password = etPassword.getEdittext().getText().toString().trim();
                boolean isPhone = ValidatorUtil.isValidPhone(email);
                boolean isEmail = ValidatorUtil.isValidEmail(email);
                AntsLog.e("===", "==111=");
                if (currentType == 0) {//手机login
                    AntsLog.e("===", "==222=");
                    if (isPhone) {
                        AntsLog.e("===", "==333=");
                        loginCode(email, password);
                    } else {
                        etEmail.showError(getString(R.string.yi_user_error_mobile_format));
                    }
                } else {//邮箱登录
                    // Password mode accepts an account in either phone or email format; only text
                    // matching neither is rejected.
                    if (!isPhone && !isEmail) {
                        etEmail.showError(getString(R.string.yi_user_error_email_format));
                    } else if (!TextUtils.isEmpty(password)) {
                        login(email, password);
                    }
                }
                break;
        }
    }

    private void initTimer() {
        // Counts down 60,000 ms in 1,000 ms steps. For example, a tick at 59,990 ms left shows 59
        // followed by the seconds character.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                //倒计时结束
                tvSendVerifyCode.setText(getResources().getString(R.string.yi_user_send_code));
                tvSendVerifyCode.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                //倒计时中
                long secondsLeft = millisUntilFinished / 1000;//计算倒计时的时间
                // A last tick with under 1,000 ms left gives 0 and is skipped; onFinish then
                // restores the label.
                if (secondsLeft > 0) {
                    tvSendVerifyCode.setText(secondsLeft + "秒");
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and onFinish from updating views of a destroyed activity;
        // the timer is null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }
}
