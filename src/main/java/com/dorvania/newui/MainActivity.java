/*
 * Main screen activity: it hosts a left sliding menu and a dashboard container that shows either a
 * camera list or a no-camera fragment. onCreate sets up the window, starts an app update check
 * through the Umeng update agent, registers with the app-wide Otto bus, and builds the menu and
 * dashboard. It also registers a connectivity receiver, starts a network polling runnable, checks
 * the stored session token and may open a migration tip screen. Bus events and lifecycle callbacks
 * share a few flags: isFullScreenMode steers the back key, and mDeviceListChanged defers a
 * dashboard rebuild until onResume. The static device list in AntsApplication survives recreation
 * through the saved Bundle key "devices", and onDestroy undoes the bus, receiver and handler
 * registrations.
 */
package com.dorvania.newui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.Constants;
import com.dorvania.base.IGetHelper;
import com.dorvania.bean.DeviceInfo;
import com.dorvania.bean.User;
import com.dorvania.camera.sdk.AntsCameraManage;
import com.dorvania.config.ConfigJson;
import com.dorvania.fragment.CameraListFragment;
import com.dorvania.fragment.LeftMenuFragment;
import com.dorvania.fragment.NoCameraFragment;
import com.dorvania.http.HttpClient;
import com.dorvania.http.v2.HttpClientFactory;
import com.dorvania.manager.UserManager;
import com.dorvania.newui.login.LoginPlatformActivity;
import com.dorvania.newui.setting.WebViewActivity;
import com.dorvania.receiver.MiMessageReceiver;
import com.dorvania.util.ActivityHelper;
import com.dorvania.util.MiPushHelper;
import com.dorvania.util.PreferenceUtil;
import com.dorvania.util.StatisticHelper;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.widget.UserTipsManager;
import com.dorvania.yicamera.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.syvolin.log.AntsLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import glnk.client.GlnkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements IGetHelper,Observer{
    /**
     * Tag used for both Log and AntsLog output from this activity and its inner callbacks.
     */
    private static String TAG = "MainActivity";
    private Fragment mContent;
    private static final int LIVE_VIEW_REQUEST = 0;
    public static final String FIRST_LOGIN_TAG = "first_login_tag";
    private long mBackPressTime;

    private final static int CAMERA_SCAN_ADD_REQUEST = 201;
    private final static int CAMERA_SCAN_REQUEST=203;
    private MyProgressBar mProgressBar;
    /**
     * Set to true by showFragment only when it installs the camera list fragment.
     */
    private boolean mCameraTabLoaded = false;
    /**
     * Set by onEvent when a camera is configured or removed, then read and cleared by onResume.
     * The dashboard rebuild therefore happens while the activity is in the foreground rather than
     * when the event arrives.
     */
    private boolean mDeviceListChanged;
    /**
     * Set by the Observer callback update; nothing in this activity resets it.
     */
    private boolean mIsUpdateMyDeviceInfos = false;
    /**
     * Time of the last back press that showed the exit warning. doExit measures the 2000 ms
     * double-press window from it, and its initial value of 0 makes the first press always warn.
     */
    private long firstBack;
    private View ibtnShopping;
    private SharedPreferences spf;
    /**
     * Set by hideTitleBar on a fullscreen event or a landscape rotation, and cleared by
     * showTitleBar. onKeyDown reads it to turn the back key into a quit-fullscreen event.
     */
    private boolean isFullScreenMode = false;
    /**
     * Created with the activity on the main thread, so every runnable posted here runs on the UI
     * thread: the network check, the delayed shopping button and the delayed process kill.
     */
    private Handler mHandler = new Handler();
    private ConnectivityChangeReceiver mConnectivityChangeReceiver;
    private ActivityHelper mHelper;

    /**
     * Standard system broadcast action for network changes; the receiver filter pairs it with the
     * custom "self_refresh" action.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView further down, because Android rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only starts the check here; any update dialog appears later from the listener callback.
        checkUMengAppUpdate();
        // 使得音量键控制媒体声音
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // On recreation, the shared device list is restored from the same "devices" key that
        // onSaveInstanceState writes, before any fragment reads it.
        if (savedInstanceState != null) {
            AntsApplication.myDeviceList = (ArrayList<DeviceInfo>) savedInstanceState.getSerializable("devices");
        }

        // 注册evebus bus消息
        AntsApplication.bus.register(this);
        // Created eagerly here; getHelper also recreates it lazily if it is ever null.
        mHelper = new ActivityHelper(this);
        mHelper.saveConfig("GUIDE_IS_SHOWED","true");

        getSlidingMenu().setMode(SlidingMenu.LEFT);
        setContentView(R.layout.activity_main_content);
        // llDash is both the parent of the progress bar and the container that switchContent and
        // showFragment replace.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.llDash);
        mProgressBar = new MyProgressBar(this, rootView);

        // 根据设备类型设置宽度
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        // The offset is 52.8% of the screen width, truncated to an int; for example, a
        // 1080-pixel-wide screen gives (int) 570.24 = 570 pixels.
        sm.setBehindOffset((int) (wm.getDefaultDisplay().getWidth() * 0.528));
        sm.setFadeEnabled(true);
        sm.setFadeDegree(0.35f);
        // Swiping over the content never opens the menu; it opens only through programmatic calls,
        // and onKeyDown closes it.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        sm.setBackgroundColor(getResources().getColor(R.color.menu_background));
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new LeftMenuFragment()).commit();

        // The dashboard always starts with the camera list; showFragment later swaps in
        // NoCameraFragment if the list is empty.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.llDash, new CameraListFragment()).commit();

        setupShoppingButton();
        addUserTip();
        // The receiver is unregistered in onDestroy.
        registerConnectivityReceiver();

        // The first network check runs as soon as the main loop is free, and it reschedules itself
        // while offline.
        mHandler.post(mNetworkCheckRunnable);

        UserManager.getInstance().initApi(this);
        // Runs only for a logged-in user and may show a forced logout dialog when the server
        // answers.
        doCheckToken();
        MiPushHelper.registerMiPushAlias(this);

        // Called last because it may start another activity on top of this one.
        jumpToMigTip();
    }

    private void addUserTip() {
        // Add-device tips are drawn into the llUserTips container of the content layout.
        ViewGroup vUserTips = (ViewGroup) findViewById(R.id.llUserTips);
        UserTipsManager utManager = new UserTipsManager();
        utManager.showAddDeviceTips(vUserTips);
    }

    private void jumpToMigTip() {
        User user = UserManager.getInstance().getUser();
        //0 老用户 需要跳转migTipActivity  1是新用户
        if(!user.getUserType().equals("1")){
            Intent intent = new Intent(this, MigrateTipActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Decides whether an update is forced by comparing the online parameter "upgrade_code" with
     * this app's versionCode. If parsing fails, both values stay -1 and the update is optional.
     * For example, upgrade_code "15" with versionCode 12 is forced, while versionCode 15 is not.
     */
    private void checkUMengAppUpdate() {
        // 根据服务器在线参数，确定当前版本是否需要强制升级
        MobclickAgent.updateOnlineConfig(this);
        String update_codeStr = MobclickAgent.getConfigParams(this, "upgrade_code");
        int update_code = -1;
        int curr_version_code = -1;
        try {
            update_code = Integer.valueOf(update_codeStr);
            curr_version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both values are read in one try block, so an invalid or missing upgrade_code also leaves
        // curr_version_code at -1.
        final boolean isNeedForceUpdate = update_code > -1 && curr_version_code > -1
                && curr_version_code < update_code;

        // 友盟的升级
        UmengUpdateAgent.setUpdateCheckConfig(false);
        // With auto popup off, the agent's own dialog is suppressed and the listener below builds
        // a custom one.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateUIStyle(0);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onUpdateReturned(int position, final UpdateResponse updateResponse) {

                // Only status 0 builds a dialog; any other status returned by the agent is
                // ignored.
                switch (position) {
                    case 0:
                        final View umengUpdaeteDialog = LayoutInflater
                                .from(MainActivity.this).inflate(
                                R.layout.umeng_update_dialog, null);

                        Button umeng_update_id_cancel = (Button) umengUpdaeteDialog
                                .findViewById(R.id.umeng_update_id_cancel);
                        Button umeng_update_id_ok = (Button) umengUpdaeteDialog
                                .findViewById(R.id.umeng_update_id_ok);
                        TextView umeng_update_content = (TextView) umengUpdaeteDialog
                                .findViewById(R.id.umeng_update_content);
                        String content = getString(R.string.UMNewVersion) + updateResponse.version
                                + "\n\n" + updateResponse.updateLog;
                        // A forced update appends an extra notice and relabels the cancel button
                        // as exit.
                        if (isNeedForceUpdate) {
                            content += "\n\n" + getString(R.string.UMForceUpdate);
                            umeng_update_id_cancel.setText(R.string.UMExit);
                        }
                        umeng_update_content.setText(content);
                        final UpdateResponse u = updateResponse;
                        final AlertDialog dialog = new AlertDialog.Builder(
                                MainActivity.this, R.style.umengUpdateDialog).create();

                        dialog.setView(umengUpdaeteDialog,
                                0, 0, 0, 0);
                        // A forced dialog ignores both the back key and outside touches. An
                        // optional one ignores only outside touches, so back still dismisses it.
                        if (isNeedForceUpdate) {
                            dialog.setCancelable(false);
                        } else {
                            dialog.setCanceledOnTouchOutside(false);
                        }

                        dialog.show();
                        umeng_update_id_ok
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        UmengUpdateAgent
                                                .setUpdateUIStyle(1);
                                        // Reuses an already downloaded package when the agent
                                        // reports one; otherwise it starts the download.
                                        File file = UmengUpdateAgent.downloadedFile(
                                                MainActivity.this, u);
                                        if (file == null) {
                                            UmengUpdateAgent.startDownload(MainActivity.this,
                                                    u);
                                        } else {
                                            UmengUpdateAgent.startInstall(MainActivity.this,
                                                    file);
                                        }
                                        // For a forced update the whole activity closes, so the
                                        // old version cannot keep being used; otherwise only the
                                        // dialog goes away.
                                        if (isNeedForceUpdate) {
                                            MainActivity.this.finish();
                                        } else {
                                            dialog.dismiss();
                                        }

                                    }
                                });

                        umeng_update_id_cancel
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling a forced update also finishes the activity
                                        // instead of just closing the dialog.
                                        if (isNeedForceUpdate) {
                                            MainActivity.this.finish();
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        break;
                }
            }
        });

        // Triggers the asynchronous check; the listener above receives the result.
        UmengUpdateAgent.update(this);
    }

    private void setupShoppingButton() {
        ibtnShopping = findViewById(R.id.ibtnShopping);
        // The anonymous listener declares its own firstBack, which shadows the activity field of
        // the same name.
        ibtnShopping.setOnClickListener(new View.OnClickListener() {
            private long firstBack;


            @Override
            public void onClick(View v) {
                // Logs a "cart" statistics event before opening the store page in the in-app web
                // view.
                StatisticHelper.onShoppingCartEvent(MainActivity.this,
                        "cart");
                WebViewActivity.launch(MainActivity.this, "", "http://www.store.example/shopping/index.html");
            }
        });

        // 延迟显示购物车按钮
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 2000 ms after setup, so the button becomes visible only after that delay.
                ibtnShopping.setVisibility(View.VISIBLE);

            }
        }, 2000);
    }

    // 动态注册接收网络通知广播
    private void registerConnectivityReceiver() {
        Log.i(TAG, "register receiver android.net.conn.CONNECTIVITY_CHANGE");
        IntentFilter filter = new IntentFilter();
        // One receiver handles both real network changes and the app's own "self_refresh"
        // broadcast.
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.addAction("self_refresh");
        // Priority only affects the order of ordered broadcasts among receivers.
        filter.setPriority(1000);
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
        registerReceiver(mConnectivityChangeReceiver, filter);
    }

    /**
     * Only sets the fullscreen flag; it makes no view changes here.
     */
    public void hideTitleBar() {
        isFullScreenMode = true;
    }

    /**
     * Only clears the fullscreen flag that onKeyDown consults.
     */
    public void showTitleBar() {
        isFullScreenMode = false;
    }

    /**
     * Records the fragment, replaces the dashboard content and slides the menu closed so the new
     * content is visible. Because it uses commit(), it must run before the activity state is
     * saved.
     */
    public void switchContent(Fragment fragment) {
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.llDash, fragment).commit();
        getSlidingMenu().showContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 ignores auto-repeat from a held back key. The checks run in order:
        // leaving fullscreen, then closing an open menu, then the double-press exit. Each path
        // consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isFullScreenMode) {
                // Posting the event, rather than clearing the flag directly, also reaches onEvent
                // here, which calls showTitleBar, and any other bus subscribers.
                AntsApplication.bus.post(Constants.QUIT_VIDEO_FULLSCREEN_MODE);
                return true;
            } else {
                if (getSlidingMenu().isMenuShowing()) {
                    getSlidingMenu().showContent(true);
                    return true;
                } else {
                    doExit();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static list so that onCreate or onRestoreInstanceState can put it back after
        // the process or activity is recreated.
        outState.putSerializable("devices", AntsApplication.myDeviceList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onStart and restores the same value that onCreate already read from the
            // Bundle.
            AntsApplication.myDeviceList = (ArrayList<DeviceInfo>) savedInstanceState.getSerializable("devices");

        }
    }

    /**
     * Locks the screen to portrait and then chooses the dashboard by list size: one or more
     * devices gives the camera list, and an empty list gives NoCameraFragment.
     */
    public void showFragment() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (AntsApplication.myDeviceList.size() >= 1) {
            // commitAllowingStateLoss lets this run from onNewIntent or other callbacks even after
            // the state has been saved, without throwing.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.llDash, new CameraListFragment()).commitAllowingStateLoss();
            mCameraTabLoaded = true;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.llDash, new NoCameraFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A "login" intent only asks bus subscribers to reload the devices; any other non-null
            // intent rebuilds the dashboard directly.
            if ("login".equals(intent.getType())) {
                AntsApplication.bus.post(Constants.RELOAD_DEVICE_LIST);
            } else {
                showFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticHelper.onActivityPageStart(this);
        // Consumes the flag set by onEvent, so each batch of camera changes causes one rebuild.
        if (mDeviceListChanged) {
            mDeviceListChanged = false;
            showFragment();
        }

        final User user = UserManager.getInstance().getUser();
        // The bind switch sync below applies only to users of type "1". A stored value of 1 while
        // the client type is 0 switches the HTTP client and reloads the devices. A stored value of
        // 0 asks the server again.
        int bindSwitch = PreferenceUtil.getInstance().getInt("BIND_SWITCH");
        if(user.getUserType().equals("1")) {
            if (bindSwitch == 1 && HttpClientFactory.getHttpClientType() == 0) {
                AntsLog.d(TAG, "bindSwitch is changed.");
                HttpClientFactory.initMiHttpClient(this, user.getMiAccessToken());
                AntsApplication.bus.post(Constants.RELOAD_DEVICE_LIST);
            }

            if (bindSwitch == 0) {
                AntsLog.d(TAG, "resume get server config bindSwitch again.");
                HttpClient httpClient = new HttpClient();
                httpClient.getConfig(new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        int code = response.optInt("code", -1);
                        JSONObject data = response.optJSONObject("data");
                        // Only a response whose code is 20000 and that contains a data object
                        // updates the stored switch. Any other answer, or a failure, leaves it as
                        // it was.
                        if (code == 20000 && data != null) {
                            ConfigJson config = new ConfigJson(data);
                            PreferenceUtil.getInstance().putInt("BIND_SWITCH", config.bindSwitch);
                            // Example: the stored value is 0 and the server returns bindSwitch 1,
                            // so 1 is stored, the client is reinitialised and a device reload is
                            // posted.
                            if(config.bindSwitch == 1){
                                AntsLog.d(TAG, "bindSwitch is changed.");
                                HttpClientFactory.initMiHttpClient(MainActivity.this, user.getMiAccessToken());
                                AntsApplication.bus.post(Constants.RELOAD_DEVICE_LIST);
                            }
                            
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                    }
                });
            }
        }

        /** 打开camera */
        if (MiMessageReceiver.getIsMiPush()) {
            // Reads the pending push data left by MiMessageReceiver.
            String userId = MiMessageReceiver.getUserId();
            String deviceId = MiMessageReceiver.getDeviceId();
            long time = MiMessageReceiver.getAlertTime();
            boolean localVideo = MiMessageReceiver.getLocalVideo();
            // The camera opens only for a logged-in user whose account matches the push's user id.
            if (user.isLogin()&& user.getUserAccount().equals(userId)) {
                DeviceInfo device = null;
                int pos = -1;
                // pos tracks the list index of the match; for example, devices [A, B, C] with a
                // deviceId of B give pos 1. When nothing matches, device stays null and pos is not
                // used.
                for (DeviceInfo deviceInfo : AntsApplication.myDeviceList) {
                    pos++;
                    if (deviceInfo.UID.equals(deviceId)) {
                        device = deviceInfo;
                        break;
                    }
                }

                if (device != null) {
                    Intent intent = new Intent(this, InnerCameraPlayActivity.class);
                    intent.putExtra("device", device);
                    intent.putExtra("alert_time", time);
                    intent.putExtra("local_video", localVideo);
                    intent.putExtra("device_list_pos", pos);
                    startActivity(intent);
                }
            }
            // Clears the pending push whether or not a camera was opened, so one push is handled
            // at most once.
            MiMessageReceiver.setMiPush(false, "", "", -1L, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onActivityPageStart in onResume for page timing statistics.
        StatisticHelper.onActivityPageEnd(this);
    }

    @Subscribe
    public void onEvent(Object msg) {
        if (msg == Constants.MESSAGE_USER_LOGOUT) {
            // Clears the shared list before going to the login screen, so the next user's
            // dashboard does not see stale devices.
            AntsApplication.myDeviceList.clear();
            finish();
            Intent intent = new Intent(this, LoginPlatformActivity.class);
            startActivity(intent);
        } else if (msg == Constants.ENTER_VIDEO_FULLSCREEN_MODE) {
            hideTitleBar();
        } else if (msg == Constants.QUIT_VIDEO_FULLSCREEN_MODE) {
            showTitleBar();
        } else if (msg == Constants.CAMERA_CONFIGED || msg == Constants.CAMERA_REMOVED) {
            mDeviceListChanged = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape counts as fullscreen for back key handling; any other orientation clears it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTitleBar();
        } else {
            showTitleBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending network check before the activity is gone; the receiver and bus
        // registrations are also undone here.
        mHandler.removeCallbacks(mNetworkCheckRunnable);
        // Closes every open camera connection when the main screen is destroyed.
        AntsCameraManage.closeAllCamera();
        AntsApplication.bus.unregister(this);

        unregisterReceiver(mConnectivityChangeReceiver);
    }

    private void doExit() {
        // Example: a press at t=10000 warns, and a press at t=11500 exits because 1500 < 2000. A
        // press at t=12500 instead warns again and restarts the window.
        if (System.currentTimeMillis() - firstBack < 2000) {
            finish();
            // The process is killed 2000 ms later only if shouldExit is still true when the
            // delayed check runs, after releasing the GlnkClient instance.
            AntsApplication.shouldExit = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AntsApplication.shouldExit) {
                        GlnkClient.getInstance().release();
                        Process.killProcess(Process.myPid());
                    }
                }
            }, 2000);

        } else {
            firstBack = System.currentTimeMillis();
            Toast.makeText(this, R.string.exit_app_warn, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ActivityHelper getHelper() {
        // Rebuilds the helper lazily in case it is requested while null.
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores which observable fired and the data it carried; it only raises the flag.
        mIsUpdateMyDeviceInfos = true;
    }


    private void doCheckToken() {
        final User user = UserManager.getInstance().getUser();

        // Logged-out users skip the check entirely. Otherwise the stored token and secret sign the
        // request for this account.
        if (user.isLogin()) {
            String userid = user.getUserAccount();
            String token = user.getUserToken();
            String tokenSecret = user.getUserTokenSecret();

            HttpClient httpClient = new HttpClient(token, tokenSecret);
            httpClient.checkToken(userid, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    AntsLog.d(TAG, "checkToken onSuccess.");

                    int code = response.optInt("code", -1);
                    // Only response code 20231 triggers the logout dialog; other codes and
                    // failures are just logged.
                    if (code == 20231) {
                        popupLogoutDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    super.onFailure(statusCode, e, errorResponse);
                    AntsLog.d(TAG, "checkToken onFailure.");
                }
            });
        }
    }

    private void popupLogoutDialog(){
        // The dialog cannot be dismissed by the back key or an outside touch, so its single
        // button, which logs the user out, is the only way out.
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this,getSupportFragmentManager());
        builder.setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.user_login_in_session_time))
                .setPositiveButtonText(getString(R.string.ok))
                .setCancelableOnTouchOutside(false)
                .setCancelable(false)
                .setCustomDialogListener(new CustomDialogCallback() {

                    @Override
                    public void onPositiveButtonClicked(int requestCode) {

                        UserManager.getInstance().logout(MainActivity.this);

                    }
                }).show();
    }

    /**
     * While online it hides the no-network indicator and stops. While offline it shows the
     * indicator and runs again every 5000 ms until a connection appears.
     */
    private Runnable mNetworkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                findViewById(R.id.ivNoNetwork).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ivNoNetwork).setVisibility(View.VISIBLE);
                mHandler.postDelayed(mNetworkCheckRunnable, 5000);
            }
            AntsLog.d(TAG, "Network Check!");
        }
    };

    /**
     * Remembers the last connected network and posts CONNECTION_IS_CHANGED on the first
     * connection, on a change of network type, or when the extra info differs. Extra info is
     * compared with endsWith, so last "netA" versus new "netB" posts, while identical strings do
     * not. Disconnections do not overwrite the remembered network.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {

        private NetworkInfo mLastNetwrokInfo;
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            String action = intent.getAction();
            if (null != info && info.isConnected()) {
                if (mLastNetwrokInfo == null
                    || mLastNetwrokInfo.getType() != info.getType()
                    || (mLastNetwrokInfo.getExtraInfo() != null
                        && (info.getExtraInfo() == null
                            || !mLastNetwrokInfo.getExtraInfo().endsWith(info.getExtraInfo())))) {
                    AntsApplication.bus.post(Constants.CONNECTION_IS_CHANGED);
                }
                mLastNetwrokInfo = info;
            }
            // Removing any pending run before posting keeps a single polling chain instead of
            // stacking a new one on every broadcast.
            mHandler.removeCallbacks(mNetworkCheckRunnable);
            mHandler.post(mNetworkCheckRunnable);
            // The custom "self_refresh" broadcast restarts the main screen by starting a new
            // MainActivity and finishing this one.
            if (action.equals("self_refresh")){
                Intent i=new Intent(MainActivity.this,MainActivity.class);
                startActivity(i);
                finish();
            }

        }
    }

}
