/*
 * Signs a user in through Xiaomi OAuth (type 0) or Facebook via ShareSDK (type 1), then trades the
 * third-party credentials for a server session through HttpClient.loginWithType. Outside the China
 * region, an attempt made while FIRST_LOGIN_AGREEMENT still reads true first shows an agreement
 * dialog; cancelling it closes the screen. On the Xiaomi path, the token arrives in
 * onActivityResult, the profile is fetched on an AsyncTask, and doOtherPlatformLogin runs with
 * type "1". On the Facebook path, the PlatformActionListener callbacks read the PlatformDb and map
 * the platform id to a type string. Both buttons are disabled while an attempt runs and are
 * re-enabled by the failure paths. A successful login goes through startMainActivity.
 */
package com.dorvania.yicamera.activity.login;

import android.animation.Animator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WelcomeGuideActivity;
import com.dorvania.yicamera.base.OauthByShareSDKManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.view.MovingImageView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.xiaomi.account.openauth.AuthorizeActivity;
import com.xiaomi.account.openauth.AuthorizeApi;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlatformTaiwanActivity extends  SimpleBarRootActivity  implements View.OnClickListener, PlatformActionListener {

    /**
     * Pair used with LoginActivity: a child started with REQUESTCODE_SYVOLIN that returns
     * RESULTCODE_SYVOLIN, as LoginActivity does after a password login, makes this screen finish
     * too.
     */
    public static final int REQUESTCODE_SYVOLIN = 101;
    public static final int RESULTCODE_SYVOLIN = 102;
    /**
     * Request code handed to XiaomiOAuthorize for the token request.
     */
    private static final int REQUESTCODE_TOKEN = 10001;

    private View mXiaomiLogin;
    private View facebookLogin;
    private MovingImageView movingImageView;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_platform_taiwan);
        hideTitleBar(true);
        movingImageView = (MovingImageView)findViewById(R.id.movingImageView);

        mXiaomiLogin = findViewById(R.id.mXiaomiLogin);
        mXiaomiLogin.setOnClickListener(this);
        facebookLogin = findViewById(R.id.facebookLogin);
        facebookLogin.setOnClickListener(this);
        movingImageView.getMovingAnimator().addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mXiaomiLogin:
                // Type 0 means Xiaomi and type 1 means Facebook; loginPlatform and agreementDialog
                // branch on this value.
                loginPlatform(0);
                break;
            case R.id.facebookLogin:
                loginPlatform(1);
                break;
        }
    }


    /**
     * Toggles both buttons together so a second provider can't be started while one attempt is
     * pending.
     */
    private void enableLoginBtn(boolean enable){
        mXiaomiLogin.setEnabled(enable);
        facebookLogin.setEnabled(enable);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // The callback's view work is posted with runOnUiThread because these views are touched
        // from a ShareSDK callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading(1);
                enableLoginBtn(true);
            }
        });
    }

    @Override
    public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(1);
                // map the ShareSDK platform id to the server's account type
                String uType = "";
                // Example: platform id 1 is sent as "2", 3 as "3", 8 as "9" and 9 as "8". Any
                // other id leaves the type as "".
                if (platform.getId() == 3) {
                    uType = "3";
                } else if (platform.getId() == 1) {
                    uType = "2";
                } else if (platform.getId() == 9) {
                    uType = "8";
                }else if (platform.getId() == 8) {
                    uType = "9";
                }
                PlatformDb db = platform.getDb();
                String uid = db.getUserId();
                String userName = db.getUserName();
                String userIcon = db.getUserIcon();
                long expiresIn = db.getExpiresIn();
                String accessToken = db.getToken();
                String refreshToken = db.getTokenSecret();

                // The token secret is sent as the refresh token and the expiry is turned into a
                // string. The mac key and algorithm are empty because only the Xiaomi path has
                // them.
                doOtherPlatformLogin(uType,uid,userName,userIcon,accessToken,refreshToken,expiresIn + "","","");
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading(1);
                getHelper().showMessage(R.string.fail_to_login);
                enableLoginBtn(true);
            }
        });
    }

    /**
     * Opens the Xiaomi authorize screen for REQUESTCODE_TOKEN; the token comes back through
     * onActivityResult.
     */
    private void doXiaomiLogin(){
        Bundle bundle = new android.os.Bundle();
        XiaomiOAuthorize.startGetAccessToken(this, 2882303761517230659L, "http://login.example/authLogin/redirect", bundle, REQUESTCODE_TOKEN);
        dismissLoading(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success is checked by result code alone. The token, expiry and mac values from the
        // extras feed the profile lookup.
        if (AuthorizeActivity.RESULT_SUCCESS == resultCode) {
            Bundle bundle = data.getExtras();
            String accessToken = bundle.getString("access_token");
            String expiresIn = bundle.getString("expires_in");
            bundle.getString("scope");
            bundle.getString("state");
            bundle.getString("token_type");
            String macKey = bundle.getString("mac_key");
            String macAlgorithm = bundle.getString("mac_algorithm");
            doXiaomiLoginToAnts(accessToken,macKey,macAlgorithm,expiresIn);
        } else {
            // A RESULT_FAIL result with extras shows the raw error text. Any other non-success
            // result, such as a cancel, only re-enables the buttons.
            if (AuthorizeActivity.RESULT_FAIL == resultCode) {
                Bundle bundle = data == null ? null : data.getExtras();
                if (bundle != null) {
                    String error = bundle.getString("error");
                    String errorDescription = bundle.getString("error_description");
                    getHelper().showMessage("error=" + error + ",errorDescription=" + errorDescription);
                } else {
                    getHelper().showMessage(R.string.fail_to_login);
                }
            }
            enableLoginBtn(true);
        }
        if (requestCode == REQUESTCODE_SYVOLIN && resultCode == RESULTCODE_SYVOLIN) {
            finish();
        }
    }

    /**
     * Runs the Xiaomi profile request off the main thread. Any exception leaves the result null,
     * which onPostExecute treats as a login failure.
     */
    protected void doXiaomiLoginToAnts(final String accessToken, final String macKey, final String macAlgorithm, final String expiresIn){
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                 try {
                    response = AuthorizeApi.doHttpGet(LoginPlatformTaiwanActivity.this, "/user/profile",
                            2882303761517230659L, accessToken, macKey, macAlgorithm);
                  } catch (Exception e) {
                    e.printStackTrace();
                 }
                return response;
             }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        JSONObject response = new JSONObject(result);
                        int code = response.optInt("code", -1);
                        // Only a code of 0 continues. Any other code, a null result or invalid
                        // JSON shows a login failure and re-enables the buttons.
                        if (code == 0) {
                            // Profile fields miliaoNick, userId and miliaoIcon_320 become the
                            // name, id and icon. They are sent with type "1", an empty refresh
                            // token, and the mac key and algorithm kept for signing.
                            JSONObject data = response.optJSONObject("data");
                            String userName = data.optString("miliaoNick");
                            String userId = data.optString("userId");
                            String userIcon = data.optString("miliaoIcon_320");
                            doOtherPlatformLogin("1",userId,userName,userIcon,accessToken,"",expiresIn,macKey,macAlgorithm);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                getHelper().showMessage(R.string.fail_to_login);
                enableLoginBtn(true);
            }
        }.execute();

    }

    /**
     * Holds the type of the request in flight so the response handler can store it on the user;
     * each new call overwrites it.
     */
    private String mUserType = "";
    protected void doOtherPlatformLogin(final String userType, final String code, final String userName
            , final String userIcon, final String userToken, final String refreshToken, final String expiresIn,
                                        final String macKey, final String macAlgorithm){
        showLoading(1);
        mUserType = userType;
        HttpClient client = new HttpClient();
        client.loginWithType(userType,code,userName,userIcon,userToken,refreshToken,expiresIn,macKey,macAlgorithm, null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                dismissLoading(1);
                Log.d("response", "statusCode=" + statusCode);
                try {
                    JSONObject responseJo = new JSONObject(response);
                    int code = responseJo.optInt("code", -1);
                    // Code 20000 is success, and 30301 shows the new-user dialog. A missing "data"
                    // object makes the optString calls throw, which the catch below turns into the
                    // generic failure message.
                    if (code == 20000) {
                        JSONObject data = responseJo.optJSONObject("data");
                        String userAccount = data.optString("userid");
                        String userName = data.optString("name");
                        String img = data.optString("img");
                        String token = data.optString("token");
                        String tokenSecret = data.optString("token_secret");
                        boolean hasDevice = data.optBoolean("flag");
                        User user = UserManager.getInstance().getUser();
                        user.setUserAccount(userAccount);
                        user.setUserNickName(userName);
                        user.setUserIcon(img);
                        user.setUserToken(token);
                        user.setUserTokenSecret(tokenSecret);
                        user.setUserType(mUserType);
                        // These values are copied from the request's own arguments, not from the
                        // server response. For the Facebook path they are the ShareSDK token and
                        // empty mac strings.
                        user.setMiAccessToken(userToken);
                        user.setMiMacKey(macKey);
                        user.setMiMacAlgorithm(macAlgorithm);
                        startMainActivity(hasDevice);
                    } else if (code == 30301) {
                        getHelper().showDialog(R.string.new_user_fail_to_login);
                        enableLoginBtn(true);
                    } else {
                        getHelper().showMessage(R.string.fail_to_login);
                        enableLoginBtn(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getHelper().showMessage(R.string.fail_to_login);
                    enableLoginBtn(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                dismissLoading(1);
                getHelper().showMessage(R.string.fail_to_login);
                enableLoginBtn(true);
            }
        });
    }

    /**
     * Stores FIRST_LOGIN_AGREEMENT as false so later attempts skip the dialog. It then picks the
     * guide or main screen the same way LoginActivity does, but without setType, and finishes this
     * screen.
     */
    private void startMainActivity(boolean hasDevice) {
        getHelper().saveConfig("FIRST_LOGIN_AGREEMENT", false);
        boolean firstFlag = getHelper().getConfig("FIRST_LOGIN_FLAG", true);
        if (firstFlag) {
            Intent intent = new Intent(LoginPlatformTaiwanActivity.this, WelcomeGuideActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LoginPlatformTaiwanActivity.this, MainActivity.class);
            intent.putExtra("hasDevice", hasDevice);
            startActivity(intent);
        }
        finish();
    }

    private void loginPlatform(final int type) {
        // The China region never shows the agreement dialog and starts the provider directly.
        if(RegionConfig.isChinaCountry()){
            showLoading(1);
            if(type == 0){
                doXiaomiLogin();
            }else{
                OauthByShareSDKManager.doPlatformLogin(this, Facebook.NAME, this);
            }
            // The buttons are disabled after the provider starts; the cancel, error and failure
            // handlers turn them back on.
            enableLoginBtn(false);
        }else{
            boolean isFirstLogin = getHelper().getConfig("FIRST_LOGIN_AGREEMENT", true);
            if (isFirstLogin) {
                agreementDialog(type);
            } else {
                showLoading(1);
                if(type == 0){
                    doXiaomiLogin();
                }else{
                    OauthByShareSDKManager.doPlatformLogin(this, Facebook.NAME, this);
                }
                enableLoginBtn(false);
            }
        }
    }

    /**
     * The right button starts the chosen provider and disables the buttons; the left button closes
     * this screen, leaving the agreement flag unchanged.
     */
    private void agreementDialog(final int type) {
        getHelper().showDialog(R.string.agreement_content, R.string.cancel, R.string.agreement_posi_btn,
                new SimpleDialogClickListener() {

                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                        if(type == 0){
                            doXiaomiLogin();
                        }else{
                            OauthByShareSDKManager.doPlatformLogin(LoginPlatformTaiwanActivity.this, Facebook.NAME, LoginPlatformTaiwanActivity.this);
                        }
                        enableLoginBtn(false);
                    }

                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                        LoginPlatformTaiwanActivity.this.finish();
                    }
                });
    }
}
