/*
 * Collects the camera's nickname, the current Wi-Fi SSID and its password, checks them, and passes
 * them to the next setup screen. onCreate fills the fields from the "deviceName" extra and the
 * live connection, and loads any saved password for that SSID. If the phone is not on Wi-Fi, or
 * its SSID fails the helper's check, it shows a blocking dialog that closes the screen. Tapping
 * next runs doSaveDevice. That method validates the input and records the SSID in a
 * comma-separated history. It stores the password, or an empty string, under a per-SSID key, then
 * starts the waiting screen, or in barcode mode fetches a bind key first. The save toggle's
 * selected state is shared between loading and saving.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.api.HttpApi;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.util.StatisticHelper;
import com.dorvania.yicamera.util.WifiAdmin;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.log.AntsLog;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraConfigWifiActivity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
    /**
     * Result code that CameraConfigWifiSelectActivity sends back along with the chosen SSID.
     */
    public static final int ACTIVITY_RESULT = 100;
	private EditText edtWifiPassword;
	private CheckBox cbPasswordEye;
	private View btnNext;
	private TextView tvSavePassword;
    private TextView tvWifiName;
    private EditText edtNickName;
    private LinearLayout edtWifiWrap;

    private static final String WIFI_HISTORY_NAME_LIST_SEPARATOR = ",";
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_camera_config_wifi);
        setTitle(R.string.title_camera_config);
        setUpRightXButton();
        ScreenUtil.makeStatusBarTransparent(this, false);

        tvWifiName = (TextView) findViewById(R.id.edtWifiName);
        edtWifiPassword = (EditText) findViewById(R.id.edtWifiPassword);
        edtNickName = (EditText) findViewById(R.id.edtNickName);
        cbPasswordEye = (CheckBox) findViewById(R.id.cbPasswordEye);
        cbPasswordEye.setOnCheckedChangeListener(this);
        tvSavePassword = (TextView) findViewById(R.id.tvSavePassword);
        tvSavePassword.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        edtWifiWrap = (LinearLayout) findViewById(R.id.edtWifiWrap);
        edtWifiWrap.setOnClickListener(this);

        // When the extra is missing or empty, the nickname falls back to the default camera name
        // string.
        String deviceName = getIntent().getStringExtra("deviceName");
        if (!TextUtils.isEmpty(deviceName)) {
            edtNickName.setText(deviceName);
        } else {
            edtNickName.setText(getString(R.string.my_camera));
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        edtNickName.setSelection(edtNickName.getText().length());

        // Null when not connected or no SSID is read; the name label then stays empty, so
        // doSaveDevice stops with the Wi-Fi name tip.
        String curWifiName = getCurrentWifiName();

        if(null != curWifiName){
            tvWifiName.setText(curWifiName);

            // Only the prefix and suffix are checked: "Home_5G" or "5gNet" show the tip, while
            // "My5GHome" does not.
            if( (true == curWifiName.startsWith("5G"))
                    || (true == curWifiName.startsWith("5g"))
                    || (true == curWifiName.endsWith("5G"))
                    || (true == curWifiName.endsWith("5g")) ){
                TextView tipLabel=(TextView)findViewById(R.id.wifi_tip);
                tipLabel.setVisibility(View.VISIBLE);
            }

            getSavedPassword(curWifiName);
        }

        // The Wi-Fi check runs first, so type 1 means not on Wi-Fi at all and type 2 only means
        // connected but the SSID was rejected.
        if(!getHelper().isWifiNetwork()){
            showCantConfigDialog(1);
        }else if(!getHelper().isWifiSSIDValid()){
            showCantConfigDialog(2);
        }
    }

    /**
     * Reads "WIFI_NAME_PWD_" plus the SSID. A non-empty value fills the field and selects the save
     * toggle; otherwise both are cleared, so the toggle shows whether a password was kept.
     */
    private void getSavedPassword(String strUserSelectedWifiSsid){
        String strSavedPwd = PreferenceHelper.getInstance().getString("WIFI_NAME_PWD_"+strUserSelectedWifiSsid);
        if(null!=strSavedPwd && !strSavedPwd.isEmpty()){
            edtWifiPassword.setText(strSavedPwd);
            tvSavePassword.setSelected(true);
        }else{
            edtWifiPassword.setText("");
            tvSavePassword.setSelected(false);
        }
    }

    /**
     * Type 2 picks the wrong-SSID message and any other value the connect-to-Wi-Fi message. The
     * dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
     */
    private void showCantConfigDialog(int type){
        int msg = R.string.connect_to_wifi_msg;
        if(type == 2){
            msg = R.string.wrong_wifi_ssid_msg;
        }

        SimpleDialogFragment.createBuilder(CameraConfigWifiActivity.this, getSupportFragmentManager())
                .setTitle(null)
                .setMessage(msg)
                .setPositiveButtonText(getString(R.string.ok))
                .setCancelableOnTouchOutside(false)
                .setCancelable(false)
                .setCustomDialogListener(new CustomDialogCallback() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        finish();
                    }
                }).show();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			doSaveDevice();
			break;
        case R.id.tvSavePassword:
            doClickSavePasswordBtn();
            break;
        default:
			break;
		}
	}

    /**
     * The selected flag is what saveWifiNameAndPassword reads to decide whether the password is
     * stored.
     */
    private void doClickSavePasswordBtn(){
        tvSavePassword.setSelected(!tvSavePassword.isSelected());
    }

    /**
     * validate wifi name and password, then continue to the next config step
     */
    private void doSaveDevice() {
        String name = edtNickName.getText().toString();
        String pwd = edtWifiPassword.getText().toString();
        String wifiName = tvWifiName.getText().toString();

        // The Wi-Fi name is checked before the password, and the nickname is not checked at all.
        if (wifiName.length() == 0) {
            getHelper().showMessage(R.string.tips_wifi_name);
            return;
        } else if (pwd.length() == 0) {
            getHelper().showMessage(R.string.tips_wifi_password);
            return;
        }

        // The password must be ASCII only (0x00 to 0x7F), so "pässword" is rejected while "p@ss
        // word" passes.
        String pwdEncoding = "^[\\x00-\\x7F]+$";
        Pattern p = Pattern.compile(pwdEncoding);
        Matcher m = p.matcher(pwd);
        if (pwd.length() > 0) {
            if (!m.matches()) {
                getHelper().showMessage(R.string.tips_wifi_password_incorrect);
                return;
            }
        }

        // Saving happens before the mode branch, so the history and password are stored even if
        // the bind key request later fails.
        saveWifiNameAndPassword(wifiName, pwd);

        imm.hideSoftInputFromWindow(edtNickName.getWindowToken(), 0);
        // Without the extra, the value is false and the waiting screen gets "name", "wifi_name"
        // and "wifi_pwd" directly.
        boolean isBarcode = getIntent().getBooleanExtra("isBarcode", false);
        if (isBarcode) {
            getBindKey(name, wifiName, pwd);
        } else {
            Intent wifiIntent = new Intent(CameraConfigWifiActivity.this, CameraConfigWaitingV2Activity.class);
            wifiIntent.putExtra("name", name);
            wifiIntent.putExtra("wifi_name", wifiName);
            wifiIntent.putExtra("wifi_pwd", pwd);
            startActivity(wifiIntent);
            finish();
        }

    }

    private HttpApi getApi() {
        return HttpClientFactory.getClient(false);
    }

    /**
     * A non-empty key opens the barcode screen with the key and the three values, then finishes.
     * An empty key only shows the error. The error callback and a null client also record the
     * FAIL_GET_BINDKEY statistic.
     */
    private void getBindKey(final String name, final String wifiName, final String pwd) {
        final MyProgressBar mBar = new MyProgressBar(this);
        HttpApi api = getApi();
        if (api != null) {
            mBar.show();
            api.getBindKey(UserManager.getInstance().getUser().getUserAccount(), new ResultCallback<String>() {
                @Override
                public void onResult(int successCode, final String result) {
                    // Logs only whether a key arrived, never the key itself.
                    AntsLog.d("CameraConfigWifiActivity", "~" + (TextUtils.isEmpty(result) ? "empty bind key" : "bind key received"));
                    mBar.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        Intent wifiIntent = new Intent(CameraConfigWifiActivity.this, CameraBarcodeGenActivity.class);
                        wifiIntent.putExtra("bindkey", result);
                        wifiIntent.putExtra("name", name);
                        wifiIntent.putExtra("wifi_name", wifiName);
                        wifiIntent.putExtra("wifi_pwd", pwd);
                        startActivity(wifiIntent);
                        finish();
                    } else {
                        getHelper().showMessage(getResources().getString(R.string.use_barcode_bindkey_error));
                    }
                }

                @Override
                public void onResult(int errorCode, Bundle errorInfo) {
                    mBar.dismiss();
                    getHelper().showMessage(getResources().getString(R.string.use_barcode_bindkey_error));
                    StatisticHelper.barcodeBindStats(CameraConfigWifiActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                }
            });
        } else {
            getHelper().showMessage(getResources().getString(R.string.use_barcode_bindkey_error));
            StatisticHelper.barcodeBindStats(CameraConfigWifiActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
        }
    }


    /**
     * Returns null unless isWifiConnected returns 1. A quoted SSID longer than two characters
     * loses its first and last characters, so "\"Home\"" becomes "Home".
     */
    private String getCurrentWifiName(){
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        String ssid = null;
        if (1 == wifiAdmin.isWifiConnected(this)) {
            ssid = wifiAdmin.getSSID();
            if (null != ssid) {
                // strip the surrounding quotes of the SSID
                if (ssid.startsWith("\"") && ssid.length()>2) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return ssid;
    }


    /**
     * The history holds SSIDs joined by commas, and exact matches are not added again. "A,B" plus
     * "C" becomes "A,B,C", while "A,B" plus "A" stays unchanged because nothing is written.
     */
    private void saveWifiNameAndPassword(String wifiName, String pwd){
        boolean isNeedSaveName = true;
        String strHistoryList = PreferenceHelper.getInstance().getString("WIFI_NAME_HISTORY_LIST");
        if(null!=strHistoryList && !strHistoryList.isEmpty()){
            String[] aNameHistory = strHistoryList.split(WIFI_HISTORY_NAME_LIST_SEPARATOR);
            for(String strName: aNameHistory){
                if(0 == strName.compareTo(wifiName)) {
                    isNeedSaveName = false;
                    break;
                }
            }

            strHistoryList += WIFI_HISTORY_NAME_LIST_SEPARATOR;
        }
        if(isNeedSaveName){
            // When no history exists yet, getString gives "" (never null), so the name is stored
            // alone.
            strHistoryList += wifiName;
            PreferenceHelper.getInstance().putString("WIFI_NAME_HISTORY_LIST", strHistoryList);
        }

        // With the toggle off, an empty string overwrites any earlier password, so
        // getSavedPassword clears the field next time.
        pwd = tvSavePassword.isSelected()? pwd : "";
        PreferenceHelper.getInstance().putString("WIFI_NAME_PWD_" + wifiName, pwd);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text with the open-eye icon; unchecked masks it
        // again.
        if (isChecked) {
            edtWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            cbPasswordEye.setButtonDrawable(R.drawable.look_2);
        } else {
            edtWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            cbPasswordEye.setButtonDrawable(R.drawable.look_1);
        }
        edtWifiPassword.setSelection(edtWifiPassword.getText().toString().length()); // set cursor to end of edittext
    }

}
