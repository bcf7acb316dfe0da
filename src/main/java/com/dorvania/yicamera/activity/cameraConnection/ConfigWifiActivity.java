/*
 * Collects the Wi-Fi name and password the camera should join, then sends the user down the Wi-Fi
 * or the barcode pairing path. onResume fills in the phone's current SSID and restores any
 * password saved for it. doSaveDevice runs from the Next button or any keyboard action: it
 * validates input, records the SSID history and password, then either opens ConnectionWifiActivity
 * or asks the server for a bind key before opening BarcodeTipsActivity. The launching intent's
 * isBarcode and deviceName extras choose the path and the name passed on.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.v2.HttpClientApi;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.http.v2.HttpClientFactory;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.yicamera.util.WifiAdmin;
import com.syvolin.log.AntsLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigWifiActivity extends CameraConnectionRootActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Joins SSIDs inside the single stored history string.
     */
    private static final String WIFI_HISTORY_NAME_LIST_SEPARATOR = ",";

    private TextView tvWifiName;
    private EditText edtWifiPassword;
    private CheckBox cbPasswordEye;
    private TextView tvSavePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_wifi);
        setTitle(R.string.camera_wifi_config);

        tvWifiName = (TextView) findViewById(R.id.edtWifiName);
        edtWifiPassword = (EditText) findViewById(R.id.edtWifiPassword);
        cbPasswordEye = (CheckBox) findViewById(R.id.cbPasswordEye);
        cbPasswordEye.setOnCheckedChangeListener(this);
        // Checking it here fires onCheckedChanged, so the password starts out visible.
        cbPasswordEye.setChecked(true);

        tvSavePassword = (TextView) findViewById(R.id.tvSavePassword);
        tvSavePassword.setOnClickListener(this);

        findViewById(R.id.btnNext).setOnClickListener(this);

        edtWifiPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers the save; returning true marks the action as handled.
                doSaveDevice();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so coming back from system Wi-Fi settings (opened from the
        // hint) shows the newly joined network; when not connected, the fields keep their earlier
        // contents.
        String curWifiName = getCurrentWifiName();
        if (curWifiName != null) {
            tvWifiName.setText(curWifiName);
            TextView tv = (TextView) findViewById(R.id.tvWiFiHint);
            // Names that begin or end with 5G or 5g get the 5G hint; for example "Home_5G" matches
            // and "Home5Ghz" does not.
            if (!curWifiName.startsWith("5G") && !curWifiName.startsWith("5g") && !curWifiName.endsWith("5G") && !curWifiName.endsWith("5g")) {
                tv.setText(Html.fromHtml(getString(R.string.change_wifi_hint)));
            } else {
                tv.setText(Html.fromHtml(getString(R.string.change_5Gwifi_hint)));
            }
            tv.setOnClickListener(this);
            // Runs on each resume, so a password typed before leaving is replaced by the stored
            // one or cleared.
            getSavedPassword(curWifiName);
        }
    }

    /**
     * 从已经保存过的密码列表中获取指定Wifi名的密码
     */
    private void getSavedPassword(String strUserSelectedWifiSsid) {
        // Passwords are stored per SSID under this prefix; a missing or empty value leaves the
        // field blank.
        String strSavedPwd = PreferenceHelper.getInstance().getString("WIFI_NAME_PWD_" + strUserSelectedWifiSsid);

        if (strSavedPwd != null && !strSavedPwd.isEmpty()) {
            edtWifiPassword.setText(strSavedPwd);
        } else {
            edtWifiPassword.setText("");
        }
        // Save-password is turned on whenever a network is loaded, even if nothing was stored for
        // it.
        tvSavePassword.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWiFiHint:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.tvSavePassword:
                doClickSavePasswordBtn();
                break;
            case R.id.btnNext:
                doSaveDevice();
                break;
        }
    }

    private void doClickSavePasswordBtn() {
        // Toggles the selection flag; only saveWifiNameAndPassword reads it.
        tvSavePassword.setSelected(!tvSavePassword.isSelected());
    }

    private void doSaveDevice() {
        final String pwd = edtWifiPassword.getText().toString();
        final String wifiName = tvWifiName.getText().toString();
        // Checks run in order: name, then password, then ASCII-only password; the first failure
        // shows its message and stops.
        if (wifiName.length() == 0) {
            getHelper().showMessage(R.string.tips_wifi_name);
        } else if (pwd.length() == 0) {
            getHelper().showMessage(R.string.tips_wifi_password);
        } else {
            // Only characters 0x00 to 0x7F are accepted; for example "pässword" is rejected
            // because ä lies outside that range.
            Pattern p = Pattern.compile("^[\\x00-\\x7F]+$");
            Matcher m = p.matcher(pwd);
            if (pwd.length() > 0 && !m.matches()) {
                getHelper().showMessage(R.string.tips_wifi_password_incorrect);
                return;
            }
            // Saved before branching, so the name and password are kept even if the bind key
            // request later fails.
            saveWifiNameAndPassword(wifiName, pwd);

            // Both extras come from the launching intent; a missing or empty deviceName falls back
            // to the my_camera string.
            boolean isBarcode = getIntent().getBooleanExtra("isBarcode", false);
            String deviceName = getIntent().getStringExtra("deviceName");
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = getString(R.string.my_camera);
            }
            if (isBarcode) {
                getBindKey(deviceName, wifiName, pwd);
            } else {
                // Plain Wi-Fi path passes the name, wifi_name and wifi_pwd extras.
                Intent wifiIntent = new Intent(ConfigWifiActivity.this, ConnectionWifiActivity.class);
                wifiIntent.putExtra("name", deviceName);
                wifiIntent.putExtra("wifi_name", wifiName);
                wifiIntent.putExtra("wifi_pwd", pwd);
                startActivity(wifiIntent);
                finish();
            }
        }
    }

    private void getBindKey(final String name, final String wifiName, final String pwd) {
        HttpClientApi api = HttpClientFactory.getHttpClientApi();
        // With no API client, the error message and failure statistic are recorded without making
        // a request.
        if (api != null) {
            // get userid
            String userid = UserManager.getInstance().getUser().getUserAccount();
            // Every callback branch calls dismissLoading with the same argument, so the indicator
            // always closes.
            showLoading(1);
            api.getBindKey(userid, new HttpClientCallback<String>() {
                @Override
                public void onSuccess(int successCode, String result) {
                    AntsLog.d("CameraConfigWifiActivity", "~" + successCode);
                    dismissLoading(1);
                    // Success needs both code 20000 and a non-empty result; this error branch
                    // shows the message but, unlike onFailure, records no statistic.
                    if (successCode != 20000 || TextUtils.isEmpty(result)) {
                        getHelper().showMessage(R.string.use_barcode_bindkey_error);
                    } else {
                        Intent wifiIntent = new Intent(ConfigWifiActivity.this, BarcodeTipsActivity.class);
                        // BarcodeTipsActivity forwards this whole intent, so these extras reach
                        // the barcode screen.
                        wifiIntent.putExtra("bindkey", result);
                        wifiIntent.putExtra("name", name);
                        wifiIntent.putExtra("wifi_name", wifiName);
                        wifiIntent.putExtra("wifi_pwd", pwd);
                        startActivity(wifiIntent);
                        // Finishing here means back from the tips screen does not return to this
                        // form.
                        finish();
                    }
                }

                @Override
                public void onFailure(int errorCode, Bundle errorInfo) {
                    dismissLoading(1);
                    getHelper().showMessage(R.string.use_barcode_bindkey_error);
                    StatisticHelper.barcodeBindStats(ConfigWifiActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                }
            });
        } else {
            getHelper().showMessage(R.string.use_barcode_bindkey_error);
            StatisticHelper.barcodeBindStats(this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
        }
    }

    /**
     * If wifi is connected, return the current connected wifi ssid, else return null
     */
    private String getCurrentWifiName() {
        String ssid = null;
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        if (1 == wifiAdmin.isWifiConnected(this)) {
            ssid = wifiAdmin.getSSID();
            // the ssid comes wrapped in quotes, so strip them
            if (null != ssid && ssid.startsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * 保存Wifi名和密码
     */
    private void saveWifiNameAndPassword(String wifiName, String pwd) {
        // History is one comma-joined string of every SSID saved so far.
        String strHistoryList = PreferenceHelper.getInstance().getString("WIFI_NAME_HISTORY_LIST");
        boolean isNeedSaveName = true;

        if (strHistoryList == null || strHistoryList.isEmpty()) {
            //history list is empty
        } else {
            String[] aNameHistory;
            aNameHistory = strHistoryList.split(WIFI_HISTORY_NAME_LIST_SEPARATOR);
            for (String strName : aNameHistory) {
                // Exact, case-sensitive match; with history "A,B" and name "B", nothing is
                // appended.
                if (strName.compareTo(wifiName) == 0) {
                    isNeedSaveName = false;
                    break;
                }
            }
            // Trace: history "A" and new name "C" give "A," here and "A,C" below; when the name
            // was found, the extra comma is never written.
            strHistoryList += WIFI_HISTORY_NAME_LIST_SEPARATOR;
        }

        if (isNeedSaveName) {
            strHistoryList += wifiName;
            PreferenceHelper.getInstance().putString("WIFI_NAME_HISTORY_LIST", strHistoryList);
        }

        // Stores the password only if save-password is selected; otherwise an empty string
        // overwrites any earlier one, which getSavedPassword treats as none saved.
        PreferenceHelper.getInstance().putString("WIFI_NAME_PWD_" + wifiName, tvSavePassword.isSelected() ? pwd : "");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The visible-password variation shows the characters, and the eye icon changes with
            // the state.
            edtWifiPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            cbPasswordEye.setButtonDrawable(R.drawable.look_2);
        } else {
            edtWifiPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            cbPasswordEye.setButtonDrawable(R.drawable.look_1);
        }
        // Keeps the cursor at the end of the text after the input type changes.
        edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length());
    }
}
