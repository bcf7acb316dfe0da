/*
 * Runs the entry login screen, which offers account login through LoginActivity, two ShareSDK
 * platform logins shown only for the CN locale, an OAuth-based login, and a popup of further
 * options drawn over a blurred copy of the window. Every third-party route ends in
 * doOtherPlatformLogin, which sends the platform credentials to the server, fills the shared User,
 * and then goes to the welcome guide or main screen. While a route is running the four login
 * entries are disabled, and each cancel or failure path enables them again. The activity registers
 * with the app bus in onCreate and unregisters in onDestroy; a FINISH_LOGIN event closes it.
 */
package com.dorvania.newui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.WelcomeGuideActivity;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.manager.UserManager;
import com.dorvania.newui.MainActivity;
import com.dorvania.newui.TryActivity;
import com.dorvania.yicamera.base.OauthByShareSDKManager;
import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.util.FastBlur;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.xiaomi.account.openauth.AuthorizeActivity;
import com.xiaomi.account.openauth.AuthorizeApi;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlatformActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, XiaomiOAuthorize.OnOAuthInterface {


    /**
     * Request code used when starting LoginActivity; onActivityResult finishes this screen only
     * when it is paired with RESULTCODE_SYVOLIN.
     */
    public static final int REQUESTCODE_SYVOLIN = 101;
    /**
     * Has to stay equal to the literal 102 that LoginActivity passes to setResult after a
     * successful login.
     */
    public static final int RESULTCODE_SYVOLIN = 102;

    // Xiaomi open platform app id
    private static final long XIAOMI_APP_ID = 0L;

    private View mXiaomiLogin;
    private View mLoginButton1;
    private View mQQLogin;
    private View mWeiboLogin;
    private MyProgressBar mProgressBar;
    /**
     * Passed to startGetAccessToken. onActivityResult does not test it and reacts to the result
     * code alone.
     */
    private static final int REQUESTCODE_TOKEN = 10001;
    private ActivityHelper mHelper;
    /**
     * Holds the user type across the asynchronous request, so the response handler can write it
     * into the User.
     */
    private String mUserType = "";
    private View popupLayout;
    private View otherLogin;
    /**
     * Created once by blur(), used as the popup background, and recycled in onDestroy.
     */
    private Bitmap blurBitmap;
    /**
     * The global layout listener fires on every layout pass, so this flag limits the snapshot to
     * the first pass. It is cleared after the try block, so a blur that throws is not retried.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_platform_v2);
        AntsApplication.bus.register(this);
        mXiaomiLogin = findViewById(R.id.xiaomi_login_layout);
        mXiaomiLogin.setOnClickListener(this);
        mLoginButton1 = findViewById(R.id.antsLogin);
        mLoginButton1.setOnClickListener(this);
        mQQLogin = findViewById(R.id.qqLogin);
        mQQLogin.setOnClickListener(this);
        mWeiboLogin = findViewById(R.id.weiboLogin);
        mWeiboLogin.setOnClickListener(this);
        // The two ShareSDK platform buttons appear only when the locale country is CN and are
        // hidden for every other country.
        if (!getResources().getConfiguration().locale.getCountry().equals("CN")) {
            mQQLogin.setVisibility(View.GONE);
            mWeiboLogin.setVisibility(View.GONE);
        } else {
            mQQLogin.setVisibility(View.VISIBLE);
            mWeiboLogin.setVisibility(View.VISIBLE);
        }
        otherLogin = findViewById(R.id.other_login);
        otherLogin.setOnClickListener(this);
        popupLayout = findViewById(R.id.popup_layout);
        popupLayout.setOnClickListener(this);
        mProgressBar = new MyProgressBar(this);
        mHelper = new ActivityHelper(this);
        enableLoginBtn(true);
        // The blur needs a window that has already been laid out, so it waits for the first global
        // layout. The listener is never removed and does nothing after the first pass.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirst) {
                    try {
                        blur();
                    } catch (Exception e) {
                        android.util.Log.e("LoginPlatformActivity", "blur exception" + e);
                    }
                    isFirst = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each third-party entry shows progress, starts its flow and disables the four login
            // entries. The other_login and popup views stay clickable.
            case R.id.weiboLogin: {
                mProgressBar.show();
                OauthByShareSDKManager.doWeiboLogin(this, this);
                enableLoginBtn(false);
            }
            break;
            case R.id.qqLogin: {
                mProgressBar.show();
                OauthByShareSDKManager.doQQLogin(this, this);
                enableLoginBtn(false);
            }
            break;
            // No progress bar is shown on this path. The entries come back on in onActivityResult,
            // whose else branch runs for any result other than RESULT_SUCCESS, such as a plain
            // back press from LoginActivity.
            case R.id.antsLogin:
                Intent intent = new Intent(this, LoginActivity.class);
                // A RESULTCODE_SYVOLIN result from this request closes this screen in
                // onActivityResult.
                startActivityForResult(intent, REQUESTCODE_SYVOLIN);
                enableLoginBtn(false);
                break;
            case R.id.other_login:
                showOtherLogin();
                break;
            case R.id.xiaomi_login_layout: {
                mProgressBar.show();
                doXiaomiLogin();
                enableLoginBtn(false);
            }
            break;

            case R.id.popup_layout:
                hideOtherLogin();
                break;

            default:
                break;
        }
    }

    /**
     * If the blur failed and blurBitmap is null, the popup keeps the background set in its layout.
     */
    private void showOtherLogin() {
        popupLayout.setVisibility(View.VISIBLE);
        if (blurBitmap != null) {
            popupLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
        }
    }

    private void hideOtherLogin() {
        popupLayout.setVisibility(View.GONE);
    }

    private void enableLoginBtn(boolean enabled) {
        mXiaomiLogin.setEnabled(enabled);
        mLoginButton1.setEnabled(enabled);
        mQQLogin.setEnabled(enabled);
        mWeiboLogin.setEnabled(enabled);

    }

    private void doSkip() {
        Intent intent = new Intent(this, TryActivity.class);
        startActivity(intent);

    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // These callbacks touch views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.dismiss();
                enableLoginBtn(true);
            }
        });
    }

    @Override
    public void onComplete(final Platform platform, int arg1, HashMap<String, Object> arg2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.show();
                String userType = "";
                // Converts the ShareSDK platform id into the user type sent to the server. Any id
                // other than these four leaves the type as an empty string.
                if (platform.getId() == 3) {
                    userType = "3";
                } else if (platform.getId() == 1) {
                    userType = "2";
                } else if (platform.getId() == 9) {
                    userType = "8";
                } else if (platform.getId() == 8) {
                    userType = "9";
                }
                PlatformDb db = platform.getDb();
                String uid = db.getUserId();
                String userName = db.getUserName();
                String userIcon = db.getUserIcon();
                long expiresIn = db.getExpiresIn();
                String token = db.getToken();
                String tokenSecret = db.getTokenSecret();
                // The expiry is sent as decimal text, for example 7200 becomes "7200". The token
                // secret goes in the refresh-token slot, and the two MAC arguments are empty.
                doOtherPlatformLogin(userType, uid, userName, userIcon, token, tokenSecret, expiresIn + "", "", "");
            }
        });


    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.dismiss();
                mHelper.showMessage(R.string.fail_to_login);
                enableLoginBtn(true);
            }
        });
    }

    /**
     * Registers this activity for the OAuth callbacks and starts the token request. The progress
     * bar is dismissed at once because the result comes back later through onActivityResult.
     */
    private void doXiaomiLogin() {
        XiaomiOAuthorize.setOnOAuthInterface(this);
        Bundle options = new Bundle();
        XiaomiOAuthorize.startGetAccessToken(this, XIAOMI_APP_ID, "http://www.camera-vendor.example/authLogin/redirect", options, REQUESTCODE_TOKEN);
        mProgressBar.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch tests only resultCode, so results from the LoginActivity request pass
        // through it as well, before the REQUESTCODE_SYVOLIN check below.
        if (AuthorizeActivity.RESULT_SUCCESS == resultCode) {
            Bundle bd = data.getExtras();
            String accessToken = bd.getString("access_token");
            String expiresIn = bd.getString("expires_in");
            String scope = bd.getString("scope");
            String state = bd.getString("state");
            String tokenType = bd.getString("token_type");
            String macKey = bd.getString("mac_key");
            String macAlgorithm = bd.getString("mac_algorithm");
            // Only the token, MAC key, MAC algorithm and expiry are passed on to the profile
            // lookup.
            doXiaomiLoginToAnts(accessToken, macKey, macAlgorithm, expiresIn);
        } else {
            if (AuthorizeActivity.RESULT_FAIL == resultCode) {
                // An unsuccessful result may carry no Intent, so data is checked first.
                Bundle bd = data == null ? null : data.getExtras();
                if (bd != null) {
                    String error = bd.getString("error");
                    String errorDescription = bd.getString("error_description");
                    mHelper.showMessage("error=" + error + ",errorDescription=" + errorDescription);
                } else {
                    mHelper.showMessage(R.string.fail_to_login);
                }
            }
            enableLoginBtn(true);
        }
        // Checked on its own after the OAuth handling. A successful account login in LoginActivity
        // closes this screen too.
        if (requestCode == REQUESTCODE_SYVOLIN && resultCode == RESULTCODE_SYVOLIN) {
            finish();
        }

    }

    /**
     * Uses the OAuth token and MAC pair to fetch the user's profile, then passes the nickname, id
     * and icon to doOtherPlatformLogin with user type "1".
     */
    protected void doXiaomiLoginToAnts(final String accessToken, final String macKey, final String macAlgorithm, final String expiresIn) {
        // The profile request makes network I/O, so it runs off the main thread. Any exception
        // turns into a null result, and a login failure is then shown.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // /user/profile 获取用户信息
                    return AuthorizeApi.doHttpGet(LoginPlatformActivity.this, "/user/profile", XIAOMI_APP_ID, accessToken, macKey, macAlgorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);

                        int code = json.optInt("code", -1);
                        // Xiaomi's API returns 0 for success. Other codes show a login failure
                        // and re-enable the buttons.
                        if (code == 0) {
                            JSONObject jo = json.optJSONObject("data");
                            String userName =jo.optString("miliaoNick");
                            String userId = jo.optString("userId");
                            String userIcon = jo.optString("miliaoIcon_320");
                            // The profile's userId goes into the code parameter and the access
                            // token into userToken. The refresh token is empty, and the MAC pair
                            // is forwarded for storage.
                            doOtherPlatformLogin("1", userId, userName, userIcon, accessToken, "", expiresIn, macKey, macAlgorithm);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mHelper.showMessage(R.string.fail_to_login);
                enableLoginBtn(true);
            }
        }.execute();
    }

    /**
     * The code parameter carries the platform's user id. mUserType is stored first because the
     * response handler reads the field rather than the parameter.
     */
    protected void doOtherPlatformLogin(String userType, final String code, String userName, final String userIcon, final String userToken, final String refreshToken, final String expiresIn, final String macKey, final String macAlgorithm) {
        mProgressBar.show();
        mUserType = userType;
        HttpClient client = new HttpClient();

        client.doOtherAccountLogin(userType, code, userName, userIcon, userToken, refreshToken, expiresIn, macKey, macAlgorithm, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                mProgressBar.dismiss();
                Log.d("response", "status " + statusCode);

                try {
                    JSONObject responseJo = new JSONObject(response);
                    int code = responseJo.optInt("code", -1);
                    // The returned fields are written straight onto the User from getUser. The MAC
                    // and access-token fields are set on every platform route, so for ShareSDK
                    // logins the MAC values are empty and the access token is the platform token.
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
                        user.setMiAccessToken(userToken);
                        user.setMiMacKey(macKey);
                        user.setMiMacAlgorithm(macAlgorithm);
                        AntsApplication.bus.post(Constants.MESSAGE_USER_LOGIN);
                        startMainActivity(hasDevice);

                    } else if (code == 30301) {
                        hideOtherLogin();
                        backgroundAlpha(0.85f);

                        ((SimpleDialogFragment.SimpleDialogBuilder) ((SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment.createBuilder(LoginPlatformActivity.this, getSupportFragmentManager())
                                .setMessage(R.string.new_user_fail_to_login)
                                .setPositiveButtonText(R.string.ok)
                                .setCancelableOnTouchOutside(false))
                                .setCancelable(true))
                                .setCustomDialogListener(new CustomDialogCallback() {
                                    @Override
                                    public void onPositiveButtonClicked(int requestCode) {
                                        hideOtherLogin();
                                        backgroundAlpha(1.0f);
                                    }

                                    @Override
                                    public void onCancelled(int requestCode) {
                                        super.onCancelled(requestCode);
                                        hideOtherLogin();
                                        backgroundAlpha(1.0f);
                                    }
                                })
                                .show();

                        enableLoginBtn(true);
                    } else {
                        mHelper.showMessage(R.string.fail_to_login);
                        enableLoginBtn(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHelper.showMessage(R.string.fail_to_login);
                    enableLoginBtn(true);

                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                mProgressBar.dismiss();
                mHelper.showMessage(R.string.fail_to_login);
                enableLoginBtn(true);
            }
        });
    }

    /**
     * FIRST_LOGIN_FLAG reads as true until something saves it. Unlike LoginActivity, this path
     * sets no intent type and posts no FINISH_LOGIN, and it closes only this screen.
     */
    private void startMainActivity(boolean hasDevice) {
        boolean firstFlag = getHelper().getConfig("FIRST_LOGIN_FLAG", true);
        if (firstFlag) {
            Intent intent = new Intent(this, WelcomeGuideActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LoginPlatformActivity.this, MainActivity.class);
            intent.putExtra("hasDevice", hasDevice);
            startActivity(intent);
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the blurred snapshot. The bus unregister pairs with the register call in onCreate,
        // so events stop reaching a destroyed activity.
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        AntsApplication.bus.unregister(this);
    }

    @Override
    public void onGetAccessTokenDirectly(Bundle arg0) {
        enableLoginBtn(true);
    }

    @Override
    public void onBackPressed() {
        // When the popup is open, back closes it and keeps the screen open.
        if (popupLayout.getVisibility() == View.VISIBLE) {
            hideOtherLogin();
        } else
            super.onBackPressed();
    }

    /**
     * Snapshots the decor view's drawing cache and draws it at a quarter of its size into an
     * ARGB_4444 bitmap. For example, a 1080x1920 display gives 270x480, and canvas.scale(0.25)
     * fits the full-size cache into it. The result is tinted with login_popup_transparent and
     * blurred with radius 4. A null cache makes drawBitmap throw, which onGlobalLayout catches and
     * logs.
     */
    private void blur() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bmp = view.getDrawingCache();
        long startMs = System.currentTimeMillis();
        float scaleFactor = 4;
        float radius = 4;
        WindowManager windowMgr =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        blurBitmap = Bitmap.createBitmap((int) (windowMgr.getDefaultDisplay().getWidth() / scaleFactor),
                (int) (windowMgr.getDefaultDisplay().getHeight() / scaleFactor),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(blurBitmap);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bmp, 0, 0, paint);
        canvas.drawColor(getResources().getColor(R.color.login_popup_transparent));
        blurBitmap = FastBlur.doBlur(blurBitmap, (int) radius, true);
        Log.i("LoginPlatformActivity", "blur time:" + (System.currentTimeMillis() - startMs));
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window alpha runs from 0 (fully transparent) to 1 (opaque). The 30301 dialog uses 0.85
        // to dim the screen, and its callbacks restore 1.0.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Subscribe
    public void onEvent(Object msg) {
        // The message is compared by reference, so only the same Constants.FINISH_LOGIN object
        // that LoginActivity posts closes this screen.
        if (msg == Constants.FINISH_LOGIN) {
            finish();
        }
    }

}
