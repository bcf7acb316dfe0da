/*
 * Shows and edits the signed-in account's profile screen: avatar, nickname, account, email,
 * password, phone, third-party binding, account cancellation and logout, plus several preference
 * switches. onCreate builds the rows and wires click handlers according to the user type and
 * region, then refreshUserInfoLocal paints them from UserManager; each onResume fetches the user
 * from the server and repaints on success. A new avatar travels popup → camera (request 6003) or
 * gallery (6004) → resizeImage → crop screen (6005) → getUserIconUploadURL → updateUserIcon, which
 * PUTs JPEG bytes, saves the URL with updateUserProp and refreshes again. Binding receives a code
 * through a local broadcast, which BindResultReceiver hands to BindResultHandler, which then calls
 * bindWChat. The flag isUserIconSetupSucceed links a successful server refresh to the Glide
 * listener so the loading indicator is closed once the icon is loaded.
 */
package com.dorvania.yicamera.activity.user;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.activity.login.ResetPasswordActivity;
import com.dorvania.yicamera.activity.login.UserIconSelectActivity;
import com.dorvania.yicamera.base.HdModelChecker;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.login.BindingPhoneActivity;
import com.dorvania.yicamera.login.BingPhoneConfirmDialog;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.login.RegisterStepOneActivity;
import com.dorvania.yicamera.loginoff.LoginoffActivity;
import com.dorvania.yicamera.loginoff.UnbingWchatDialog;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.FilePathUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.ThirdPartySdkHelper;
import com.dorvania.yicamera.view.CircularImageView;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.consent.ConsentForm;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the switch listener so every zjSwitch that registers this activity reports to
 * onSwitchChanged; row taps reach onClick through the base class, and several rows flip their
 * switch by hand there.
 */
