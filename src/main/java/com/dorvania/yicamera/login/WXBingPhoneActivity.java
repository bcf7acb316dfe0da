/*
 * Collects a phone number, checks its format and asks the server to send an SMS code; on success
 * it opens the SMS code screen with the phone and the refresh token taken from the launching
 * intent. When that token is present, a skip menu item appears, and it calls wechatLogin with the
 * token instead. A 20000 reply to that call fills the shared User, marks login success, queries
 * cloud state, opens the next screen and reports app info. A bus subscription made in onCreate
 * finishes the screen on any FinishActivityEvent and is disposed in onDestroy.
 */
package com.dorvania.yicamera.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.WelcomeGuideActivity;
import com.dorvania.yicamera.AppStateManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.bus.event.FinishActivityEvent;
import com.dorvania.yicamera.util.ClickFilter;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.bean.SimpleObserver;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base bar activity for view lookup, the helper used for messages and preferences,
 * the text menu and click dispatch.
 */
public class WXBingPhoneActivity extends SimpleBarRootActivity {
  private EditText phoneEdit;
  private TextView nextButton;
  private TextView agreementView;
  /**
   * Read once in initView from the "auth_refresh_token" extra and null when absent; it decides
   * whether the skip item and agreement text appear, and it is forwarded to the SMS screen and
   * used as the auth token on skip.
   */
  private String authRefreshToken;
  /**
   * Kept so onDestroy can dispose the bus subscription.
   */
  private Disposable disposable;


  /**
   * Looks views up, so it must run after setContentView, as onCreate does.
   */
  private void initView() {
    setTitle(R.string.bing_the_phone);
    Intent intent = getIntent();
    authRefreshToken = intent.getStringExtra("auth_refresh_token");

    phoneEdit = (EditText) findView(R.id.et_account);
    phoneEdit.addTextChangedListener(phoneWatcher);
    nextButton = (TextView) findView(R.id.tv_next);
    nextButton.setOnClickListener(this);

    agreementView = (TextView) findViewById(R.id.tvAgreement);
    agreementView.setSelected(true);
    // Lets link spans inside the agreement text respond to taps.
    agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    // The skip item gets the id jump, which onMenuItemClick handles; INVISIBLE hides the agreement
    // but keeps its layout space.
    if (!TextUtils.isEmpty(authRefreshToken)) {
      addTextMenu(R.id.jump, R.string.splash_skip, 17, R.color.color_242424);
      agreementView.setVisibility(View.VISIBLE);
    } else {
      agreementView.setVisibility(View.INVISIBLE);
    }
  }


  /**
   * Declared to throw Exception so it fits the consumer lambda used in subscribeEvents.
   */
  private void finishOnEvent(FinishActivityEvent event) throws Exception {
    finish();
  }

