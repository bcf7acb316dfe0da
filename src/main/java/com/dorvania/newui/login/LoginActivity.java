/*
 * Runs the account login screen: it fills in the last saved user name, sends the typed name and
 * password to the server, and on success writes the returned account data into the shared User
 * from UserManager. It then saves the name, posts MESSAGE_USER_LOGIN on the app bus, opens either
 * the welcome guide or the main screen, and finishes with result 102. The register button opens
 * the registration screen for a result, and when that returns RESULT_OK the saved user name is
 * loaded into the field again.
 */
package com.dorvania.newui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.WelcomeGuideActivity;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.manager.UserManager;
import com.dorvania.newui.MainActivity;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class LoginActivity extends BaseTitleBarActivity implements View.OnClickListener {
    /**
     * Request code for the registration screen, checked again in onActivityResult.
     */
    private static final int REGISTER_REQUEST = 9901;
    private TextView mLoginPassword;
    private AutoCompleteTextView mLoginUserName;
    private MyProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        this.setTitle(R.string.text_login);
        setUpLeftBackButton();
        mProgressBar = new MyProgressBar(this);
        mLoginUserName = (AutoCompleteTextView) this.findViewById(R.id.login_username);
        mLoginPassword = (TextView) this.findViewById(R.id.login_password);
        String lastUserName = UserManager.getInstance().getUser().getUserAccount();
        lastUserName = getHelper().getConfig("LAST_USER_NAME");
        String rs = null;
        if (lastUserName != null && lastUserName.split("@").length > 1) {
            rs = lastUserName.split("@")[1];
            rs = "@" + rs;
        }
        getHelper().bindEmailSuffixesAutoComplete(mLoginUserName, rs);
        // When a name is filled in, focus moves to the password field so the user only has to type
        // the password.
        if (!TextUtils.isEmpty(lastUserName)) {
            mLoginUserName.setText(lastUserName);
            mLoginPassword.requestFocus();
        }
        this.findViewById(R.id.loginButton).setOnClickListener(this);
        this.findViewById(R.id.registerButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerButton:
                Intent intent = new Intent(this, RegsiterActivity.class);
                this.startActivityForResult(intent, REGISTER_REQUEST);
                break;
            case R.id.loginButton:
                // Both fields are trimmed, so input made only of spaces counts as empty and shows
                // the prompt instead of sending a request.
                String userName = mLoginUserName.getText().toString().trim();
                String password = mLoginPassword.getText().toString().trim();

                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    getHelper().showMessage(R.string.please_input_username_and_password);
                    return;
                }
                doLogin(userName, password);
                break;
        }
    }

    /**
     * The response handler drives the progress bar: onStart shows it, and both onSuccess and
     * onFailure dismiss it before they do anything else.
     */
    private void doLogin(final String userName, final String password) {
        HttpClient httpClient = new HttpClient();
        httpClient.loginUser(userName, password, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                mProgressBar.show();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                mProgressBar.dismiss();
                Log.d("response", response.toString());
                // A missing code reads as -1. Any code other than the three handled below leaves
                // the screen as it is and shows no message.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String userid = data.optString("userid");
                        String name = data.optString("name");
                        String token = data.optString("token");
                        String token_secret = data.optString("token_secret");
                        boolean hasDevice = data.optBoolean("flag");
                        // The returned fields are written onto the User that UserManager already
                        // holds, and the user type is always set to "20" on this path.
                        User user = UserManager.getInstance().getUser();
                        user.setUserAccount(userid);
                        user.setUserNickName(name);
                        user.setUserToken(token);
                        user.setUserTokenSecret(token_secret);
                        user.setUserType("20");
                        UserManager.getInstance().setUser(user);
                        // This saved name is what onCreate and onActivityResult read back to fill
                        // in the field.
                        getHelper().saveConfig("LAST_USER_NAME", userName);
                        AntsApplication.bus.post(Constants.MESSAGE_USER_LOGIN);

                        // FIRST_LOGIN_FLAG reads as true until something saves it, so a first
                        // login goes to the welcome guide and the main-screen branch is skipped.
                        boolean firstFlag = getHelper().getConfig("FIRST_LOGIN_FLAG", true);
                        if (firstFlag) {
                            Intent intent = new Intent(LoginActivity.this, WelcomeGuideActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // hasDevice comes from the response's "flag" field and is false when
                            // that field is missing.
                            intent.putExtra("hasDevice", hasDevice);
                            intent.setType("login");
                            startActivity(intent);
                            AntsApplication.bus.post(Constants.FINISH_LOGIN);//结束之前的登陆界面
                        }
                        // 102 matches LoginPlatformActivity.RESULTCODE_SYVOLIN, which makes the
                        // caller finish as well.
                        setResult(102);
                        finish();

                    } else {
                        getHelper().showMessage(R.string.failed_to_login);
                    }
                } else if (code == 20253) {
                    getHelper().showMessage(R.string.webaccount_is_invaild);
                } else if (code == 20261) {
                    getHelper().showMessage(R.string.password_is_invaild);
                }

            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                mProgressBar.dismiss();
                getHelper().showMessage(R.string.fail_to_login);
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from registration reloads the field. It shows whatever LAST_USER_NAME
        // holds at that moment, which may be null.
        if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK) {
            String lastUserName = getHelper().getConfig("LAST_USER_NAME");
            mLoginUserName.setText(lastUserName);
        }
    }
}
