/*
 * Signs a user in with a user name and password against the cloud API and routes them onward.
 * onCreate pre-fills the name field from the LAST_USER_NAME config entry and binds an email-suffix
 * autocomplete built from the part after '@'. A click validates both fields and calls doLogin. A
 * server code of 20000 with a data object fills the shared UserManager user, saves the name, and
 * opens the welcome guide or the main screen. It then finishes with result 102 so the platform
 * login screen can close as well.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WelcomeGuideActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private AutoCompleteTextView mLoginUserName;
    private TextView mLoginPassword;

    /**
     * Request code compared in onActivityResult; only a RESULT_OK result carrying this code
     * reloads the saved name into the field.
     */
    private static final int REGISTER_REQUEST = 9901;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.text_login);

        hideNavigationIcon(false);

        mLoginUserName = (AutoCompleteTextView) findViewById(R.id.login_username);
        mLoginPassword = (TextView) findViewById(R.id.login_password);
        UserManager.getInstance().getUser().getUserAccount();
        String lastUserName = getHelper().getConfig("LAST_USER_NAME");
        String lastEmailSuffix = null;

        // Example: a saved "ann@host" splits into ["ann", "host"], giving the suffix "@host". A
        // name without '@' yields one part, so the suffix stays null.
        if (lastUserName != null && !lastUserName.equals("")) {
            String[] parts = lastUserName.split("@");
            if (parts.length > 1)
                lastEmailSuffix = "@" + parts[1];
        }

        // A null suffix is passed through when there is no saved name or it holds no '@'.
        getHelper().bindEmailSuffixesAutoComplete(mLoginUserName, lastEmailSuffix);

        // With a remembered name already filled in, focus jumps to the password so a returning
        // user only types that.
        if (!TextUtils.isEmpty(lastUserName)) {
            mLoginUserName.setText(lastUserName);
            mLoginPassword.requestFocus();
        }

        findViewById(R.id.loginButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton: {
                // Both values are trimmed, so whitespace-only input counts as empty and shows the
                // prompt instead of sending a request.
                String userName = mLoginUserName.getText().toString().trim();
                String password = mLoginPassword.getText().toString().trim();
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    doLogin(userName, password);
                } else {
                    getHelper().showMessage(R.string.please_input_username_and_password);
                }
                break;
            }
        }
    }

    private void doLogin(final String userName, final String password) {
        // A fresh client is built for each attempt, with null for both constructor arguments.
        CloudApiClient httpClient = new CloudApiClient(null, null);
        httpClient.loginByPassword(userName, password, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // showLoading(1) is paired with dismissLoading(1) in both onSuccess and onFailure,
                // so the spinner clears whichever way the request ends.
                showLoading(1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissLoading(1);
                // A response without "code" yields -1 and falls into the failure branch. Codes
                // other than 20253 and 20261 are reported as failures but show no message.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String userid = data.optString("userid");
                        String name = data.optString("name");
                        String token = data.optString("token");
                        String token_secret = data.optString("token_secret");
                        // The "flag" value is forwarded to MainActivity as the hasDevice extra and
                        // defaults to false when absent.
                        boolean hasDevice = data.optBoolean("flag");
                        User user = UserManager.getInstance().getUser();
                        user.setUserAccount(userid);
                        user.setUserNickName(name);
                        user.setUserToken(token);
                        user.setUserTokenSecret(token_secret);
                        // Password logins always store user type "20". The platform screen stores
                        // the type string it sent instead.
                        user.setUserType("20");
                        UserManager.getInstance().setUser(user);
                        // The name is saved only after a successful login, so the next prefill and
                        // email suffix come from the last account that worked.
                        getHelper().saveConfig("LAST_USER_NAME", userName);
                        // FIRST_LOGIN_FLAG defaults to true when unset, so the guide opens instead
                        // of MainActivity until that entry is stored as false.
                        boolean firstFlag = getHelper().getConfig("FIRST_LOGIN_FLAG", true);
                        if (firstFlag) {
                            Intent intent = new Intent(LoginActivity.this, WelcomeGuideActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("hasDevice", hasDevice);
                            intent.setType("login");
                            startActivity(intent);
                        }
                        StatisticHelper.reportLoginResult(LoginActivity.this, true);
                        // Result 102 matches RESULTCODE_SYVOLIN in LoginPlatformTaiwanActivity.
                        // That screen finishes itself when it receives this result for
                        // REQUESTCODE_SYVOLIN.
                        setResult(102);
                        finish();
                    } else {
                        getHelper().showMessage(R.string.failed_to_login);
                        StatisticHelper.reportLoginResult(LoginActivity.this, false);
                    }
                } else {
                    if (code == 20253) {
                        getHelper().showMessage(R.string.webaccount_is_invaild);
                    } else if (code == 20261) {
                        getHelper().showMessage(R.string.password_is_invaild);
                    }
                    StatisticHelper.reportLoginResult(LoginActivity.this, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                dismissLoading(1);
                // Transport or HTTP errors show a generic message, and unlike the onSuccess
                // branches they are not reported to StatisticHelper.
                getHelper().showMessage(R.string.fail_to_login);
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The saved name is read back from config rather than from the returned Intent.
        if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK) {
            String lastUserName = getHelper().getConfig("LAST_USER_NAME");
            mLoginUserName.setText(lastUserName);
        }
    }

}
