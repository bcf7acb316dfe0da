/*
 * Moves the signed-in user's account onto an OAuth identity. A tap starts the OAuth authorize
 * screen, onActivityResult receives the token extras, a background task fetches the user profile
 * with them, and doMigrate posts everything to the server. The MigrateParam in mParam is the
 * shared state: onClick creates it with the user account and seq, doXiaomiLoginToAnts fills the
 * token fields, the profile response adds name, id and icon, and doMigrate reads it all. The
 * shared handler ends the flow with a success, conflict or failure dialog, and StatisticHelper
 * records each of these outcomes. showProgress and retry switch the screen between the progress
 * panel and the start state.
 */
package com.dorvania.newui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.User;
import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.util.StatisticHelper;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.HttpClientV3;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.xiaomi.account.openauth.AuthorizeActivity;
import com.xiaomi.account.openauth.AuthorizeApi;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MigrateAccountActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private static final int REQUEST_CODE = 10000;
    // Xiaomi OAuth app id
    private static final long MI_APP_ID = 0L;
    /**
     * Used only to show messages on the failure branch of onActivityResult.
     */
    private ActivityHelper mHelper;
    private ImageView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migrate_layout);
        setTitle(R.string.migrate_title);
        setUpLeftBackButton();
        findViewById(R.id.xiaomi_login_layout).setOnClickListener(this);
        mHelper=new ActivityHelper(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh MigrateParam is made on each tap, so values from an earlier attempt don't carry
        // over; only the user account and seq "1" are known now, and the rest is filled in after
        // authorization.
        mParam = new MigrateParam();
        User user = UserManager.getInstance().getUser();
        mParam.userid = user.getUserAccount();
        mParam.seq="1";
        Bundle bundle = new Bundle();
        // Opens the OAuth authorize screen with an empty bundle; the outcome comes back through
        // onActivityResult.
        XiaomiOAuthorize.startGetAccessToken(this, MI_APP_ID, "http://www.camera-vendor.example/authLogin/redirect", bundle,
                REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than success and fail match neither branch, and nothing happens.
        if (AuthorizeActivity.RESULT_SUCCESS == resultCode) {
            doXiaomiLoginToAnts(data);
        } else if (AuthorizeActivity.RESULT_FAIL == resultCode) {
            // data can be null on this path, so it is checked before reading the extras, as the
            // success path does.
            Bundle bundle = data == null ? null : data.getExtras();
            if (bundle != null) {
                String error = bundle.getString("error");
                String errorDescription = bundle.getString("error_description");
                mHelper.showMessage("error="+error+",errorDescription="+errorDescription);
            } else {
                mHelper.showMessage(R.string.fail_to_login);
            }
        }

    }

    /**
     * Swaps the title and shows the progress panel with the loading animation. progressView is
     * kept so the response handler can stop the animation, and retry undoes the title and the
     * panel.
     */
    private void showProgress() {
        setTitle(R.string.migrate_progress_title);
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        progressView = (ImageView) findViewById(R.id.migrate_progress);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialog_loading_anim);
        progressView.startAnimation(anim);

    }

    private void doXiaomiLoginToAnts(Intent data) {
        // The progress panel shows before the extras are checked, so a missing intent or bundle
        // ends with the failure dialog shown over it.
        showProgress();
        if (data == null) {
            showFailureDialog();
        } else {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                showFailureDialog();
            } else {
                //登录成功的处理逻辑
                final String accessToken = bundle.getString("access_token");
                // Each token extra is copied into mParam for doMigrate; the mac key goes into key
                // and the mac algorithm into the field named value.
                mParam.token = accessToken;
                final String expiresIn = bundle.getString("expires_in");
                mParam.expires = expiresIn;
                final String refreshToken = bundle.getString("refresh_token");
                mParam.reftoken = refreshToken;
                final String scope = bundle.getString("scope");
                mParam.scope=scope;
                bundle.getString("state");
                bundle.getString("token_type");
                final String macKey = bundle.getString("mac_key");
                mParam.key = macKey;
                final String macAlgorithm = bundle.getString("mac_algorithm");
                mParam.value = macAlgorithm;
                // The profile request runs off the main thread, and onPostExecute runs back on it,
                // where doMigrate and the dialogs can touch the views.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        // Stays null when the request throws, and onPostExecute then shows the
                        // failure dialog.
                        String result = null;
                        try {
                            // 调用HTTP GET请求，获取用户信息
                            result = AuthorizeApi.doHttpGet(MigrateAccountActivity.this, "/user/profile", MI_APP_ID, accessToken,
                                    macKey, macAlgorithm);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (result != null) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int code = json.optInt("code", -1);
                                // Only code 0 moves on to migrate; any other code, or a JSON parse
                                // error, shows the failure dialog.
                                if (code == 0) {
                                    // Profile fields feed mParam: miliaoNick goes into name,
                                    // userId into code and miliaoIcon_320 into img. optString
                                    // gives an empty string for a missing key.
                                    JSONObject data = json.optJSONObject("data");
                                    String name = data.optString("miliaoNick");
                                    mParam.name = name;
                                    String userId = data.optString("userId");
                                    mParam.code=userId;
                                    String img =data.optString("miliaoIcon_320");
                                    mParam.img =img;

                                    doMigrate();
                                } else {
                                    showFailureDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showFailureDialog();
                            }
                        } else {
                            showFailureDialog();
                        }

                    }
                }.execute();

            }
        }
    }

    /**
     * Created in onClick and filled step by step until doMigrate reads it; it lives as long as
     * this activity instance.
     */
    private MigrateParam mParam;

    /**
     * Plain holder of the values sent to the migrate call; each field becomes the doMigrate
     * argument of the same name.
     */
    private static class MigrateParam {
        private String code;
        private String name;
        private String img;
        private String token;
        private String reftoken;
        private String expires;
        private String scope;
        private String key;
        private String value;
        private String userid;
        private String seq;
    }

    /**
     * Shared response handler for doMigrate. Both callbacks stop the progress animation first, but
     * the panel itself stays visible until retry hides it.
     */
    private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.d("Migrate", "~~" + statusCode);
            Log.d("Migrate", "~~" + response);
            progressView.clearAnimation();
            progressView.invalidate();
            if (response != null) {
                int responseCode = response.optInt("code");
                // Code 20000 counts as SUCCESS: confirming the dialog logs the user out through
                // logout2 and closes the screen.
                if (responseCode == 20000) {
                    StatisticHelper.onMigrateFinish(MigrateAccountActivity.this, StatisticHelper.MigrateResultEvent.SUCCESS);
                    // These dialogs can't be dismissed with back or an outside touch, so the
                    // positive button is the only way on.
                    SimpleDialogFragment.createBuilder(MigrateAccountActivity.this, getSupportFragmentManager()).setMessage(getString(R.string.migrate_success))
                            .setPositiveButtonText(getString(R.string.migrate_to_login)).setCancelableOnTouchOutside(false).setCancelable(false).setCustomDialogListener(new CustomDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            UserManager.getInstance().logout2(MigrateAccountActivity.this);
                            finish();
                        }
                    }).show();
                } else if (responseCode == 20243) {
                    // Code 20243 is recorded as CONFLICT; confirming posts RELOAD_DEVICE_LIST on
                    // the app bus before closing the screen.
                    StatisticHelper.onMigrateFinish(MigrateAccountActivity.this, StatisticHelper.MigrateResultEvent.CONFLICT);
                    SimpleDialogFragment.createBuilder(MigrateAccountActivity.this, getSupportFragmentManager()).setMessage(getString(R.string.migrate_conflict))
                            .setPositiveButtonText(getString(R.string.ok)).setCancelableOnTouchOutside(false)
                            .setCancelable(false).setCustomDialogListener(new CustomDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            AntsApplication.bus.post(Constants.RELOAD_DEVICE_LIST);
                            finish();
                        }
                    })
                            .show();
                } else {
                    showFailureDialog();
                }
            } else {
                showFailureDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.d("Migrate", "~~" + statusCode);
            Log.d("Migrate", "~~" + errorResponse);
            progressView.clearAnimation();
            progressView.invalidate();
            showFailureDialog();
        }
    };

    private void doMigrate() {
        // The client is built from the TOKEN and TOKEN_SECRET config values held by the activity
        // helper.
        HttpClientV3 httpClient = new HttpClientV3(getHelper().getConfig("TOKEN"), getHelper().getConfig("TOKEN_SECRET"));
        // A null or empty field becomes "", so doMigrate never receives null; for example, a null
        // scope is sent as an empty string.
        String code = TextUtils.isEmpty(mParam.code) ? "" : mParam.code;
        String name = TextUtils.isEmpty(mParam.name) ? "" : mParam.name;
        String img = TextUtils.isEmpty(mParam.img) ? "" : mParam.img;
        String token = TextUtils.isEmpty(mParam.token) ? "" : mParam.token;
        String reftoken = TextUtils.isEmpty(mParam.reftoken) ? "" : mParam.reftoken;
        String expires = TextUtils.isEmpty(mParam.expires) ? "" : mParam.expires;
        String scope = TextUtils.isEmpty(mParam.scope) ? "" : mParam.scope;
        String key = TextUtils.isEmpty(mParam.key) ? "" : mParam.key;
        String value = TextUtils.isEmpty(mParam.value) ? "" : mParam.value;
        String userid = TextUtils.isEmpty(mParam.userid) ? "" : mParam.userid;
        httpClient.doMigrate(code, name, img, token, reftoken, expires, scope, key, value, userid,  handler);
    }

    /**
     * Records a FAIL outcome and shows a dialog that can't be cancelled; its button calls retry,
     * which leaves the user on the start screen to tap again.
     */
    private void showFailureDialog () {
        StatisticHelper.onMigrateFinish(this, StatisticHelper.MigrateResultEvent.FAIL);
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage(getString(R.string.migrate_failed))
                .setPositiveButtonText(getString(R.string.migrate_to_retry)).setCancelableOnTouchOutside(false)
                .setCancelable(false).setCustomDialogListener(new CustomDialogCallback() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                retry();
            }
        }).show();
    }

    /**
     * Restores the state from before showProgress, so the next tap on the login row starts the
     * whole flow again with a fresh MigrateParam.
     */
    private void retry() {
        setTitle(R.string.migrate_title);
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }
}