public class UserDetailActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "UserDetailActivity";

    private LayoutInflater mLayoutInflater;

    private LabelLayout mIconLayout;
    private CircularImageView mIvIcon;
    private boolean isChanged = false;
    private PopupWindow mUserIconSetupPopupWindow;
    private Button btnPhotograph, btnMobileAlbumForm, btnCancel;
    /**
     * Static, so it outlives a recreated activity while the process lives; it is rebuilt as save
     * path plus "user_icon.jpg" both before launching the camera and again when the 6003 result
     * arrives.
     */
    private static String mStrPhotoFullPath;
    /**
     * Set only by initUserIconDir when the SD card check passes; it stays null otherwise, which
     * onClickPhoto checks before starting the camera. It must end with a separator, because the
     * 6003 result joins it to the file name by plain string concatenation while onClickPhoto uses
     * new File(dir, name), and both must give the same file.
     */
    private static String mStrPhotoSavePath;
    /**
     * Set by a successful server refresh and consumed once by the Glide listener in
     * refreshUserInfoLocal, which then dismisses the loading indicator and, on a loaded image,
     * marks isChanged.
     */
    private boolean isUserIconSetupSucceed = false;
    /**
     * Gates the camera (6003) and gallery (6004) results; when false those results are dropped
     * without any message.
     */
    private boolean bIsUserIconDirValid = false;
    private static final String mStrPhotoSaveName = "user_icon.jpg";

    /**
     * Only the camera permission; it is requested with code 104 from the popup's photo button, and
     * a grant leads to onClickPhoto.
     */
    private String[] permissionArrayScan = new String[]{
            Manifest.permission.CAMERA,
    };


    /**
     * 放射里面Debug那个开关
     */
    private zjSwitch swDebug;
    /**
     * 放射里面的H5的调试开关
     */
    private zjSwitch swH5Test;
    private TextView txH5TestUrl;
    private zjSwitch swXiaomi;


    /**
     * Mirrors the "isUserSettingDebug" preference; onCreate uses it to set the debug switch.
     */
    private boolean isDebug = false;
    private zjSwitch swDecode;
    private zjSwitch swPlayback;
    private Object api;
    private LabelLayout llWChatBind;
    private BindResultReceiver registerReceiver;
    private BindResultHandler handler;
    private User user;
    private zjSwitch swStatistic;
    private boolean isThirdLogin=UserManager.getInstance().getUser().getAuthsArrayList().size()>0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for showUserIconSetupPopupWindow, which inflates the popup layout with it on first
        // use.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Decides whether avatar files can be stored; it touches only fields and files, so it does
        // not depend on the content view that is set next.
        initUserIconDir();
        setContentView(R.layout.activity_user_detail);
        // Handler and receiver must exist before registerRxBus, which hands registerReceiver to
        // LocalBroadcastManager; the receiver forwards every code to this handler.
        handler = new BindResultHandler(this);
        registerReceiver = new BindResultReceiver();
        setTitle(R.string.system_tab_profile);
        registerRxBus();

        mIconLayout = (LabelLayout) findView(R.id.llUserIcon);
        // The icon row's arrow is hidden by default and shown again only for user type "20"
        // further down.
        mIconLayout.getIndicatorView().setVisibility(View.GONE);
        TextView tvTitle = mIconLayout.getTitleView();
        tvTitle.setTextColor(getResources().getColor(R.color.black));
        tvTitle.setTextSize(Dimension.SP, 16);
        // The icon row's description slot is a CircularImageView; it is forced to a 37dp square
        // with no border before any image is loaded into it.
        mIvIcon = (CircularImageView) mIconLayout.getDescriptionView();
        mIvIcon.setBorderWidth(0);
        ViewGroup.LayoutParams params = mIvIcon.getLayoutParams();
        params.width = DensityUtil.dp2px(37);
        params.height = params.width;
        mIvIcon.setLayoutParams(params);

        // An "USER_NICKNAME" extra set to true hides the logout button; without the extra it
        // defaults to false and the button stays.
        if (getIntent().getBooleanExtra("USER_NICKNAME", false)) {
            findView(R.id.btnLogout).setVisibility(View.GONE);
        }

        // Cached copy of the current user; onResume and a successful server refresh replace it
        // with UserManager's current object.
        user = UserManager.getInstance().getUser();
        LabelLayout llNickname = (LabelLayout) findView(R.id.llNickname);
        TextView tvTitle1 = llNickname.getTitleView();
        tvTitle1.setTextColor(getResources().getColor(R.color.black));
        tvTitle1.setTextSize(Dimension.SP, 16);
        llNickname.getIndicatorView().setVisibility(View.GONE);

        LabelLayout llAccount = (LabelLayout) findView(R.id.llAccount);
        TextView tvTitle2 = llAccount.getTitleView();
        tvTitle2.setTextColor(getResources().getColor(R.color.black));
        tvTitle2.setTextSize(Dimension.SP, 16);

        findView(R.id.llDecode).setOnClickListener(this);
        TextView decodeTitle = ((LabelLayout) findView(R.id.llDecode)).getTitleView();
        decodeTitle.setTextColor(getResources().getColor(R.color.black));
        decodeTitle.setTextSize(Dimension.SP, 16);
        int model = HdModelChecker.getInstance().checkModel();
        // Without a stored value, hardware decoding defaults to on only when checkModel returns 1;
        // for example model 2 and no preference gives false.
        boolean hardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", (model == 1));
        swDecode = (zjSwitch) ((LabelLayout) findView(R.id.llDecode)).getIndicatorView();
        swDecode.setOnSwitchChangedListener(this);
        swDecode.setChecked(hardDecode);
        findView(R.id.llPlayback).setOnClickListener(this);
        TextView playbackTitle = ((LabelLayout) findView(R.id.llPlayback)).getTitleView();
        playbackTitle.setTextColor(getResources().getColor(R.color.black));
        playbackTitle.setTextSize(Dimension.SP, 16);
        swPlayback = (zjSwitch) ((LabelLayout) findView(R.id.llPlayback)).getIndicatorView();
        swPlayback.setOnSwitchChangedListener(this);
        // The playback switch mirrors "USER_OLD_PLAY_STYLE", defaulting to false when nothing is
        // stored.
        boolean oldPlayStyle = PreferenceHelper.getInstance().getBoolean("USER_OLD_PLAY_STYLE", false);
        swPlayback.setChecked(oldPlayStyle);

        LabelLayout llStatistic = (LabelLayout) findView(R.id.llStatistic);
        swStatistic = (zjSwitch) llStatistic.getIndicatorView();
        swStatistic.setOnSwitchChangedListener(this);
        // The statistic switch starts from ConfigStore rather than PreferenceHelper, and
        // onSwitchChanged writes it back through ConfigStore as well.
        boolean isOpen = ConfigStore.isStatisticEnabled();
        swStatistic.setChecked(isOpen);

        isDebug = PreferenceHelper.getInstance().getBoolean("isUserSettingDebug", false);
        LabelLayout llDebug = (LabelLayout) findView(R.id.llDebug);
        swDebug = (zjSwitch) llDebug.getIndicatorView();
        swDebug.setOnSwitchChangedListener(this);
        swDebug.setChecked(isDebug);

        LabelLayout llH5Layout = (LabelLayout) findView(R.id.llH5Test);
        llH5Layout.setOnClickListener(this);
        swH5Test = (zjSwitch) llH5Layout.getIndicatorView();
        swH5Test.setOnSwitchChangedListener(this);
        String customH5Url = PreferenceHelper.getInstance().getString("CUSTOM_H5_URL");
        // The H5 switch is on exactly when a non-empty custom URL is stored, and the row's
        // subtitle shows that URL.
        swH5Test.setChecked(!TextUtils.isEmpty(customH5Url));
        txH5TestUrl = (TextView) llH5Layout.getSubtitleView();
        txH5TestUrl.setText(customH5Url);

        LabelLayout llXiaomi = (LabelLayout) findView(R.id.llXiaomi);
        swXiaomi = (zjSwitch) llXiaomi.getIndicatorView();
        // These four rows are hidden, so users cannot tap them, although their switches are still
        // initialised above.
        llDebug.setVisibility(View.GONE);
        llStatistic.setVisibility(View.GONE);
        llH5Layout.setVisibility(View.GONE);
        llXiaomi.setVisibility(View.GONE);

        findView(R.id.btnLogout).setOnClickListener(this);

        // Only user type "20" gets editable rows; other types keep the read-only nickname and
        // account rows and none of the handlers below.
        String type = user.getUserType();
        if (type.equals("20")) {
            mIconLayout.getIndicatorView().setVisibility(View.VISIBLE);
            llNickname.getIndicatorView().setVisibility(View.VISIBLE);
            //这里调整布局
            llAccount.setVisibility(View.GONE);
            // Outside China the email row is shown read-only; on USA or EU servers it also gets an
            // arrow and opens UserCurrentAccountActivity.
            if (!RegionConfig.isChinaCountry()) {
                LabelLayout mLlEmail = (LabelLayout) findView(R.id.llEmail);
                TextView mLlEmailTitle = mLlEmail.getTitleView();
                mLlEmailTitle.setTextColor(getResources().getColor(R.color.black));
                mLlEmailTitle.setTextSize(Dimension.SP, 16);
                mLlEmail.setVisibility(View.VISIBLE);
                ((TextView) mLlEmail.getDescriptionView()).setText(user.getUserEmail());
                mLlEmail.getIndicatorView().setVisibility(View.GONE);

                if (RegionConfig.isUsaServer() || RegionConfig.isEuServer()) {
                    mLlEmail.getIndicatorView().setVisibility(View.VISIBLE);
                    mLlEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toActivity(UserCurrentAccountActivity.class);
                        }
                    });
                }
            }
            LabelLayout llPassword = (LabelLayout) findView(R.id.llPassword);
            TextView llPasswordTitle = llPassword.getTitleView();
            llPasswordTitle.setTextColor(getResources().getColor(R.color.black));
            llPasswordTitle.setTextSize(Dimension.SP, 16);
            llPassword.setVisibility(View.VISIBLE);
            // Routing depends on region: China sends users with auth entries but no mobile to the
            // phone-binding prompt first, others to RegisterStepOneActivity with type 1; elsewhere
            // ResetPasswordActivity is opened and a forgot-password event reported.
            llPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RegionConfig.isChinaCountry()) {
                        //加判断 修改密码
                        if (UserManager.getInstance().getUser().getAuthsArrayList().size()>0&&TextUtils.isEmpty(user.getUserMobile())) {
                          jumpToBindMobile();
                        } else {
                            Intent intent = new Intent(UserDetailActivity.this, RegisterStepOneActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(UserDetailActivity.this, ResetPasswordActivity.class);
                        intent.putExtra("USER_PASSWORD", true);
                        startActivity(intent);
                        StatisticHelper.reportInternationalLogin(getApplication(), StatisticHelper.InternationalLoginEvent.FORGOT_PASSWORD);
                    }
                }
            });

            // Nickname edits use request code 6001; the returned "nickname" extra is applied in
            // onActivityResult.
            llNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().getUser().getAuthsArrayList().size()>0&&TextUtils.isEmpty(user.getUserMobile())) {
                      jumpToBindMobile();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(UserDetailActivity.this, UserNameChangeActivity.class);
                        startActivityForResult(intent, 6001);
                    }
                }
            });
            // Same bind-phone gate as the other rows; otherwise the avatar source popup opens
            // anchored to this row.
            mIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().getUser().getAuthsArrayList().size()>0&&TextUtils.isEmpty(user.getUserMobile())) {
                       jumpToBindMobile();
                    } else {
                        showUserIconSetupPopupWindow(mIconLayout);
                    }
                }
            });


            // The account-cancellation, phone and binding rows exist only for China; outside it
            // llWChatBind stays null, which refreshUserInfoServer checks.
            if (RegionConfig.isChinaCountry()) {
                LabelLayout llLoginOff = (LabelLayout) findView(R.id.llCancelAccount);
                llLoginOff.setVisibility(View.VISIBLE);
                TextView tvLoginOffTitle = llLoginOff.getTitleView();
                tvLoginOffTitle.setTextColor(getResources().getColor(R.color.black));
                tvLoginOffTitle.setTextSize(Dimension.SP, 16);
                llLoginOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserDetailActivity.this, LoginoffActivity.class);
                        // Accounts with auth entries but no mobile open the cancellation screen
                        // with "loginoff_wx" set to true.
                        if (UserManager.getInstance().getUser().getAuthsArrayList().size()>0&&TextUtils.isEmpty(user.getUserMobile())) {
                            intent.putExtra("loginoff_wx",true);
                        }
                        startActivity(intent);
                    }
                });

                LabelLayout llPhoneNum = (LabelLayout) findView(R.id.llPhoneNum);
                llPhoneNum.setVisibility(View.VISIBLE);
                TextView tvPhoneNumTitle = llPhoneNum.getTitleView();
                tvPhoneNumTitle.setTextColor(getResources().getColor(R.color.black));
                tvPhoneNumTitle.setTextSize(Dimension.SP, 16);


                // The only assignment of llWChatBind; its description is painted here and
                // repainted after each successful server refresh.
                llWChatBind = (LabelLayout) findView(R.id.llWChatBind);
                llWChatBind.setVisibility(View.VISIBLE);
                TextView wChatBindTitle = llWChatBind.getTitleView();
                wChatBindTitle.setTextColor(getResources().getColor(R.color.black));
                wChatBindTitle.setTextSize(Dimension.SP, 16);

                //判断用户有没有绑定过微信客户端
                ArrayList<User.AuthEntry> authsArrayList = UserManager.getInstance().getUser().getAuthsArrayList();
                // Searches the auth entries for key "13", the same key bindAuth and unbindAuth
                // use; the first match's type (or "" when null) becomes the description, otherwise
                // the unbound text is shown. For keys ["7", "13"] the second entry's type is
                // shown.
                boolean isBind = false;
                if (authsArrayList != null && llWChatBind != null) {
                    if (authsArrayList.size() > 0) {
                        for (int i = 0; i < authsArrayList.size(); i++) {
                            if (authsArrayList.get(i) != null && TextUtils.equals("13", authsArrayList.get(i).getKey())) {
                                isBind = true;
                                ((TextView) llWChatBind.getDescriptionView()).setText(authsArrayList.get(i).getType() == null ? ("") : authsArrayList.get(i).getType());
                                break;
                            }
                        }
                        if (!isBind) {
                            ((TextView) llWChatBind.getDescriptionView()).setText(getString(R.string.user_email_unbind));
                        }
                    } else {
                        ((TextView) llWChatBind.getDescriptionView()).setText(getString(R.string.user_email_unbind));
                    }
                }
                // Three outcomes: not bound starts the third-party login; bound without a mobile
                // asks to bind a phone first; bound with a mobile asks for confirmation and then
                // unbinds.
                llWChatBind.setOnClickListener((view) -> {
                    if (!isBindWx()) {
                        showLoading();
                        requestWX();
                    } else if (isBindWx() && TextUtils.isEmpty(user.getUserMobile())) {
                       jumpToBindMobile();

                    } else {
                        UnbingWchatDialog dialog = new UnbingWchatDialog();
                        dialog.setConfirmListener(() -> unBindWChat());
                        dialog.show(getSupportFragmentManager(), "TAG");

                    }
                });

            }
        }
        // Paints from the locally cached user at once; onResume then fetches fresh data from the
        // server.
        refreshUserInfoLocal();
    }

    /**
     * 判断当前用户是否是微信用户
     */
    private boolean isBindWx() {
        // Reads the auth list afresh on every call and returns true on the first entry whose key
        // is "13"; an empty list gives false.
        ArrayList<User.AuthEntry> authsArrayList = UserManager.getInstance().getUser().getAuthsArrayList();
        boolean isBind = false;
        for (int i = 0; i < authsArrayList.size(); i++) {
            if (TextUtils.equals("13", authsArrayList.get(i).getKey())) {
                isBind = true;
                break;
            }
        }
        return isBind ;
    }


    private void jumpToBindMobile() {
        // Confirming opens BindingPhoneActivity; the dialog has no cancel handler, so dismissing
        // it does nothing.
        BingPhoneConfirmDialog dialog = new BingPhoneConfirmDialog();
        dialog.setConfirmListener(() -> {
            Intent intent = new Intent(this,BindingPhoneActivity.class);
            startActivity(intent);
        });
        dialog.show(getSupportFragmentManager(),"TAG");
    }

    /**
     * 解绑微信客户端
     */
    private void unBindWChat() {
        // Both callbacks close the loading indicator; on server code "20000" refreshUserInfoServer
        // repaints the binding row.
        showLoading();
        AccountApi accountApi = new AccountApi();
        accountApi.unbindAuth(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret(), "13", UserManager.getInstance().getUser().getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int resultCode, String reason) {
                dismissLoading();
            }

            @Override
            public void onJsonResult(int resultCode, JSONObject jsonObject) {
                try {
                    // Dismissed before reading "code", so the indicator closes even when parsing
                    // throws JSONException.
                    dismissLoading();
                    String code = jsonObject.getString("code");
                    if (TextUtils.equals(code, "20000")) {
                        //解绑成功
                        getHelper().showToast("微信解绑成功");
                        refreshUserInfoServer();
                    } else {
                        getHelper().showToast("微信解绑失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 申请微信登录
     */
    private void requestWX() {
        // Starts the third-party login with the api field; the resulting code arrives later as a
        // local broadcast handled by BindResultReceiver.
        ThirdPartySdkHelper.loginWeChat(this, api);
    }

    /**
     * 注册接收微信返回结果的广播
     */
    private void registerRxBus() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action inside the app's process reach the receiver;
        // onDestroy unregisters it.
        filter.addAction("com.weixin.detile");
        LocalBroadcastManager.getInstance(this).registerReceiver(registerReceiver, filter);
    }


    /**
     * 绑定微信登录
     */
    private void bindWChat(String code) {
        AntsLog.e("==","绑定微信code:"+code);
        // Token and secret go into the constructor here, whereas unBindWChat passes them with each
        // call.
        AccountApi accountApi = new AccountApi(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret());
        accountApi.bindAuth("13", code, UserManager.getInstance().getUser().getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int resultCode, String reason) {

            }

            @Override
            public void onJsonResult(int resultCode, JSONObject jsonObject) {
                try {
                    AntsLog.e("==","绑定微信结果:"+jsonObject.toString());
                    dismissLoading();
                    // Server codes are mapped to local cases: "20000"→0 (success and refresh),
                    // "20314"→1, "20313"→2, "20303"→3, each with its own toast; for example
                    // "20313" shows the second failure message.
                    String serverCode = jsonObject.getString("code");
                    // Any other server code keeps -1 and falls to the generic failure toast.
                    int code = -1;
                    switch (serverCode) {
                        case "20000":
                            code = 0;
                            break;
                        case "20303":
                            code = 3;
                            break;
                        case "20313":
                            code = 2;
                            break;
                        case "20314":
                            code = 1;
                            break;
                    }
                    switch (code) {
                        case 0:
                            refreshUserInfoServer();
                            getHelper().showToast("微信绑定成功");
                            break;
                        case 1:
                            getHelper().showToast("手机号已绑定第三方用户");
                            break;
                        case 2:
                            getHelper().showToast("第三方用户已绑定示例用户");
                            break;
                        case 3:
                            getHelper().showToast("微信用户获取失败");
                            break;
                        default:
                            getHelper().showToast("微信绑定失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching this activity after it is destroyed.
        ThirdPartySdkHelper.detachWxApi(api);
        if (registerReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registerReceiver);
        }
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    private void initUserIconDir() {
        if (getHelper().isSDCardValid()) {
            // Builds the directory as app cache dir plus AppUrls.userIconCameraPath and creates it
            // if needed; with no valid SD card no path is set and the avatar flows are disabled.
            File file = new File(FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + AppUrls.userIconCameraPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            mStrPhotoSavePath = FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + AppUrls.userIconCameraPath;
            bIsUserIconDirValid = true;
        } else {
            bIsUserIconDirValid = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made on the nickname, phone-binding and
        // cancellation screens.
        user = UserManager.getInstance().getUser();
        refreshUserInfoServer();
    }

    /**
     * Both the Bundle overload and a non-20000 code count as failure and show a toast; a 20000
     * code updates the field, repaints and rechecks the binding and phone rows.
     */
    private void refreshUserInfoServer() {
        UserManager.getInstance().fetchUserInfo(new ResultCallback<Boolean>() {
            @Override
            public void onResult(int errorCode, Bundle data) {
                dismissLoading();
                getHelper().showToastRes(R.string.user_icon_update_failed);
                AntsLog.d(TAG, "refresh user info error:" + errorCode);
            }

            @Override
            public void onResult(int errorCode, Boolean refreshFlag) {
                if (errorCode == 20000) {
                    // Set before refreshUserInfoLocal so the Glide listener started there closes
                    // the loading indicator left by an avatar upload or binding.
                    isUserIconSetupSucceed = true;
                    user = UserManager.getInstance().getUser();
                    refreshUserInfoLocal();
                    ArrayList<User.AuthEntry> authsArrayList = UserManager.getInstance().getUser().getAuthsArrayList();

                    // Repeats onCreate's binding scan so that a bind or unbind shows up after this
                    // refresh; it is skipped outside China because the row was never assigned.
                    if (authsArrayList != null && llWChatBind != null) {
                        if (authsArrayList.size() > 0) {
                            boolean isBind=false;
                            for (int i = 0; i < authsArrayList.size(); i++) {
                                if (authsArrayList.get(i) != null && TextUtils.equals("13", authsArrayList.get(i).getKey())) {
                                    isBind=true;
                                    ((TextView) llWChatBind.getDescriptionView()).setText(authsArrayList.get(i).getType() == null ? ("") : authsArrayList.get(i).getType());
                                    break;
                                }
                            }
                            if (!isBind) {
                                ((TextView) llWChatBind.getDescriptionView()).setText(getString(R.string.user_email_unbind));
                            }
                        }else{
                            ((TextView) llWChatBind.getDescriptionView()).setText(getString(R.string.user_email_unbind));
                        }
                    }
                    if (user != null && RegionConfig.isChinaCountry()) {
                        if (user.getUserType().equals("20")) {
                            String number=user.getUserMobile();
                            // Masks the middle of numbers longer than 7 characters: "12345678901"
                            // gives "123" + "****" + "8901" = "123****8901"; 7 characters or fewer
                            // are shown unmasked.
                            if (!TextUtils.isEmpty(number) && number.length()>7){
                                number=number.substring(0,3) + "****" + number.substring(7);
                            }
                            LabelLayout llPhoneNumber = (LabelLayout) findView(R.id.llPhoneNum);
                            if (TextUtils.isEmpty(number)) {
                                ((TextView) llPhoneNumber.getDescriptionView()).setText("未绑定");
                            } else {
                                ((TextView) llPhoneNumber.getDescriptionView()).setText(number);
                            }
                        }
                    }

                } else {
                    dismissLoading();
                    getHelper().showToastRes(R.string.user_icon_update_failed);
                    AntsLog.d(TAG, "refresh user info error:" + errorCode);
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, including a cancelled camera or crop, return at once and never reach the
        // request code switch.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 6001:
                String nickname = data.getStringExtra("nickname");
                if (nickname != null) {
                    isChanged = true;
                    // This local user shadows the field; the nickname is written into
                    // UserManager's current object and isChanged makes the screen report
                    // RESULT_OK.
                    User user = UserManager.getInstance().getUser();
                    user.setUserNickName(nickname);
                    TextView tvNickname = (TextView) ((LabelLayout) findView(R.id.llNickname)).getDescriptionView();
                    tvNickname.setText(user.getUserNickName());
                }
                break;
            // The camera writes to the EXTRA_OUTPUT file, so the path is rebuilt from the static
            // save path instead of being read from the returned intent.
            case 6003:    //拍照
                if (bIsUserIconDirValid) {
                    mStrPhotoFullPath = mStrPhotoSavePath + mStrPhotoSaveName;
                    Uri uri = Uri.fromFile(new File(mStrPhotoFullPath));
                    resizeImage(uri);
                }
                break;
            case 6004:
                if (bIsUserIconDirValid) {
                    if (data == null) {
                        return;
                    }
                    // The gallery result carries a content URI, which resizeImage turns into a
                    // file path for the crop screen.
                    resizeImage(data.getData());
                }
                break;
            case 6005:
                if (data != null && resultCode == RESULT_OK) {
                    // Captured before the request so the failure path can tell whether the user
                    // had an icon to keep.
                    final User cuser = UserManager.getInstance().getUser();
                    getUserIconUploadURL(data, new ResultCallback<String>() {
                        @Override
                        public void onResult(int errorCode, String url) {
                            AntsLog.i(TAG, "upload url is:" + url);
                            // The upload URL and the same crop intent, which still holds
                            // "CroppedUserIconPath", go on to updateUserIcon.
                            updateUserIcon(url, data);
                        }

                        @Override
                        public void onResult(int errorCode, Bundle data) {
                            AntsLog.d(TAG, "get upload url failed, errorCode=" + errorCode);
                            dismissLoading();
                            // The default image is set only when the user has no icon, so an
                            // existing avatar stays visible after a failed upload.
                            if (null == cuser.getUserIcon()) {
                                mIvIcon.setImageResource(R.drawable.ic_user_def);
                            }
                            getHelper().showToastRes(R.string.user_icon_update_failed);
                        }
                    });

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that the nickname changed or a new avatar was loaded.
        setResult(isChanged ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onNavigationIconClick(View v) {
        setResult(isChanged ? RESULT_OK : RESULT_CANCELED);
        super.onNavigationIconClick(v);
    }

    private void refreshUserInfoLocal() {
        User user = UserManager.getInstance().getUser();

        // Glide refuses loads for a destroyed activity, and a server refresh can complete after
        // the screen has gone.
        if (!isFinishing() && !isDestroyed()) {
            Glide.with(this)
                    .asBitmap()
                    .load(user.getUserIcon())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide go on and show the placeholder or the
                            // loaded bitmap; the flag is only cleared and the indicator closed
                            // here.
                            if (isUserIconSetupSucceed) {
                                isUserIconSetupSucceed = false;
                                dismissLoading();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (isUserIconSetupSucceed) {
                                isUserIconSetupSucceed = false;
                                dismissLoading();
                                // A loaded icon after a refresh counts as a change, so leaving the
                                // screen reports RESULT_OK.
                                isChanged = true;
                            }
                            return false;
                        }
                    })
                    .placeholder(R.drawable.ic_user_def)
                    .centerCrop()
                    .into(mIvIcon);

            TextView tvNickname = (TextView) ((LabelLayout) findView(R.id.llNickname)).getDescriptionView();
            tvNickname.setText(user.getUserNickName());
            TextView tvAccount = (TextView) ((LabelLayout) findView(R.id.llAccount)).getDescriptionView();
            tvAccount.setText(user.getUserAccount());
            if (RegionConfig.isChinaCountry()) {
                if (user.getUserType().equals("20")) {
                    LabelLayout llPhoneNumber = (LabelLayout) findView(R.id.llPhoneNum);
                    String number = user.getUserMobile();
                    if (!TextUtils.isEmpty(number) && number.length() > 7) {
                        number = number.substring(0, 3) + "****" + number.substring(7);
                    }
                    // Re-registered on each repaint; a tap acts only when a binding with key "13"
                    // exists and no mobile is stored, and then opens the phone-binding screen.
                    llPhoneNumber.setOnClickListener(v -> {
                        if (isBindWx() && TextUtils.isEmpty(user.getUserMobile())) {
                            Intent intent = new Intent(this,BindingPhoneActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Unlike the server-refresh path, an empty number here shows the
                    // user_email_unbind string resource.
                    if (TextUtils.isEmpty(number)) {
                        ((TextView) llPhoneNumber.getDescriptionView()).setText(getString(R.string.user_email_unbind));
                    } else {
                        ((TextView) llPhoneNumber.getDescriptionView()).setText(number);
                    }
                }
            }
        }
    }


    /**
     * Called once, when the popup view is first inflated; the buttons keep these listeners for
     * every later show.
     */
    public void initUserIconPopupWindow(View parent) {
        btnPhotograph = parent.findViewById(R.id.btnPhotograph);
        btnMobileAlbumForm = parent.findViewById(R.id.btnMobileAlbumForm);
        btnCancel = parent.findViewById(R.id.btnCancel);
        btnPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the camera permission with code 104; only a grant continues to
                // onClickPhoto, which closes the popup itself.
                PermissionUtil.newInstance(UserDetailActivity.this).requestPermissions(this, 104, permissionRequestListener, permissionArrayScan);
            }
        });
        btnMobileAlbumForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserIconSetupPopupWindow.dismiss();

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 6004);// 异步
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserIconSetupPopupWindow.dismiss();
            }
        });
    }

    private int showUserIconSetupPopupWindow(View parent) {
        // Dims the activity window while the popup is open; the dismiss listener restores full
        // opacity.
        getHelper().setWindowAlpha(0.7f, true);

        // The popup is built only once and reused; tapping anywhere on its full-screen root view
        // dismisses it.
        if (null == mUserIconSetupPopupWindow) {
            View view = mLayoutInflater.inflate(R.layout.pop_setup_user_icon, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((null != mUserIconSetupPopupWindow) && (mUserIconSetupPopupWindow.isShowing())) {
                        mUserIconSetupPopupWindow.dismiss();
                    }
                }
            });
            mUserIconSetupPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            initUserIconPopupWindow(view);
        }
        mUserIconSetupPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        mUserIconSetupPopupWindow.setFocusable(true);
        mUserIconSetupPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so the popup honours outside touches and back presses on
        // older platform versions.
        mUserIconSetupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mUserIconSetupPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mUserIconSetupPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        mUserIconSetupPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getHelper().setWindowAlpha(1, false);
            }
        });
        // The return value is always 0 and the caller ignores it.
        return 0;
    }


    private void resizeImage(Uri uri) {
        Intent intent = new Intent(UserDetailActivity.this, UserIconSelectActivity.class);
        // A URI that cannot be resolved to a path ends the flow silently: no crop screen opens and
        // no toast is shown.
        String path = FilePathUtil.getPath(UserDetailActivity.this, uri);
        if (null != path) {
            intent.putExtra("UserIconFullPath", path);
            // The crop screen receives the source file as "UserIconFullPath" and returns its
            // output as "CroppedUserIconPath" under code 6005.
            startActivityForResult(intent, 6005);
        }
    }

    /**
     * 获取图片上传地址
     */
    private void getUserIconUploadURL(Intent data, final ResultCallback<String> callback) {
        // Without "CroppedUserIconPath" nothing happens and the callback is never called;
        // otherwise loading stays shown until a later step dismisses it.
        String imgPath = data.getStringExtra("CroppedUserIconPath");
        if (imgPath != null) {
            showLoading();
            User cuser = UserManager.getInstance().getUser();
            CloudApiClient cloudApiClient = new CloudApiClient(cuser.getUserToken(), cuser.getUserTokenSecret());
            cloudApiClient.getImgUploadUrl(cuser.getUserAccount(), new JsonResponseHandler() {
                @Override
                public void onResult(int resultCode, String reason) {
                    callback.onResult(-10002, (String) null);
                }

                @Override
                public void onJsonResult(int resultCode, JSONObject jsonResult) {
                    // Both outcomes use the String overload of the callback: 20000 with the "url"
                    // from "data", or -10002 with null on any other code or on a transport
                    // failure.
                    int localCode = jsonResult.optInt("code", -1);
                    if (localCode == 20000) {
                        JSONObject dataObject = jsonResult.optJSONObject("data");
                        String imgUrl = dataObject.optString("url");
                        callback.onResult(20000, imgUrl);
                    } else {
                        callback.onResult(-10002, (String) null);
                    }
                }
            });

        }

    }

    /**
     * 更新用户头像
     * 第一步上传图片
     * 第二步更新用户头像地址
     */
    private void updateUserIcon(final String uploadUrl, Intent data) {
        String filePath = data.getStringExtra("CroppedUserIconPath");
        if (filePath != null) {
            // Splits the path at its last "/": "/a/b/crop.jpg" becomes directory "/a/b" and name
            // "crop.jpg", rebuilt into the same File.
            String filepath = filePath.substring(0, filePath.lastIndexOf("/"));
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            File f = new File(filepath, filename);
            if (!f.exists()) {
                dismissLoading();
                getHelper().showToastRes(R.string.user_icon_update_failed);
                return;
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // The image is decoded into memory before the file is deleted, so the background
                // task uploads from the bitmap and the cropped file does not remain.
                final Bitmap bitmap = BitmapFactory.decodeStream(fis);
                f.delete();
                final User cuser = UserManager.getInstance().getUser();
                String type = cuser.getUserType();
                if (RegionConfig.isChinaCountry() && !type.equals("20")) {
                    return;
                }
                // The PUT runs off the main thread; onPostExecute then goes back to the main
                // thread for the profile update and view changes.
                new AsyncTask<Void, Void, Void>() {
                    // Stays 0 when the request throws, which the status check treats as a failure.
                    int statusCode = 0;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPut httpPut = new HttpPut(uploadUrl);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encodes the bitmap as JPEG at quality 100 and sends those bytes
                            // as the PUT body to the upload URL.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] imageData = baos.toByteArray();
                            ByteArrayEntity bae = new ByteArrayEntity(imageData);
                            httpPut.setEntity(bae);
                            HttpResponse httpResponse = httpclient.execute(httpPut);
                            // Reads and drops the response body; only the status code decides the
                            // next step.
                            EntityUtils.toString(httpResponse.getEntity());
                            statusCode = httpResponse.getStatusLine().getStatusCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // After the screen starts finishing, only the indicator is closed and the
                        // profile update is skipped.
                        if (isFinishing()) {
                            dismissLoading();
                            return;
                        }

                        // Only HTTP 200 continues: the uploaded URL is saved as the user's icon,
                        // and on code 20000 refreshUserInfoServer updates UserManager so the
                        // success path loads the new icon and closes the indicator.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            CloudApiClient cloudApiClient = new CloudApiClient(cuser.getUserToken(), cuser.getUserTokenSecret());
                            cloudApiClient.updateUserProp(cuser.getUserAccount(), null, uploadUrl, null, new JsonResponseHandler() {
                                @Override
                                public void onResult(int resultCode, String reason) {
                                    if (null == cuser.getUserIcon()) {
                                        mIvIcon.setImageResource(R.drawable.ic_user_def);
                                    }
                                    dismissLoading();
                                    getHelper().showToastRes(R.string.user_icon_update_failed);
                                }

                                @Override
                                public void onJsonResult(int resultCode, JSONObject jsonResult) {
                                    int localCode = jsonResult.optInt("code", -1);
                                    if (localCode == 20000) {
                                        refreshUserInfoServer();       //to update UserManager' icon url
                                    } else {
                                        if (null == cuser.getUserIcon()) {
                                            mIvIcon.setImageResource(R.drawable.ic_user_def);
                                        }
                                        dismissLoading();
                                        getHelper().showToastRes(R.string.user_icon_update_failed);
                                    }
                                }
                            });
                        } else {
                            if (null == cuser.getUserIcon()) {
                                mIvIcon.setImageResource(R.drawable.ic_user_def);
                            }
                            dismissLoading();
                            getHelper().showToastRes(R.string.user_icon_update_failed);
                        }
                    }
                }.execute();
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoading();
                getHelper().showToastRes(R.string.user_icon_update_failed);
            } finally {
                // Closes the stream on every path; the bitmap was already decoded, so closing does
                // not affect the upload.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Only request 104 leads anywhere; a denial is ignored and the popup stays open.
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 104: {
                    onClickPhoto();
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

        }
    };

    private void onClickPhoto() {
        try {
            if ((null != mUserIconSetupPopupWindow) && (mUserIconSetupPopupWindow.isShowing())) {
                mUserIconSetupPopupWindow.dismiss();
            }
            // With no valid cache directory the user gets the no-SD-card toast and the camera is
            // not started.
            if (mStrPhotoSavePath == null || mStrPhotoSavePath.isEmpty()) {
                getHelper().showToastRes(R.string.user_icon_sdcard_not_exist);
            } else {
                mStrPhotoFullPath = mStrPhotoSavePath + mStrPhotoSaveName;
                File file = new File(mStrPhotoSavePath, mStrPhotoSaveName);
                // Removes any earlier capture so a cancelled shot cannot leave an old file that
                // looks like a new photo.
                if (file.exists()) {
                    file.delete();
                }

                // The URI from FileUriUtils is passed as EXTRA_OUTPUT so the camera writes
                // straight to user_icon.jpg, which the 6003 branch reads back.
                Uri photoUri = FileUriUtils.getUri(this, file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intent, 6003);
            }
        } catch (Exception e) {
            // Failures here, for example no app able to handle the capture intent, are only
            // logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnLogout:
                // When canLogout refuses, a hint toast is shown and no confirmation dialog
                // appears.
                if (!getHelper().canLogout()) {
                    getHelper().showToast(getString(R.string.profile_hint1));
                    return;
                }
                getHelper().showConfirmDialog(R.string.sure_logout, new DialogButtonListener() {
                    @Override
                    public void onCancel(SimpleDialogFragment dialog) {
                    }

                    @Override
                    public void onConfirm(SimpleDialogFragment dialog) {
                        // Local session state and cloud manager state are both cleared before the
                        // login screen is started.
                        UserManager.getInstance().logout2(getApplicationContext());
                        CloudManager.getInstance().onLogout();
                        Intent intent = new Intent(UserDetailActivity.this, RegionConfig.isChinaServer() ? LoginPlatformActivity.class : LoginPlatformInternationalActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops the whole back stack, so the
                        // login screen becomes the only activity. China servers get
                        // LoginPlatformActivity, all others the international login screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Closes this screen as well, after the flags above have already cleared
                        // the rest of the task.
                        finish();
                    }

                });
                break;
            case R.id.llDebug:
                AntsLog.d(TAG, "onClick llDebug");
                // The new state is persisted through onSwitchChanged first, then the switch
                // display is flipped to match; the other switch rows follow the same order.
                onSwitchChanged(swDebug, !swDebug.isChecked());
                swDebug.setChecked(!swDebug.isChecked());
                break;
            case R.id.llDecode:
                onSwitchChanged(swDecode, !swDecode.isChecked());
                swDecode.setChecked(!swDecode.isChecked());
                break;
            case R.id.llH5Test:
                if (swH5Test.isChecked()) {
                    showCustomH5URL();
                }
            case R.id.llXiaomi:
                onSwitchChanged(swXiaomi, !swXiaomi.isChecked());
                swXiaomi.setChecked(!swXiaomi.isChecked());
                break;
            case R.id.llPlayback:
                onSwitchChanged(swPlayback, !swPlayback.isChecked());
                swPlayback.setChecked(!swPlayback.isChecked());
                break;
            case R.id.llStatistic:
                AntsLog.d(TAG, "onClick llStatistic");
                onSwitchChanged(swStatistic, !swStatistic.isChecked());
                swStatistic.setChecked(!swStatistic.isChecked());
                break;
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch obj, boolean status) {
        // Switches are told apart by identity, and each one maps to its own store: decode and
        // playback go to PreferenceHelper, debug to both PreferenceHelper and ConfigStore as 1 or
        // 0, statistics to ConfigStore.
        if (obj == swDecode) {
            AntsLog.d(TAG, "onSwitchChanged obj==swDecode status=" + status);
            PreferenceHelper.getInstance().putBoolean("isHardDecode", status);
        } else if (obj == swXiaomi) {
            // This switch is only logged; nothing is stored.
            AntsLog.d(TAG, "onSwitchChanged obj==swXiaomi status=" + status);
        } else if (obj == swPlayback) {
            AntsLog.d(TAG, "onSwitchChanged obj==swPlayback status=" + status);
            PreferenceHelper.getInstance().putBoolean("USER_OLD_PLAY_STYLE", status);
        } else if (obj == swDebug) {
            AntsLog.d(TAG, "onSwitchChanged obj==swDebug status=" + status);
            PreferenceHelper.getInstance().putBoolean("isUserSettingDebug", status);
            ConfigStore.saveLogSwitch(status ? 1 : 0);
        } else if (obj == swStatistic) {
            //后台统计设置
            ConfigStore.saveUserStatisticSetting(status);
        } else if (obj == swH5Test) {
            // Turning H5 on opens the URL dialog; turning it off stores an empty URL, which
            // onCreate reads as off on the next visit.
            if (status) {
                showCustomH5URL();
            } else {
                PreferenceHelper.getInstance().putString("CUSTOM_H5_URL", "");
                txH5TestUrl.setText("");
            }
        }

    }

    private ConsentForm form = null;


    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; created in onCreate, it runs bindWChat on the main thread.
     */
    private static class BindResultHandler extends Handler {
        private WeakReference<UserDetailActivity> activityRef;

        public BindResultHandler(UserDetailActivity activity) {
            this.activityRef = new WeakReference<UserDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserDetailActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // What 1 carries the authorisation code string posted by BindResultReceiver.
                case 1:
                    String code = (String) msg.obj;
                    AntsLog.e("==","handleMessage:"+code);
                    activityRef.get().bindWChat(code);
                    break;
            }
        }
    }


    /**
     * 接收微信返回的广播
     */
    private class BindResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "code" extra gives null, which is still forwarded and later logged and
            // sent with the bind request.
            String code = intent.getStringExtra("code");
            AntsLog.e("===", "=oReceiver =" + code);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = code;
            // Goes through the handler instead of calling bindWChat directly, so the
            // weak-reference check runs first.
            handler.sendMessage(message);
        }
    }


    private void showCustomH5URL() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_h5_url, null);
        final EditText customH5Url = (EditText) contentView.findViewById(R.id.customH5Url);
        // Prefilled with the stored URL so an existing value can be edited.
        customH5Url.setText(PreferenceHelper.getInstance().getString("CUSTOM_H5_URL"));
        getHelper().showCustomViewDialog(contentView, "Cancel", "Confirm", new DialogButtonListener() {
            @Override
            public void onCancel(SimpleDialogFragment dialog) {
                // Cancel turns the switch back off only when no URL is stored, so cancelling an
                // edit of an existing URL leaves the switch on.
                if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("CUSTOM_H5_URL"))) {
                    swH5Test.setChecked(false);
                }
            }

            @Override
            public void onConfirm(SimpleDialogFragment dialog) {
                String url = customH5Url.getText().toString();
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                PreferenceHelper.getInstance().putString("CUSTOM_H5_URL", url);
                txH5TestUrl.setText(url);
            }
        });
    }

}
