/*
 * Runs the sign-in screen: email or phone with password against the account service, plus a
 * Facebook SDK login that starts only after a terms dialog is accepted. onCreate sets up the
 * Facebook component, then initView wires the views, the input listeners and the Facebook callback
 * manager. onActivityResult hands SDK results to that manager, so a Facebook login reaches
 * setFaceBookData, then facebookLogin, which fills the shared User and leaves through
 * startMainActivity(String). Password login runs checkValidation, then a region-dependent
 * UserManager call, and on success notifies AppStateManager, queries cloud state, reports app info
 * through setConfig and leaves through startMainActivity(). Each onResume refills the email field
 * from a preference keyed by the selected country, and in the China region shows a policy dialog
 * until it is accepted.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.startup.AppInitializer;

import com.dorvania.yicamera.AppStateManager;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.user.UserPasswordChangeActivity;
import com.dorvania.yicamera.base.ActivityStackManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.login.RegisterStepOneActivity;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.startup.FacebookInitProviderInitializer;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.view.EdittextLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlatformInternationalActivity extends SimpleBarRootActivity implements View.OnClickListener, EdittextLayout.OnPasswordEyeClickListener {
    private static final String TAG = "LoginPlatformInternationalActivity";
    private TextView showCountryText;
    private TextView tvForgotPassword;
    private TextView tvSignUp;
    private TextView tvSignIn;
    private EdittextLayout etEmail;
    private EdittextLayout etPassword;
    /**
     * Filled lazily by isChina from the resource configuration on its first call. Later calls on
     * this instance reuse it.
     */
    private Locale locale;
    private ImageView ivFacebookLogin;
    /**
     * Created in setUpCallBack during onCreate. onActivityResult relies on it being non-null.
     */
    private CallbackManager callbackManager;
    private ProfileTracker mProfileTracker;

    /**
     * The order matters. The Facebook initializer runs before initView registers the LoginManager
     * callback. showDeleteAccountSuccessDialog may blank the stored account before onResume reads
     * it into the email field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_platform_international);
        hideTitleBar(true);
        AppInitializer.getInstance(this).initializeComponent(FacebookInitProviderInitializer.class);
        showDeleteAccountSuccessDialog();
        initView();
    }

    private void initView() {
        showCountryText = (TextView) findView(R.id.showCountryText);
        tvForgotPassword = (TextView) findView(R.id.tvForgotPassword);
        tvSignUp = (TextView) findView(R.id.tvSignUp);
        tvSignIn = (TextView) findView(R.id.tvSignIn);
        etEmail = (EdittextLayout) findView(R.id.etEmail);
        etPassword = (EdittextLayout) findView(R.id.etPassword);
        ivFacebookLogin = (ImageView) findView(R.id.ivFacebookLogin);
        ivFacebookLogin.setOnClickListener(this);

        String country = getCountry();
        showCountryText.setText(country);
        // Starts disabled. Only textWatcher enables it, once both fields hold text.
        tvSignIn.setEnabled(false);
        setListener();
        setUpCallBack();
    }

    /**
     * Scans RegionConfig.localeList for the entry whose code equals the selected country and
     * returns its Chinese or English name, depending on isChina. If nothing matches, it falls back
     * to entry 0, so the list must not be empty. For example, with the selected code matching
     * entry 3 on an English device, it returns entry 3's english field.
     */
    private String getCountry() {
        for (int i = 0; i < RegionConfig.localeList.size(); i++) {
            LocaleInfo item = RegionConfig.localeList.get(i);
            String code = RegionConfig.getSelectedCountry();
            if (code.equals(item.code)) {
                return isChina() ? item.chinese : item.english;
            }
        }
        return isChina() ? RegionConfig.localeList.get(0).chinese : RegionConfig.localeList.get(0).english;
    }

    /**
     * True when the device locale's country is "CN" or its language is "zh". For example, zh_TW
     * passes on language and en_CN passes on country. Both branches run the same test. The if only
     * decides whether the locale is read first, so a locale change after the first call is not
     * seen by this instance.
     */
    private boolean isChina() {
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
            return "CN".equals(locale.getCountry()) || new Locale("zh").getLanguage().equals(locale.getLanguage());
        } else {
            return "CN".equals(locale.getCountry()) || new Locale("zh").getLanguage().equals(locale.getLanguage());
        }
    }

    /**
     * One watcher is shared by the email and password fields. Only afterTextChanged acts, and it
     * re-checks both fields on every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the untrimmed text, so a field holding only spaces still counts as filled.
            // checkValidation trims the email later.
            if (!TextUtils.isEmpty(etEmail.getEdittext().getText().toString()) && !TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
                tvSignIn.setEnabled(true);
            } else {
                tvSignIn.setEnabled(false);
            }
        }
    };

    private void setListener() {
        // Caps the input lengths from integer resources. setFilters replaces the field's whole
        // filter array rather than adding to it.
        etEmail.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
        etPassword.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.password_max_length))});
        etPassword.setOnPasswordEyeClickListener(this);

        tvSignUp.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        findView(R.id.countryLayout).setOnClickListener(this);
        etEmail.getEdittext().addTextChangedListener(textWatcher);
        etPassword.getEdittext().addTextChangedListener(textWatcher);
    }

    /**
     * When an existing instance receives a new intent, the country label is rebuilt. getCountry
     * reads RegionConfig at call time, so a region changed elsewhere shows up here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showCountryText.setText(getCountry());
    }


    /**
     * Dispatches on view id for the country row, the Facebook icon, sign-in, forgot password and
     * sign-up.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.countryLayout:
                toActivity(LoginAreaSelectActivity.class);
                break;
            case R.id.ivFacebookLogin:
                // The Facebook icon does not log in directly. agreementDialog starts loginFacebook
                // only when the user picks the agree button.
                agreementDialog();
                break;
            case R.id.tvSignIn:
                onUserLogin();
                break;
            case R.id.tvForgotPassword:
                // China-region users get the SMS reset screen. Other regions get the email reset
                // screen, and only that branch reports the FORGOT_PASSWORD statistic.
                if (RegionConfig.isChinaCountry()) {
                    toActivity(ResetPasswordSmsActivity.class);
                } else {
                    toActivity(ResetPasswordActivity.class);
                    StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.FORGOT_PASSWORD);
                }
                break;
            case R.id.tvSignUp:
                // The registration screen depends on the region, but the REGISTER statistic is
                // reported in both cases.
                Class activity = RegionConfig.isChinaCountry() ? RegisterStepOneActivity.class : UserRegisterActivity.class;
                toActivity(activity);

                StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.REGISTER);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the confirm text from agreement_content2. The first 《…》 pair, found with indexOf,
     * becomes a colored link to terms of use. The last pair, found with lastIndexOf, becomes a
     * link to the privacy policy. The string must contain both brackets: with one pair both links
     * cover the same range, and with none indexOf gives -1 and setSpan rejects it. For "Read 《A》
     * and 《B》", the first span covers 5 to 8, because +1 includes the closing bracket.
     */
    private void agreementDialog() {
        String originMsg = getString(R.string.agreement_content2);


        SpannableStringBuilder spannableString = new SpannableStringBuilder(originMsg);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_4286FE));
        spannableString.setSpan(foregroundColorSpan, originMsg.indexOf("《"), originMsg.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Which page opens depends on the device locale through isChina, not on the
                // selected region.
                if (isChina()) {
                    WebViewActivity.launch(LoginPlatformInternationalActivity.this, getString(R.string.terms_of_use), AppUrls.termsOfUseChnUrl);
                } else {
                    WebViewActivity.launch(LoginPlatformInternationalActivity.this, getString(R.string.terms_of_use), "https://legal.example/apilegal/en_terms_of_us");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline, so the ForegroundColorSpan color alone marks
                // the link.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, originMsg.indexOf("《"), originMsg.indexOf("》") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_4286FE));
        spannableString.setSpan(foregroundColorSpan1, originMsg.lastIndexOf("《"), originMsg.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (isChina()) {
                    WebViewActivity.launch(LoginPlatformInternationalActivity.this, getString(R.string.privacy_policy), AppUrls.privacyPolicyChnUrl);
                } else {
                    WebViewActivity.launch(LoginPlatformInternationalActivity.this, getString(R.string.privacy_policy), "https://legal.example/apilegal/en_privacy_policy");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan1, originMsg.lastIndexOf("《"), originMsg.lastIndexOf("》") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // The left (cancel) button finishes the whole login activity. The right (agree) button
        // goes on to loginFacebook.
        getHelper().showConfirmDialog(spannableString, getString(R.string.agreement_cancel), getString(R.string.agreement_agree), new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialog) {
                finish();
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialog) {
                loginFacebook();
            }
        });
    }

    /**
     * Registers one callback on the LoginManager singleton. It only receives results because
     * onActivityResult forwards them to callbackManager. Cancel is ignored, and errors show the
     * exception message as a toast.
     */
    private void setUpCallBack() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                getHelper().showToast(error.getMessage());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("TAG", "loginResult：" + loginResult);
                // Goes on only when the result carries an access token. Otherwise nothing happens
                // and no loading indicator is left showing.
                if (loginResult != null && loginResult.getAccessToken() != null) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    setFaceBookData(accessToken);
                }
            }

        });
    }

    /**
     * If the SDK has a cached Profile, it logs in right away. The arguments are the profile name
     * as nickname, the token's user id as userId, a 50x50 picture URI and the token string as the
     * last argument. Without a cached profile, requestProfile fetches the same data.
     */
    private void setFaceBookData(final AccessToken accessToken) {

        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            requestProfile(accessToken);
        } else {
            String username = profile.getName();
            String token = accessToken.getUserId();
            String userIcon = profile.getProfilePictureUri(50, 50).toString();
            String token_secret = accessToken.getToken();
            facebookLogin(username, token, userIcon, token_secret);
        }

    }

    /**
     * Shows loading, then asks the Graph API for the current user asynchronously. The callback
     * always dismisses loading first. With a response object, it logs in with name, id, an empty
     * image and the token string. Without one, it toasts the request error message, or
     * account_login_failed if the response has no error.
     */
    private void requestProfile(final AccessToken accessToken) {
        showLoading();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                dismissLoading();
                if (object != null) {
                    Log.i("TAG", " onCompleted: " + object.toString());
                    String userid = object.optString("id");
                    String name = object.optString("name");
                    String email = object.optString("email");
                    JSONObject picture = object.optJSONObject("picture");
                    JSONObject pictureData = picture.optJSONObject("data");
                    String token_secret = accessToken.getToken();
                    String expires = String.valueOf(accessToken.getExpires().getTime() - System.currentTimeMillis());
                    Log.e("TAG", "userId======" + userid);
                    facebookLogin(name, userid, "", token_secret);
                } else {
                    String errorMessage = getString(R.string.account_login_failed);
                    if (response != null && response.getError() != null) {
                        FacebookRequestError error = response.getError();
                        errorMessage = error.getErrorMessage();
                    }
                    getHelper().showToast(errorMessage);
                }
            }
        });
        // The fields parameter limits what the me request returns to these four fields.
        Bundle params = new Bundle();
        params.putString("fields", "id,name,email,picture");
        request.setParameters(params);
        request.executeAsync();

    }

    /**
     * Reuses a current, unexpired access token. Otherwise the SDK login UI runs with only the
     * public_profile read permission, and its result comes back through onActivityResult, then
     * callbackManager, then onSuccess.
     */
    private void loginFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            setFaceBookData(accessToken);
        } else {
            loginInToFacebook();
        }
    }

    private void loginInToFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(LoginPlatformInternationalActivity.this, Arrays.asList("public_profile"));
    }


    /**
     * Sends the Facebook identity to AccountApi.login and handles the JSON reply. Any JSON code
     * other than "20000", or a missing data object, returns with loading dismissed and the user
     * still on this screen. On success it stores LAST_USER_ACCOUNT, copies the server fields into
     * the shared User with type "9", clears share contacts when the account changed, notifies
     * login, registers the push token, fires a cloud-state query whose value is ignored, and
     * leaves the screen.
     */
    private void facebookLogin(String nickname, String userId, String img, String token) {
        showLoading();
        Log.i("TAG", "+++++facebook  login...");
        final AccountApi mAccountApi = new AccountApi();
        mAccountApi.login(nickname, userId, "", token, null, null, "", "", "", new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject result) {
                dismissLoading();
                try {
                    // getString throws when "code" is absent. The catch below only prints the
                    // trace, so the user stays here.
                    String resultCode = result.getString("code");
                    if (!("20000".equals(resultCode))) {
                        return;
                    }
                    JSONObject data = result.optJSONObject("data");
                    if (data == null || TextUtils.isEmpty(data.toString())) {
                        return;
                    } else {
                        PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", data.optString("account"));
                        User user = UserManager.getInstance().getUser();
                        user.setUserAccount(data.optString("userid"));
                        user.setUserEmail(data.optString("email"));
                        user.setUserNickName(data.optString("name"));
                        user.setUserIcon(data.optString("img"));
                        user.setUserMobile(data.optString("mobile"));
                        user.setUserToken(data.optString("token"));
                        user.setUserTokenSecret(data.optString("token_secret"));
                        user.setUserType("9");
                        // Must run after setUserAccount above, because checkLastUser compares
                        // against the account just written.
                        checkLastUser();
                        boolean mobileBind = data.optBoolean("flag");
                        AppStateManager.getInstance().onLoginSuccess();
                        UserManager.getInstance().registerPushToken(LoginPlatformInternationalActivity.this);
                        CloudManager.getInstance().queryCloudState(ParamsConst.CloudConfig.getCloudParam()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {

                            }
                        });

                        // Passes an empty account, so the per-country email preference is blanked
                        // after a Facebook login.
                        startMainActivity("");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResult(int code, String response) {
                dismissLoading();
            }
        });

    }

    /**
     * Validation runs before showLoading, so invalid input never shows a spinner. The email is
     * trimmed but the password is sent as typed. The China region logs in by mobile or email.
     * Other regions log in by email.
     */
    private void onUserLogin() {
        if (!checkValidation()) {
            return;
        }

        final String userEmail = etEmail.getEdittext().getText().toString().trim();
        final String userPwd = etPassword.getEdittext().getText().toString();

        showLoading();
        if (RegionConfig.isChinaCountry()) {
            UserManager.getInstance().loginYiAccountByMobileOrEmail(userEmail, userPwd, new ResultCallback<Boolean>() {
                @Override
                public void onResult(int code, Boolean response) {
                    dismissLoading();
                    // In this branch a weak password stops navigation: checkWeakPassword shows its
                    // dialog and returns true. Otherwise it navigates at once without waiting for
                    // the cloud query. setConfig runs after startMainActivity has already called
                    // finish.
                    if (code == 20000) {
                        if (!checkWeakPassword(userPwd)) {
                            AppStateManager.getInstance().onLoginSuccess();

                            CloudManager.getInstance().queryCloudState(ParamsConst.CloudConfig.getCloudParam())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {

                                }
                            });
                            startMainActivity();
                            setConfig();
                        }
                    } else {
                        handleError(code);
                    }

                }

                @Override
                public void onResult(int code, Bundle data) {
                    dismissLoading();

                    handleError(code);

                }
            });
        } else {
            UserManager.getInstance().loginYiAccount(userEmail, userPwd, new ResultCallback<Boolean>() {
                @Override
                public void onResult(int code, Boolean response) {
                    dismissLoading();
                    // Here navigation waits for the cloud-state query: onNext or onError both
                    // dismiss loading and open the next screen. setConfig runs right after
                    // subscribing, without waiting for that result.
                    if (code == 20000) {
                        AppStateManager.getInstance().onLoginSuccess();

                        CloudManager.getInstance().queryCloudState(ParamsConst.CloudConfig.getCloudParam())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {
                                dismissLoading();
                                startMainActivity();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dismissLoading();

                                startMainActivity();
                            }
                        });
                        setConfig();
                    } else {
                        handleError(code);
                    }
                }

                @Override
                public void onResult(int code, Bundle data) {
                    dismissLoading();
                    handleError(code);
                }
            });
        }
    }

    /**
     * Reports the app version, server flag, region server, locale tag and city code for the
     * logged-in account, and ignores the reply. A missing package or an empty versionName skips
     * the report. areaServer is "1" for dogfood builds and "0" otherwise. A missing KEY_CITY_CODE
     * is sent as an empty string.
     */
    private void setConfig() {
        String versionName;

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        if (TextUtils.isEmpty(versionName)) {
            return;
        }
        String areaServer = RegionConfig.dogfoodBuild ? "1" : "0";
        String cityCode = PreferenceHelper.getInstance().getString("KEY_CITY_CODE", "");

        AccountApi accountApi = new AccountApi();
        User user = UserManager.getInstance().getUser();
        String isCn = RegionConfig.getSelectedServer();
        String local = RegionConfig.resolveLocaleTag();

        accountApi.reportAppInfo(user.getUserAccount(), versionName, areaServer, isCn, local, cityCode, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject result) {

            }

            @Override
            public void onResult(int code, String response) {

            }
        });
    }

    /**
     * Maps server codes to field errors. 40110 and 20253 mark the email field, and 20261 marks the
     * password and clears it. Any other code shows a generic toast. Every code is logged after the
     * mapping.
     */
    private void handleError(int errorCode) {
        switch (errorCode) {
            case 40110:
                etEmail.showError(getString(R.string.yi_user_error_email_not_activated));
                break;
            case 20253:
                etEmail.showError(getString(R.string.yi_user_error_email_not_exist));
                break;
            case 20261:
                etPassword.showError(getString(R.string.yi_user_error_password));
                etPassword.getEdittext().setText("");
                break;
            default:
                getHelper().showToast(getString(R.string.yi_user_error_unknown));
                break;
        }
        AntsLog.d(TAG, "Error code: " + errorCode);
    }

    /**
     * China-region input may be a valid phone number or a valid email. Other regions accept email
     * only. The password only has to be non-empty, untrimmed, so spaces pass. The first failure
     * shows an error on its field and returns false, so later checks are not shown.
     */
    private boolean checkValidation() {
        if (RegionConfig.isChinaCountry()) {
            String userMobileOrEmail = etEmail.getEdittext().getText().toString()
                    .trim();

            Boolean isPhone = ValidatorUtil.isValidPhone(userMobileOrEmail);
            Boolean isEmail = ValidatorUtil.isValidEmail(userMobileOrEmail);

            if (!isPhone && !isEmail) {
                etEmail.showError(getString(R.string.yi_user_error_mobile_format));
                return false;
            }

            if (TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
                etPassword
                        .showError(getString(R.string.yi_user_error_password_input));
                return false;
            }
        } else {

            String userEmail = etEmail.getEdittext().getText().toString().trim();
            Boolean internationalEmailFlag = ValidatorUtil.isValidEmail(userEmail);
            if (!internationalEmailFlag) {
                etEmail.showError(getString(R.string.yi_user_error_email_format));
                return false;
            }

            if (TextUtils.isEmpty(etPassword.getEdittext().getText().toString())) {
                etPassword
                        .showError(getString(R.string.yi_user_error_password_input));
                return false;
            }
        }

        return true;
    }

    /**
     * 检查弱密码提示
     *
     * @param pwd 用户在本地输入的密码
     */
    private boolean checkWeakPassword(String pwd) {
        // A strength of -1 counts as weak. It stores the USER_IS_WEEK_PASSWORD flag, offers the
        // password change screen and returns true. Any other strength removes the flag and returns
        // false. The dialog's left button does nothing.
        if (ValidatorUtil.checkPasswordStrength(pwd) == -1) {
            PreferenceHelper.getInstance().putBoolean("USER_IS_WEEK_PASSWORD", true);
            getHelper().showConfirmDialog(R.string.yi_user_password_week_prompt, R.string.cancel,
                    R.string.yi_user_password_to_change, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {

                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            toActivity(UserPasswordChangeActivity.class);
                        }
                    });
            return true;
        }
        PreferenceHelper.getInstance().remove("USER_IS_WEEK_PASSWORD");
        return false;
    }

    /**
     * Forwards to callbackManager before super. Without this the Facebook login result would never
     * reach the callback registered in setUpCallBack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On every resume, refills the email with the account saved under the current country's code,
     * puts the cursor at the end and empties the password. Through textWatcher this leaves sign-in
     * disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        etEmail.getEdittext().setText(PreferenceHelper.getInstance().getString(RegionConfig.getSelectedCountry()));
        etEmail.getEdittext().setSelection(etEmail.getEdittext().getText().length());
        etPassword.getEdittext().setText("");

        // Shown only in the China region while POLICY_CN_AGREEMENT is true, its default. Agreeing
        // stores false so it never shows again. Disagreeing ends the app through
        // ActivityStackManager.
        if (RegionConfig.isChinaCountry() && getHelper().getBoolean("POLICY_CN_AGREEMENT", true)) {
            String agreementPolicy1 = getString(R.string.account_login_agreement_hint1);
            String agreementPolicy2 = getString(R.string.account_login_agreement_hint2);
            String hint2_1 = getString(R.string.account_login_agreement_hint2_1);
            int ps = agreementPolicy2.lastIndexOf(hint2_1);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreementPolicy1 + agreementPolicy2);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.launch(LoginPlatformInternationalActivity.this, "", AppUrls.termsOfUseChnUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // Offsets are shifted by the length of hint1, because the builder holds hint1 followed
            // by hint2. For example, with hint1 length 10 and hint2_1 found at 5 with length 4,
            // the link covers 15 to 19. hint2 must contain hint2_1, or lastIndexOf gives -1 and
            // the start moves one place left.
            spannableStringBuilder.setSpan(clickableSpan, agreementPolicy1.length() + ps, agreementPolicy1.length() + hint2_1.length() + ps, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.color_4286FE));
            spannableStringBuilder.setSpan(foregroundColorSpan, agreementPolicy1.length() + ps, agreementPolicy1.length() + hint2_1.length() + ps, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String hint2_2 = getString(R.string.account_login_agreement_hint2_2);
            int p2s = agreementPolicy2.lastIndexOf(hint2_2);
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.launch(LoginPlatformInternationalActivity.this, "", AppUrls.privacyPolicyChnUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // Same offset rule for hint2_2, which links to the privacy policy.
            spannableStringBuilder.setSpan(clickableSpan2, agreementPolicy1.length() + p2s, agreementPolicy1.length() + p2s + hint2_2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_4286FE)), agreementPolicy1.length() + p2s, agreementPolicy1.length() + p2s + hint2_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getHelper().showConfirmDialog(getString(R.string.account_login_agreementPolicy), spannableStringBuilder, getString(R.string.account_login_agreementDisagree), getString(R.string.account_login_agreementAgree), R.color.btn_simple_dialog_left, R.color.color_4286FE, false, new DialogButtonListener() {
                @Override
                public void onLeftClick(SimpleDialogFragment dialog) {
                    ActivityStackManager.getInstance().killApp(LoginPlatformInternationalActivity.this);
                }

                @Override
                public void onRightClick(SimpleDialogFragment dialog) {
                    getHelper().putBoolean("POLICY_CN_AGREEMENT", false);
                }
            });

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only when the launch intent carries user_account_delete_success. It blanks the account
     * saved for the selected country and shows a one-button dialog with the deleted account
     * inserted. The button listeners do nothing.
     */
    private void showDeleteAccountSuccessDialog() {
        Intent intent = getIntent();
        if (intent != null && null != intent.getStringExtra("user_account_delete_success")) {
            String originUser = intent.getStringExtra("user_account_delete_success");

            PreferenceHelper.getInstance().putString(RegionConfig.getSelectedCountry(), "");
            getHelper().showSingleButtonDialog(null, String.format(getString(R.string.yi_user_current_account_delete_success), originUser), 1, getString(R.string.ok), false, new DialogButtonListener() {
                @Override
                public void onLeftClick(SimpleDialogFragment dialog) {

                }

                @Override
                public void onRightClick(SimpleDialogFragment dialog) {

                }
            });
        }
    }

    /**
     * 保存具体国家的user account
     */
    private void startMainActivity() {
        // A preference value of FIRST_LOGIN_FLAG that is missing or true sends the user to
        // WelcomeGuideActivity, otherwise to MainActivity. finish then removes the login screen
        // from the back stack.
        PreferenceHelper.getInstance().putString(RegionConfig.getSelectedCountry(), etEmail.getEdittext()
                .getText().toString().trim());
        saveAgreementPolicyVersionNum();
        if (getHelper().getBoolean("FIRST_LOGIN_FLAG", true)) {
            startActivity(new Intent(this, WelcomeGuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * 第三方账号登录后保存账号并进入主页
     */
    private void startMainActivity(String account) {
        // Stores the given account under the selected country's key instead of the field text. It
        // also clears loading before finishing, because facebookLogin leaves the indicator to this
        // method.
        PreferenceHelper.getInstance().putString(RegionConfig.getSelectedCountry(), account);

        saveAgreementPolicyVersionNum();
        if (getHelper().getBoolean("FIRST_LOGIN_FLAG", true)) {
            startActivity(new Intent(this, WelcomeGuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        dismissLoading();
        finish();
    }

    /**
     * Records the current agreement and policy version resources for the matching region. The
     * order matters: Israel is excluded from the EU branch and checked before the USA branch, so
     * Israel always writes the ISR keys. Taiwan is likewise excluded from SEA and gets the TW
     * keys. When no branch matches, nothing is written.
     */
    private void saveAgreementPolicyVersionNum() {
        if (RegionConfig.isEuServer() && !RegionConfig.isIsraelCountry()) {
            int agreementEuVersionNum = getResources().getInteger(R.integer.agreement_eu_version_num);
            int policyEuVersionNum = getResources().getInteger(R.integer.policy_eu_version_num);
            getHelper().putInt("AGREEMENT_EU_VERSION_NUM", agreementEuVersionNum);
            getHelper().putInt("POLICY_EU_VERSION_NUM", policyEuVersionNum);
        } else if (RegionConfig.isIsraelCountry()) {
            int agreementIsrVersionNum = getResources().getInteger(R.integer.agreement_isr_version_num);
            int policyIsrVersionNum = getResources().getInteger(R.integer.policy_isr_version_num);
            getHelper().putInt("AGREEMENT_ISR_VERSION_NUM", agreementIsrVersionNum);
            getHelper().putInt("POLICY_ISR_VERSION_NUM", policyIsrVersionNum);
        } else if (RegionConfig.isUsaServer()) {
            int agreementUsaVersionNum = getResources().getInteger(R.integer.agreement_usa_version_num);
            int policyUsaVersionNum = getResources().getInteger(R.integer.policy_usa_version_num);
            getHelper().putInt("AGREEMENT_USA_VERSION_NUM", agreementUsaVersionNum);
            getHelper().putInt("POLICY_USA_VERSION_NUM", policyUsaVersionNum);
        } else if (RegionConfig.isSeaServer() && !RegionConfig.isTaiwanCountry()) {
            int agreementSeaVersionNum = getResources().getInteger(R.integer.agreement_sea_version_num);
            int policySeaVersionNum = getResources().getInteger(R.integer.policy_sea_version_num);
            getHelper().putInt("AGREEMENT_SEA_VERSION_NUM", agreementSeaVersionNum);
            getHelper().putInt("POLICY_SEA_VERSION_NUM", policySeaVersionNum);
        } else if (RegionConfig.isTaiwanCountry()) {
            int agreementTwVersionNum = getResources().getInteger(R.integer.agreement_tw_version_num);
            int policyTwVersionNum = getResources().getInteger(R.integer.policy_tw_version_num);
            getHelper().putInt("AGREEMENT_TW_VERSION_NUM", agreementTwVersionNum);
            getHelper().putInt("POLICY_TW_VERSION_NUM", policyTwVersionNum);
        }
    }

    /**
     * 登录账号与上个用户不同时清空最近分享联系人
     */
    private void checkLastUser() {
        // Clears deviceShareRecentContacts whenever the stored LAST_USER_ID differs from the
        // current account. This method does not update LAST_USER_ID itself.
        String lastUserId = PreferenceHelper.getInstance().getString("LAST_USER_ID");
        String userId = UserManager.getInstance().getUser().getUserAccount();
        if (!lastUserId.equals(userId)) {
            PreferenceHelper.getInstance().remove("deviceShareRecentContacts");
        }
    }

    /**
     * Only reports a password-eye statistic for the login screen.
     */
    @Override
    public void onPasswordEyeClicked() {
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_LOGIN);
    }
}
