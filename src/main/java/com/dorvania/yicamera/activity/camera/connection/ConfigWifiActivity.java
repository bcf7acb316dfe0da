/*
 * Collects the Wi-Fi name and password that a camera should join, then either hands them to the
 * next pairing screen or sends them straight to a known camera. Intent extras read in onCreate
 * choose the mode. Change and bind modes push the credentials over the camera's command channel.
 * AP-direct mode first requests a bind key from the server and then opens the hotspot search
 * screen. The default mode opens the barcode screen. Outside change and bind modes, initWifi runs
 * on every resume and connectivity broadcast, showing the phone's current SSID and preloading a
 * password saved under it; isInitPassword and isEditPassword make the first edit of that password
 * replace it instead of appending.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.ap.HotSearchActivity;
import com.dorvania.yicamera.activity.camera.SelectWifiFragment;
import com.dorvania.yicamera.activity.camera.WifiRequirementActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserLanguageManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.bus.WifiConfigEvent;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.WifiAdmin;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One onClick switch serves every clickable view, and onCheckedChanged serves only the password
 * eye checkbox.
 */
public class ConfigWifiActivity extends CameraConnectionRootActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ConfigWifiActivity";

    public static final int BAND_5_GHZ_START_FREQ_MHZ = 5160; // 5 GHz band start frequency.
    public static final int BAND_5_GHZ_END_FREQ_MHZ = 5865; // 5 GHz band end frequency.

    private EditText edtWifiPassword;
    private CheckBox cbPasswordEye;
    private Button btnConfigWifi;
    private TextView tvWifiName;
    private ImageView ivClear;
    private TextView tvSavePassword;
    private TextView tvWiFiHint;
    private TextView tvWifiRequirementOfCamera;
    /**
     * When true, the next screen receives switchWifi and show_did, this activity stays open after
     * starting it, and back or navigation just finishes it.
     */
    private boolean isSwitchWifi;
    /**
     * Sends confirmation through getBindKey and HotSearchActivity instead of the barcode screen,
     * and relabels the confirm button.
     */
    private boolean isApDirect;
    private String showDid;

    private TextView tvSwitchWifi;
    private ImageView ivSwitchWifi;
    /**
     * Set just before a saved password is written into the field, so the text watcher ignores that
     * one programmatic change; the watcher clears it again on its next non-replacing call.
     */
    private boolean isInitPassword = false;
    /**
     * False means the field still holds a preloaded saved password, which the first typed
     * character or delete key wipes; the value is also copied to FirmwareUtil.debugEnabled when
     * leaving for the barcode or hotspot screen.
     */
    private boolean isEditPassword;// 密码是否被编辑过
    /**
     * onClick rejects any trimmed password whose length reaches this value: 63 characters pass, 64
     * or more show the length dialog.
     */
    private static final int MAX_PASSWORD_LENGTH = 64;
    private String uid; //摄像头UID
    private String bindkey;
    private String did;
    /**
     * A value of "1" makes the confirm button skip all validation and open
     * DevicesBindResultActivity.
     */
    private String flag;
    /**
     * With isWifiChange, this selects the network-picker flow and sending credentials to the
     * camera identified by uid; bind mode uses uid directly, while change mode looks it up in
     * DevicesManager.
     */
    private boolean isWifiBind;
    private boolean isWifiChange;
    /**
     * Set in onDestroy so a bind-key response that arrives later does not start another activity.
     */
    private boolean isDestroyed;
    /**
     * Stops the 10-second loading loop in runnable; set on a successful bind key and also when the
     * failure dialog is shown.
     */
    private boolean isHaveBindKey;
    /**
     * Allows exactly one silent automatic retry of getBindKey after a failure; the dialog's Retry
     * button resets it.
     */
    private boolean getBindKeyExpired = false;
    private ImageView ivConfigWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the layout unresized when the keyboard opens and shifts the window so the
        // focused password field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The mode flags are read first because the title and the visibility of the add icon
        // depend on them.
        isWifiBind = getIntent().getBooleanExtra("INTENT_WIFI_BIND", false);
        isWifiChange = getIntent().getBooleanExtra("INTENT_CHANGE_WIFI", false);
        setContentView(R.layout.activity_config_wifi);
        if (isWifiChange || isWifiBind) {
            setTitle(R.string.cameraSetting_4Gdata_check);
            View wifiAdd = findView(R.id.ivWifiAdd);
            wifiAdd.setVisibility(View.VISIBLE);
            wifiAdd.setOnClickListener(this);
        } else {
            setTitle(R.string.pairing_step_button_connect);
        }
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);
        // uid is needed later in change and bind modes to reach the camera; bindkey and did here
        // are only logged, while flag steers the confirm button.
        showDid = getIntent().getStringExtra("show_did");
        isSwitchWifi = getIntent().getBooleanExtra("switchWifi", false);
        isApDirect = getIntent().getBooleanExtra("apDirect", false);
        uid = getIntent().getStringExtra("uid");
        bindkey = getIntent().getStringExtra("wifi_bindkey");
        did = getIntent().getStringExtra("wifi_bindkey_did");
        flag = getIntent().getStringExtra("wifi_bindkey_flag");
        tvWifiName = (TextView)findViewById(R.id.edtWifiName);
        tvWiFiHint = findViewById(R.id.tvWiFiHint);
        tvWifiRequirementOfCamera = findViewById(R.id.tvTipsWifiRequirementsOfCamera);
        tvWifiRequirementOfCamera.setOnClickListener(this);
        edtWifiPassword = (EditText)findViewById(R.id.edtWifiPassword);
        cbPasswordEye = (CheckBox)findViewById(R.id.cbPasswordEye);
        cbPasswordEye.setOnCheckedChangeListener(this);
        ivClear = (ImageView)findViewById(R.id.ivClear);
        tvSavePassword = (TextView) findViewById(R.id.tvSavePassword);
        tvSavePassword.setOnClickListener(this);
        tvWiFiHint.setOnClickListener(this);
        ivClear.setOnClickListener(this);

        ivSwitchWifi = (ImageView) findViewById(R.id.ivSwitchWifi);
        tvSwitchWifi = (TextView) findViewById(R.id.tvSwitchWifi);
        tvSwitchWifi.setOnClickListener(this);

        // Three resource strings are joined into one HTML string with a separate font color for
        // each part and full-width commas around the middle part; Html.fromHtml turns the font
        // tags into color spans.
        String str1 = getResources().getString(R.string.yiiot_pairing_failed_changeNetwork1);
        String str2 = getResources().getString(R.string.yiiot_pairing_failed_changeNetwork2);
        String str3 = getResources().getString(R.string.yiiot_pairing_failed_changeNetwork3);

        String s1 = "<font color='#FF8F1F'>" + str1 + "</font>";
        String s2 = "<font color='#A5A5A5'>" +"，"+ str2 + "，"+"</font>";
        String s3 = "<font color='#61ADFD'>" + str3 + "</font>";
        tvWiFiHint.setText(Html.fromHtml(s1+ s2 + s3));

        btnConfigWifi = (Button) findViewById(R.id.btnConfigWifi);
        btnConfigWifi.setOnClickListener(this);
        // In AP-direct mode the button leads to the bind-key request and hotspot search, not to a
        // direct connection, so it reads as a next step.
        if (isApDirect) {
            btnConfigWifi.setText(R.string.system_next);
        }

        // 密码输入框获取焦点
        edtWifiPassword.requestFocus();
        edtWifiPassword.setFocusable(true);
        edtWifiPassword.setFocusableInTouchMode(true);
        // The first delete key pressed while a saved password is shown clears the whole field
        // instead of one character, switches to edit mode and unchecks the eye, which shows the
        // text; returning false lets the field still handle the key.
        edtWifiPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                AntsLog.d(TAG, "onKey, keyCode:" +  keyCode + ", event:" + event);
                if (!isEditPassword && keyCode == KeyEvent.KEYCODE_DEL) {
                    isEditPassword = true;
                    edtWifiPassword.setText("");
                    cbPasswordEye.setChecked(false);
                    setEditPasswordStyle();
                }
                return false;
            }

        });
        edtWifiPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 1 means one character was just inserted. If the field held a saved
                // password, that character becomes the whole new password: for example, saved
                // "abc123" plus a typed "x" leaves only "x".
                if (!isInitPassword && !isEditPassword && count == 1) {
                    final String character = "" + s.charAt(start);
                    isEditPassword = true;
                    setEditPasswordStyle();
                    showInputKeyboard(true);
                    // 用刚输入的字符替换已保存的密码，刷新后再设置光标位置
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            edtWifiPassword.setText(character);
                            edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length());
                            cbPasswordEye.setChecked(false);
                        }
                    });
                } else {
                    // Clearing the flag here means it skips only the single programmatic setText
                    // made by getSavedPassword.
                    isInitPassword = false;
                }

                // The clear icon is shown only while the field has text.
                if (TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // 没有连接过无线网络，弹出去配置wifi界面
        if (!isWifiChange && !isWifiBind) {
            // Only the default modes need the phone itself on Wi-Fi; change and bind modes choose
            // the SSID from the picker.
            promptIfWifiNotConnected();
        } else {
            AntsLog.d(TAG, "no need to connect wifi");
        }
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy.
        registerConnectivityReceiver();
        // Language sync runs only when the region is not China.
        if (!RegionConfig.isChinaCountry()) {
            UserLanguageManager.checkAndSyncLanguage();
        }
        StatisticHelper.reportYiEvent(ConfigWifiActivity.this, YiEvent.PageConnectWifi);
        // The same WifiConfigEvent is posted again after a successful bind in sureConnectWifi.
        RxBus.getInstance().post(new WifiConfigEvent());

        AntsLog.i("TAG", "did：" + did);
        // Only the presence of a bind key is logged, as a mask, never its value.
        AntsLog.i("TAG", "bindkey：" + (TextUtils.isEmpty(bindkey) ? "" : "***"));
        AntsLog.i("TAG", "flag：" + flag);


    }

    /**
     * Both branches run after a 200 ms delay through doInUI. Showing targets whatever view has
     * focus, while hiding uses the password field's window token.
     */
    private void showInputKeyboard(boolean isShow) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(getCurrentFocus(), 0);
                }
            }, 200);
        } else {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(edtWifiPassword.getWindowToken(), 0);
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume refreshes the SSID and password after the user comes back from
        // the system Wi-Fi settings.
        if (!isWifiChange && !isWifiBind) {
            initWifi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all handler callbacks also stops the runnable loop that re-shows the loading
        // box every 10 seconds.
        unregisterConnectivityReceiver();
        isDestroyed = true;
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * With a current SSID, shows it, preloads its saved password and stops the arrow animation.
     * Without one, empties both fields, enters edit mode and bounces an arrow above the
     * switch-Wi-Fi link.
     */
    private void initWifi() {

        String currentWifiName = getCurrentWifiName();
        if (!TextUtils.isEmpty(currentWifiName)) {
            tvWifiName.setText(currentWifiName);

            getSavedPassword(currentWifiName);
            ivSwitchWifi.clearAnimation();
            ivSwitchWifi.setVisibility(View.GONE);
            tvSwitchWifi.setVisibility(View.VISIBLE);
        } else {
            isEditPassword = true;
            tvWifiName.setText("");
            edtWifiPassword.setText("");
            setEditPasswordStyle();
            ivSwitchWifi.setVisibility(View.VISIBLE);
            tvSwitchWifi.setVisibility(View.VISIBLE);
            // The arrow moves up by 40% of its own height over 500 ms and back, repeating forever
            // at constant speed until clearAnimation in the connected branch stops it.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, -0.4f);
            translateAnimation.setDuration(500);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setFillAfter(true);
            translateAnimation.setFillBefore(true);
            translateAnimation.setInterpolator(new LinearInterpolator());
            ivSwitchWifi.startAnimation(translateAnimation);
        }
    }

    // 获得已保存的密码
    private void getSavedPassword(String SSID) {
        // Passwords are stored per SSID under this prefix. sureConnectWifi stores an empty string
        // when saving is off, and that is handled here the same as no saved password.
        String password = PreferenceHelper.getInstance().getString("WIFI_NAME_PWD_" + SSID);
        if (!TextUtils.isEmpty(password)) {
            // If this SSID is the one recorded at the last submission and the password was typed
            // by hand then, the field counts as already edited, so new keystrokes append instead
            // of replacing it.
            if (FirmwareUtil.debugEnabled && !TextUtils.isEmpty(SSID) && SSID.equals(FirmwareUtil.lastFirmwareVersion)) {
                isEditPassword = true;
            } else {
                isEditPassword = false;
            }
            // The flag must be set before setText, because setText fires the text watcher
            // synchronously.
            isInitPassword = true;
            edtWifiPassword.setText(password);
        } else {
            isEditPassword = true;
            edtWifiPassword.setText("");
        }
        setEditPasswordStyle();
        // The cursor goes to the end, and unchecking the eye leaves the password visible.
        edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length());
        cbPasswordEye.setChecked(false);

        // The save option defaults to on when it has never been stored.
        if (PreferenceHelper.getInstance().getBoolean("WIFI_PWD_IS_SAVED", true)) {
            tvSavePassword.setSelected(true);
        } else {
            tvSavePassword.setSelected(false);
        }
    }

    /**
     * Returns null unless WifiAdmin reports state 1. Surrounding quotes are stripped: for example,
     * the quoted form of Home becomes Home. Strings of two characters or fewer, such as a bare
     * pair of quotes, are returned unchanged.
     */
    private String getCurrentWifiName() {
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        String ssid = null;
        int state = wifiAdmin.getWifiConnectState(this);
        if (state == 1) {
            ssid = wifiAdmin.getSSID();
            if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling the eye reapplies the input type and then moves the cursor back to the end of
        // the text.
        setEditPasswordStyle();
        edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length());
        StatisticHelper.reportPasswordEyeClick(getApplication(), StatisticHelper.PasswordEyeClickEvent.PASSWORD_EYE_CONFIG_WIFI);
    }

    /**
     * Checked masks the password and shows the closed-eye icon; unchecked shows it as plain text
     * with the open-eye icon.
     */
    private void setEditPasswordStyle() {
        if (cbPasswordEye.isChecked()) {
            edtWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            cbPasswordEye.setButtonDrawable(R.drawable.ic_eye_close);
        } else {
            edtWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            cbPasswordEye.setButtonDrawable(R.drawable.ic_eye_on);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivWifiAdd:
            case R.id.tvWiFiHint:
                // Change and bind modes open the network picker, passing the current name unless
                // it contains "unknown ssid". Picking a network shows it and preloads its saved
                // password; other modes open the system Wi-Fi settings.
                if (isWifiChange || isWifiBind) {
                    SelectWifiFragment fragment = new SelectWifiFragment();
                    fragment.setCancelable(true);

                    Bundle bundle = new Bundle();
                    String wifiName = tvWifiName.getText().toString();
                    if (wifiName.contains("unknown ssid"))
                        wifiName = null;
                    if (!TextUtils.isEmpty(wifiName)) {
                        bundle.putString("wifiName", wifiName);
                    }
                    fragment.setArguments(bundle);

                    fragment.setListener(new SelectWifiFragment.OnWifiCheckListener() {
                        @Override
                        public void onWifiChecked(String wifiName) {
                            tvWifiName.setText(wifiName);
                            getSavedPassword(wifiName);
                        }
                    });
                    // Any exception from showing the picker or starting the settings screen is
                    // only printed, so the page stays usable.
                    try {
                        fragment.show(getSupportFragmentManager(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tvTipsWifiRequirementsOfCamera:
                // The China region opens the in-app requirements screen; every other region opens
                // the same FAQ page in WebViewActivity.
                if (RegionConfig.isChinaCountry()) {
                    toActivity(WifiRequirementActivity.class);
                } else if (RegionConfig.isEuServer()) {
                    WebViewActivity.launch(ConfigWifiActivity.this, "", "http://api.camera-vendor.example/faq/result/buildwifi.html");
                } else if(RegionConfig.isKoreaCountry()) {
                    WebViewActivity.launch(ConfigWifiActivity.this,"", "http://api.camera-vendor.example/faq/result/buildwifi.html");
                } else if(RegionConfig.isTaiwanCountry()) {
                    WebViewActivity.launch(ConfigWifiActivity.this,"", "http://api.camera-vendor.example/faq/result/buildwifi.html");
                } else if(RegionConfig.isSeaServer()){
                    WebViewActivity.launch(ConfigWifiActivity.this,"", "http://api.camera-vendor.example/faq/result/buildwifi.html");
                }
                else {
                    WebViewActivity.launch(ConfigWifiActivity.this,"", "http://api.camera-vendor.example/faq/result/buildwifi.html");
                }
                StatisticHelper.reportYiEvent(this, YiEvent.PageConnectWifi_RequirementsForWiFi);
                break;
            case R.id.tvSavePassword:
                // Toggling stores the choice as the default for the next visit; sureConnectWifi
                // reads the selected state to decide whether to keep the password.
                boolean isSelect = !tvSavePassword.isSelected();
                tvSavePassword.setSelected(isSelect);
                PreferenceHelper.getInstance().putBoolean("WIFI_PWD_IS_SAVED", isSelect);
                break;
            case R.id.ivClear:
                edtWifiPassword.setText("");
                break;
            case R.id.btnConfigWifi:
                // Airkiss
                if ("1".equals(flag)) {
                    AntsLog.i("TAG", "发送AirKiss");
                    getScanCodeDid();
                    break;
                }
                StatisticHelper.reportYiEvent(this, YiEvent.PageConnectWifi_Connect);
                // The length check uses trimmed text, while doSaveDevice reads the untrimmed field
                // again.
                String wifiPassword = edtWifiPassword.getText().toString().trim();
                if (TextUtils.isEmpty(wifiPassword) || wifiPassword.length() < MAX_PASSWORD_LENGTH) {
                    doSaveDevice();
                } else {
                    // Both dialog buttons do nothing, so the user stays on the page to shorten the
                    // password.
                    getHelper().showSingleButtonDialog(R.string.pairing_hint_wifi_length, R.string.system_confirm2, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                        }
                    });
                }
                break;
            case R.id.tvSwitchWifi:
                try {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void getScanCodeDid() {
        startActivity(new Intent(this, DevicesBindResultActivity.class));
    }

    /**
     * Checks run in this order: an empty SSID gets a toast; an SSID containing "5g" in any case
     * gets a warning dialog; then an empty password asks for confirmation; a non-ASCII password
     * gets a toast; anything else goes to sureConnectWifi.
     */
    private void doSaveDevice() {
        final String wifiPassword = edtWifiPassword.getText().toString();
        final String wifiName = tvWifiName.getText().toString();
        if (TextUtils.isEmpty(wifiName)) {
            getHelper().showToast(R.string.tips_wifi_name);
        } else {
            // For example, "Home-5G" and "office5g" both match. The left button opens Wi-Fi
            // settings to switch networks, and the right button continues with the same password
            // checks as the plain branch.
            if (wifiName.toLowerCase().contains("5g")) {
                String str1 = getString(R.string.paring_connectwifi_use_2_4GHz_hint);
                String str2 = getString(R.string.paring_connectwifi_use_2_4GHz_add);
                SpannableStringBuilder style = new SpannableStringBuilder(str1 + str2);
                // The highlight starts at str1.length(), so only the appended str2 text is
                // colored.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF9B37)), str1.length(), style.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                SimpleDialogFragment.newInstance()
                        .setMessage(style)
                        .setRightButtonText(getString(R.string.paring_connectwifi_use_2_4GHz_hint1))
                        .setLeftButtonText(getString(R.string.paring_connectwifi_use_2_4GHz_hint2))
                        .setRightButtonTextColor(R.color.color_4286FE)
                        .setLeftButtonTextColor(R.color.color_FF9B37)
                        .cancelable(false)
                        .setDialogClickListener(new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment dialog) {
                                try {
                                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(wifiIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment dialog) {
                                if (TextUtils.isEmpty(wifiPassword)) {
                                    getHelper().showConfirmDialog(R.string.tips_wifi_no_password_prompt, new DialogButtonListener() {
                                        @Override
                                        public void onLeftClick(SimpleDialogFragment dialog) {

                                        }

                                        @Override
                                        public void onRightClick(SimpleDialogFragment dialog) {
                                            sureConnectWifi(wifiName, wifiPassword);

                                        }
                                    });
                                } else {
                                    // Accepts only one or more characters in the range U+0000 to
                                    // U+007F: "pass123" passes, but "café" is rejected.
                                    Pattern p = Pattern.compile("^[\\x00-\\x7F]+$");
                                    Matcher m = p.matcher(wifiPassword);
                                    if (wifiPassword.length() > 0 && !m.matches()) {
                                        getHelper().showToast(R.string.tips_wifi_password_incorrect);
                                    } else {
                                        sureConnectWifi(wifiName, wifiPassword);
                                    }
                                }
                            }
                        })
                        .show(getSupportFragmentManager());
            } else {
                // An empty password is allowed for open networks, but only after the user
                // confirms.
                if (TextUtils.isEmpty(wifiPassword)) {
                    getHelper().showConfirmDialog(R.string.tips_wifi_no_password_prompt, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {

                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            sureConnectWifi(wifiName, wifiPassword);

                        }
                    });
                } else {
                    Pattern p = Pattern.compile("^[\\x00-\\x7F]+$");
                    Matcher m = p.matcher(wifiPassword);
                    if (wifiPassword.length() > 0 && !m.matches()) {
                        getHelper().showToast(R.string.tips_wifi_password_incorrect);
                    } else {
                        sureConnectWifi(wifiName, wifiPassword);
                    }
                }
            }
        }
    }

    private void sureConnectWifi(String wifiName, String wifiPassword) {
        // The password is stored under the SSID before any route is taken, or an empty string when
        // saving is off, so the next visit can preload it.
        PreferenceHelper.getInstance().putString("WIFI_NAME_PWD_" + wifiName, tvSavePassword.isSelected() ? wifiPassword : "");
        if (isWifiBind || isWifiChange) {
            showLoading();
            AntsCamera antsCamera;
            if (isWifiBind) {
                // Bind mode builds the P2P device from uid directly; change mode looks up the
                // stored device by uid, so that device must exist in DevicesManager.
                antsCamera = AntsCameraManage.getAntsCamera(DeviceInfo.getP2PDevice(uid));
            } else {
                antsCamera = AntsCameraManage.getAntsCamera(DevicesManager.getInstance().getDeviceByUid(uid).toP2PDevice());
            }
            User user = UserManager.getInstance().getUser();
            // The payload is newline-separated: SSID, password, then account and token joined by a
            // comma, for example "Home\npw\nacc,tok".
            String wifiConfig = wifiName + "\n" + wifiPassword + "\n" + user.getUserAccount() + "," + user.getUserToken();
            antsCamera.getCommandHelper().setWifiInfo(wifiConfig, new CameraCommandHelper.OnCommandResponse() {
                @Override
                public void onResult(Object response) {
                    // The response is cast to Integer, and its value is not inspected; any result
                    // is handled as success.
                    onSuccess((Integer) response);
                }

                @Override
                public void onError(int errorType) {
                    dismissLoading();
                    getHelper().showToast(R.string.request_failed);
                }

                public void onSuccess(Integer response) {
                    dismissLoading();
                    // Bind success refreshes the device list and opens the China or non-China
                    // barcode screen, passing the "did" extra as bindkey. Change success shows a
                    // toast and updates the cached device's ssid. Both then finish.
                    if (isWifiBind) {
                        RxBus.getInstance().post(new DeviceListEvent());
                        RxBus.getInstance().post(new WifiConfigEvent());
                        Intent barCodeIntent = new Intent(ConfigWifiActivity.this, RegionConfig.isChinaServer() ? ConnectionForBarcodeChinaActivity.class : ConnectionForBarcodeActivity.class);
                        barCodeIntent.putExtra("INTENT_WIFI_BIND", true);
                        barCodeIntent.putExtra("bindkey", getIntent().getStringExtra("did"));
                        startActivity(barCodeIntent);
                    } else {
                        getHelper().showToast(R.string.system_settingSuccess);
                        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                        if (deviceInfo != null) {
                            deviceInfo.ssid = wifiName;
                        }
                    }
                    finish();
                }
            });
        }
        else {
            if (isApDirect) {
                // The 10-second loading loop starts before the request so the loading box keeps
                // coming back until isHaveBindKey becomes true.
                getHandler().postDelayed(runnable, 10000);
                isHaveBindKey = false;
                getBindKey(wifiName, wifiPassword);
            } else {
                Intent intent = new Intent(ConfigWifiActivity.this, GenerateAndScanBarcodeActivity.class);
                intent.putExtra("wifiName", wifiName);
                intent.putExtra("wifiPassword", wifiPassword);
                if (isSwitchWifi) {
                    intent.putExtra("switchWifi", isSwitchWifi);
                    intent.putExtra("show_did", showDid);
                }
                // Records whether the password was typed by hand and for which SSID;
                // getSavedPassword reads both on the next visit.
                FirmwareUtil.debugEnabled = isEditPassword;
                FirmwareUtil.lastFirmwareVersion = wifiName;
                ConfigWifiActivity.this.startActivity(intent);
                // In switch mode this page stays on the back stack under the barcode screen.
                if (!isSwitchWifi) {
                    finish();
                }
            }
        }
    }

    /**
     * Shows loading and requests a bind key with the user account as cookie. Code 20000 with a
     * non-empty response opens HotSearchActivity with the credentials. In both failure callbacks,
     * the first failure retries once silently and the second shows a dialog where Cancel finishes
     * and Retry resets both flags and asks again.
     */
    private void getBindKey(final String wifiName, final String wifiPassword) {
        showLoading(1);
        String cookie = UserManager.getInstance().getUser().getUserAccount();
        // The alternate client is chosen only for the two listed product keys and only in the
        // China region.
        boolean isYunYiCamera =  "yunyi.camera.v1".equals(FirmwareUtil.productKey) || "yunyi.camera.mj1".equals(FirmwareUtil.productKey);
        HttpClientFactory.getClient(isYunYiCamera && RegionConfig.isChinaCountry()).getBindKey(cookie, new ResultCallback<String>() {
            @Override
            public void onResult(int result, String response) {
                AntsLog.d(TAG, "~"  + result  + (TextUtils.isEmpty(response) ? "" : "***"));
                dismissAllLoading();
                if (result == 20000 && !TextUtils.isEmpty(response)) {
                    // The check comes after dismissing the loading boxes, so a late reply clears
                    // them but never opens a screen for a destroyed page.
                    if (isDestroyed) {
                        AntsLog.E("is destroyed, return");
                        return;
                    }
                    if (!TextUtils.isEmpty(response)) {
                        isHaveBindKey = true;
                        Intent intent = new Intent(ConfigWifiActivity.this, HotSearchActivity.class);
                        intent.putExtra("wifiName", wifiName);
                        intent.putExtra("wifiPassword", wifiPassword);
                        if (isSwitchWifi) {
                            intent.putExtra("switchWifi", isSwitchWifi);
                            intent.putExtra("show_did", showDid);
                        }
                        FirmwareUtil.debugEnabled = isEditPassword;
                        FirmwareUtil.lastFirmwareVersion = wifiName;
                        ConfigWifiActivity.this.startActivity(intent);
                        if (!isSwitchWifi) {
                            finish();
                        }
                    } else {
                        getBindKey(wifiName, wifiPassword);
                    }
                } else {
                    AntsLog.d(TAG, "result==null");
                    // For example: the first failure sets getBindKeyExpired and retries, and a
                    // second failure reaches the dialog below.
                    if (!getBindKeyExpired) {
                        getBindKey(wifiName, wifiPassword);
                        getBindKeyExpired = true;
                    } else {
                        // Setting this stops the loading loop from covering the failure dialog.
                        isHaveBindKey = true;
                        getHelper().showDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment dialog) {
                                finish();
                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment dialog) {
                                getBindKeyExpired = false;
                                isHaveBindKey = false;
                                getBindKey(wifiName, wifiPassword);
                            }
                        });
                        StatisticHelper.reportBarcodeBindResult(ConfigWifiActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                    }
                }
            }

            // This overload receives request errors and uses the same retry-once-then-dialog rule
            // as a bad result code.
            @Override
            public void onResult(int errorCode, Bundle error) {
                dismissAllLoading();
                AntsLog.d(TAG, "onFailure===errorCode=" + errorCode);
                if (getBindKeyExpired == false) {
                    getBindKey(wifiName, wifiPassword);
                    getBindKeyExpired = true;
                } else {
                    isHaveBindKey = true;
                    getHelper().showDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                            finish();
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            getBindKeyExpired = false;
                            isHaveBindKey = false;
                            getBindKey(wifiName, wifiPassword);
                        }
                    });
                    StatisticHelper.reportBarcodeBindResult(ConfigWifiActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                }
            }
        });
    }

    // 未拿到bindkey时每10秒重新显示加载框
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isHaveBindKey) {
                showLoading(1);
                getHandler().postDelayed(runnable, 10000);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // In switch, change and bind modes, back simply finishes; otherwise the base class
        // decides.
        if (isSwitchWifi || isWifiChange || isWifiBind) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false when there is no active network or it uses cellular; any other transport,
     * Wi-Fi or not, counts as available.
     */
    private boolean getWifiState(){
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (nc == null) {
            return false;
        }

        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            //使用移动数据网络
            return false;
        }
        if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && !nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
        }
        return true;
    }
    private boolean isAvailableWifi() {
        // From Android Q, network capabilities are used; older versions rely on the helper's
        // availability check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getWifiState();
        } else {
            return getHelper().isNetworkAvailable();
        }
    }

    private boolean isConnectAP() {
        // An SSID starting with "CAM_" means the phone is on a camera hotspot rather than a home
        // network.
        String wifiName = getCurrentWifiName();
        return !TextUtils.isEmpty(wifiName) && wifiName.startsWith("CAM_");
    }

    /**
     * 确保mobile连上wifi
     */
    private void promptIfWifiNotConnected() {
        // The prompt appears when no usable network is found or the phone is on a camera hotspot.
        // OK opens Wi-Fi settings; the other button does nothing.
        if (!isAvailableWifi() || isConnectAP()) {
            getHelper().showSingleButtonDialog(R.string.msg_connect_your_mobile_to_wifi, R.string.ok, new DialogButtonListener() {
                @Override
                public void onLeftClick(SimpleDialogFragment dialog) {

                }

                @Override
                public void onRightClick(SimpleDialogFragment dialog) {
                    try {
                        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(wifiIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void registerConnectivityReceiver() {
        AntsLog.d(TAG, "register mNetworkConnectChangeReceiver.");

        IntentFilter filter = new IntentFilter();
        // Outside change and bind modes, every connectivity change calls initWifi again, so the
        // shown SSID and saved password follow the phone's current network.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);

        // Paired with unregisterConnectivityReceiver in onDestroy; unregistering a receiver that
        // was never registered throws.
        registerReceiver(mNetworkConnectChangeReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        AntsLog.d(TAG, "unregister mNetworkConnectChangeReceiver.");
        unregisterReceiver(mNetworkConnectChangeReceiver);
    }

    private BroadcastReceiver mNetworkConnectChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AntsLog.d(TAG, "onReceive network change");
            // In change and bind modes the SSID comes from the picker, so it is not replaced with
            // the phone's current network.
            if (!isWifiChange && !isWifiBind) {
                initWifi();
            }
        }
    };

    @Override
    public void onNavigationIconClick(View v) {
        // Mirrors onBackPressed so the toolbar arrow and the back key leave the page the same way
        // in every mode.
        if (isSwitchWifi || isWifiChange || isWifiBind) {
            finish();
        } else {
            super.onNavigationIconClick(v);
        }
    }
}