  /**
   * Sends auth_token and countryCode to wechatLogin, with empty strings for the other values, then
   * maps the reply's "code" string to a login or to a message.
   */
  private void bindPhoneAccount(String countryCode, String auth_token, boolean flag) {
    AccountApi accountApi = new AccountApi();
    accountApi.wechatLogin("", auth_token, "", "", "13", countryCode, new YiJsonHttpResponseHandler() {
      @Override
      public void onYiSuccess(int statusCode, JSONObject response) {
        try {
          // the response carries the user's token and token secret, so only the code is logged
          AntsLog.e("===", "=response code==" + response.optString("code"));
          // getString throws when "code" is missing; the catch below only prints the trace, so the
          // user sees nothing.
          String code = response.getString("code");
          if (TextUtils.equals(code, "20000")) {
            JSONObject object = response.optJSONObject("data");
            PreferenceHelper.getInstance().putString("LAST_USER_ACCOUNT", object.optString("account"));
            User user = UserManager.getInstance().getUser();
            // The account must be set before clearStaleShareCache and reportAppInfo, since both
            // read it from the same User.
            user.setUserAccount(object.optString("userid"));
            user.setUserEmail(object.optString("email"));
            user.setUserNickName(object.optString("name"));
            user.setUserIcon(object.optString("img"));
            user.setUserMobile(object.optString("mobile"));
            user.setUserToken(object.optString("token"));
            user.setUserTokenSecret(object.optString("token_secret"));
            user.setUserType("20");

            clearStaleShareCache();
            object.optBoolean("flag");
            AppStateManager.getInstance().onLoginSuccess();
            // The Boolean result is cast in onNext and handed to an empty onResult, so navigation
            // does not wait for it.
            CloudManager.getInstance().queryCloudState(ParamsConst.CloudConfig.getCloudParam()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Object>() {
              public void onResult(Boolean result) {
              }

              @Override
              public void onNext(Object o) {
                onResult((Boolean) o);
              }
            });
            // finish() inside jumpToNextPage only schedules destruction, so reportAppInfo still
            // runs right after.
            jumpToNextPage();
            reportAppInfo();

          } else if (TextUtils.equals(code, "40111")|| TextUtils.equals(code, "40120")) {
            getHelper().showMessage(getResources().getString(R.string.account_err_verifyCode));
          } else if (TextUtils.equals(code, "20213")) {
            getHelper().showMessage("参数错误");
          }  else if (TextUtils.equals(code, "20264")) {
            getHelper().showMessage(getResources().getString(R.string.account_phone_login_sms_limit));
          }else if (TextUtils.equals(code, "20314")) {
            getHelper().showMessage(getResources().getString(R.string.account_have_bind_thrid_account));
          } else if (TextUtils.equals(code, "20301")){
            getHelper().showMessage("微信accessToken获取失败");
          } else if (TextUtils.equals(code, "20302")){
            // The dialog text depends on whether auth_token is empty; both variants embed the
            // phone currently typed in phoneEdit.
            String msg="";
            if (TextUtils.isEmpty(auth_token)){
              msg=phoneEdit.getText().toString().trim()+"已绑定其他微信,请更换手机号或尝试其他登录方式";
            } else{
              msg="蓝鲸账号"+phoneEdit.getText().toString().trim()+"已注册，若需绑定此手机号，需要登录此账号并注销后再试";
            }
            getHelper().showMessageDialog(msg, (DialogButtonListener) null);
            return;
          } else if (TextUtils.equals(code, "20313")) {
            getHelper().showMessage(getResources().getString(R.string.account_have_bind_yiaccount));
          } else if (TextUtils.equals(code, "20303")) {
            getHelper().showMessage(getResources().getString(R.string.account_fail_catch_wechat));
          } else if (TextUtils.equals(code, "20304")) {
            getHelper().showMessage("微信已绑定手机号，请勿重复绑定");
          } else if (TextUtils.equals(code, "20305")) {
            getHelper().showMessage("手机号已绑定第三方平台,请先解绑或更换手机号");
          } else if (TextUtils.equals(code, "20306")) {
            getHelper().showMessage("微信绑定手机号失败，请稍后重试");
          } else if (TextUtils.equals(code, "20311")) {
            getHelper().showMessage("微信登录未绑定手机号请绑定手机号后登录");
          } else if (TextUtils.equals(code, "20307")) {
            getHelper().showMessage("authtype为空");
          } else if (TextUtils.equals(code, "20202")) {
            getHelper().showMessage("hmac验签错误");
          } else if (TextUtils.equals(code, "20308")) {
            getHelper().showMessage("auth_token不能为空");
          } else if (TextUtils.equals(code, "20309")) {
            getHelper().showMessage("第三方用户信息不存在");
          } else if (TextUtils.equals(code, "20310")) {
            getHelper().showMessage("账号未绑定第三方设备");
          }else {
            getHelper().showMessage("登录失败（" + code + ")");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onYiFailure(int statusCode, String response) {
        Log.e("===", "请求失败:" + response);
      }
    });
  }

  /**
   * Any FinishActivityEvent posted on RxBus finishes this screen, with delivery on the main
   * thread; AutoDispose also ends the subscription when the scope provider's scope ends.
   */
  private void subscribeEvents() {
    disposable = RxBus.getInstance().toObservable(FinishActivityEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .as(AutoDispose.autoDisposable(getScopeProvider()))
            .subscribe(event -> finishOnEvent(event));
  }


  /**
   * Removes the recent share contacts when the stored LAST_USER_ID differs from the account now in
   * User; for example, stored "A" and current "B" removes them, while "A" and "A" keeps them.
   */
  private void clearStaleShareCache() {
    String lastLoginAccount = PreferenceHelper.getInstance().getString("LAST_USER_ID");
    String account = UserManager.getInstance().getUser().getUserAccount();
    if (!lastLoginAccount.equals(account)) {
      PreferenceHelper.getInstance().remove("deviceShareRecentContacts");
    }
  }
  private void jumpToNextPage() {
    Intent intent;
    // With no stored flag the default true applies, so the guide screen opens.
    if (getHelper().getBoolean("FIRST_LOGIN_FLAG", true)) {
      intent = new Intent(this, WelcomeGuideActivity.class);

    } else {
      intent = new Intent(this, MainActivity.class);
    }

    startActivity(intent);
    // Removes this screen from the back stack after the next screen starts.
    finish();
  }

  /**
   * Looks up this app's versionName and posts it with the user account, server, locale tag and
   * city code; the replies are ignored.
   */
  private void reportAppInfo() {
    String appVersion = "";
    try {
      PackageManager manager = this.getPackageManager();
      PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
      appVersion = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // A failed lookup leaves appVersion empty, so no report is sent.
    if (TextUtils.isEmpty(appVersion)) {
      return;
    }
    // Sends "1" only for dogfood builds, otherwise "0".
    String bindGpsPush = RegionConfig.dogfoodBuild ? "1" : "0";
    // Falls back to an empty city code when none is stored.
    String cityCode = PreferenceHelper.getInstance().getString("KEY_CITY_CODE", "");
    new AccountApi().reportAppInfo(UserManager.getInstance().getUser().getUserAccount(), appVersion, bindGpsPush, RegionConfig.getSelectedServer(),
            RegionConfig.resolveLocaleTag(), cityCode, new YiJsonHttpResponseHandler() {
              @Override
              public void onYiSuccess(int statusCode, JSONObject response) {

              }

              @Override
              public void onYiFailure(int statusCode, String response) {
              }
            });
  }

  /**
   * A field initializer, so it exists before onCreate registers it; it only touches the views when
   * the text changes, after initView has assigned them.
   */
  private TextWatcher phoneWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Only emptiness is checked here, so spaces alone enable the button; the phone format is
      // checked on click.
      if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
        nextButton.setEnabled(false);
      } else {
        nextButton.setEnabled(true);
      }
    }
  };


  /**
   * 请求短信验证码
   */
  public void requestSmsCode(final String phone, String account, final String verifyCode) {
    // account and verifyCode are passed to CloudApiClient unchanged; onClick sends "" and "1".
    CloudApiClient phoneVerifyApi = new CloudApiClient(phone, account);
    phoneVerifyApi.callApi(phone, account, verifyCode, new YiJsonHttpResponseHandler() {
      @Override
      public void onYiSuccess(int statusCode, JSONObject response) {
        AntsLog.e("===", "====" + response.toString());
        // A missing code reads as -1 and falls through to the unknown error message.
        int responseCode = response.optInt("code", -1);
        if (responseCode == 20000) {
          // Opens the SMS code screen without finishing this one.
          Intent intent1 = new Intent(WXBingPhoneActivity.this, WXBingPhoneSMSCodeActivity.class);
          intent1.putExtra("auth_refresh_token",authRefreshToken);
          intent1.putExtra("number", phone);
          startActivity(intent1);
        } else if (responseCode ==40120) {
          getHelper().showMessage(getResources().getString(R.string.yi_user_error_sms_validation_code));
        } else if (responseCode == 41502) {
          getHelper().showMessage(getResources().getString(R.string.yi_user_error_sms_send_failed));
        } else if (responseCode == 20264) {
          getHelper().showMessage(getResources().getString(R.string.account_phone_login_sms_limit));
        } else {
          getHelper().showMessage(getResources().getString(R.string.yi_user_error_unknown));
        }
      }

      @Override
      public void onYiFailure(int statusCode, String response) {
        AntsLog.e("===", "statusCode:" + statusCode);
        AntsLog.e("===", "response:" + response);
        getHelper().showMessage(getResources().getString(R.string.yi_user_error_unknown));
      }
    });
  }

  @Override
  public void onClick(View v) {
    // The base class runs first so it can handle its own views before the next button check.
    super.onClick(v);
    if (v.getId() == R.id.tv_next) {
      // ClickFilter drops rapid repeat taps before any validation or request.
      if (!ClickFilter.isClickAllowed()) {
        return;
      }
      if (ValidatorUtil.isValidPhone(phoneEdit.getText().toString())) {
        requestSmsCode(phoneEdit.getText().toString(),"","1");
      } else {
        getHelper().showMessage(getString(R.string.yi_user_error_mobile_format));
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Layout, then views, then the bus subscription; initView depends on the layout being set.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wxbing_phone);
    initView();
    subscribeEvents();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null only if onCreate never reached subscribeEvents.
    if (disposable != null) {
      disposable.dispose();
    }
  }

  @Override
  public void onMenuItemClick(View v) {
    super.onMenuItemClick(v);
    // The same ClickFilter throttles menu taps.
    if (!ClickFilter.isClickAllowed()) {
      return;
    }
    if (v.getId() == R.id.jump) {
      // This item exists only when authRefreshToken is non-empty, so wechatLogin always gets a
      // token from here, with "1" as the country code.
      bindPhoneAccount("1", authRefreshToken, true);
    }
  }
}
