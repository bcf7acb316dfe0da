/*
 * Scans a code, takes its text as a device id and asks the server for that id's bind key under the
 * signed-in account. Code 20000 with a non-empty bindkey opens ConfigWifiActivity. Other known
 * codes show a toast or open DeviceBindedTipActivity, while 55500 and 55501 show an alert instead.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.ToastUtil;
import com.google.zxing.Result;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.log.AntsLog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码识别设备
 */

public class ScanCodeAddDevicesActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Copied from the launching intent's "wifi_bindkey_flag" extra and passed on unchanged to
     * ConfigWifiActivity; it is null when the extra is absent.
     */
    public String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_code_add_devices);
        inintView();
    }

    ZXingScannerView mScannerView;

    private void inintView() {
        flag = getIntent().getStringExtra("wifi_bindkey_flag");
        mScannerView = findViewById(R.id.scannerView);
        findView(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, paired with the call in onStop, so each return
        // to the front repeats this setup.
        mScannerView.setResultHandler(this);
        mScannerView.e();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mScannerView.f();
    }


    @Override
    public void handleResult(Result result) {
        AntsLog.i("TAG", "result==>>" + result);
        scanCodegetDid(result.getText());
        // The activity finishes once the lookup callback has handled the reply, unless that
        // reply shows a dialog, which finishes the activity itself.
    }

    private void scanCodegetDid(String did) {
        String userAccount = UserManager.getInstance().getUser().getUserAccount();
        // The decoded text is sent as the device id together with the signed-in account; one
        // onResult overload receives failures with a Bundle, the other receives the raw reply
        // string.
        HttpClientFactory.getClient(false).queryBindKey(did, userAccount, new ResultCallback<String>() {
            @Override
            public void onResult(int errorCode, Bundle errorInfo) {
                // Failures are only logged, and the screen closes.
                AntsLog.i("TAG", "errorInfo = " + errorInfo.toString());
                finish();
            }

            @Override
            public void onResult(int successCode, String result) {
                Log.i("TAG", "successCode = " + successCode);
                // An empty reply skips parsing and falls through to finish.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without an integer "code" throws JSONException, which is printed
                        // and then also ends in finish.
                        int code = jsonObject.getInt("code");
                        String bindkey = null;
                        // Example: reply {"code":20000,"data":{"bindkey":"k1"}} for id "abc" opens
                        // ConfigWifiActivity with both values, then finish below closes this
                        // screen; a missing bindkey reads as "" from optString, so nothing opens.
                        if (code == 20000) {//获取bindkey成功跳转到连接设备wifi页面
                            JSONObject jsonDataObj = jsonObject.optJSONObject("data");
                            if (jsonDataObj != null) {
                                bindkey = jsonDataObj.optString("bindkey");
                                if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(bindkey)) {
                                    goConnectWifi(did, bindkey);
                                }
                            }
                            Log.i("TAG", "bindkey empty:" + TextUtils.isEmpty(bindkey));
                        } else if (code == 56001) {//did为空
                            ToastUtil.showToast("did为空");
                        } else if (code == 56002) {//did对应设备不存在
                            ToastUtil.showToast("did对应设备不存在");
                        } else if (code == 56003) {//绑定成功
                            ToastUtil.showToast("绑定成功");
                        } else if (code == 56004) {//did已绑定(用户不一致)
                            // The tip screen opens, and this screen still closes at the end.
                            startActivity(new Intent(ScanCodeAddDevicesActivity.this, DeviceBindedTipActivity.class));
                            ToastUtil.showToast("did已绑定(用户不一致)");
                        } else if (code == 55501) {
                            // Returning keeps the activity open behind the alert, whose OK button
                            // closes it; 55500 takes the same path.
                            showDeviceDidErrorToastTips(getString(R.string.pairing_failed_deviceCollect_hint));
                            return;
                        } else if (code == 55500) {
                            showDeviceDidErrorToastTips(getString(R.string.pairing_failed_deviceCollect_hint));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Reached for every code without an early return, including codes not listed
                // above, which show nothing.
                finish();
            }
        });
    }

    /**
     * Alert with a single OK button; the negative handler does nothing.
     */
    private void showDeviceDidErrorToastTips(String title) {
        getHelper().showAlertDialog(title
                , R.string.ok, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialog) {
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialog) {
                        if (dialog != null) {
                            // The bus post, finish and dismiss run only when the wrapped dialog
                            // reports that it is not showing.
                            if (!dialog.getDialog().isShowing()) {
                                RxBus.getInstance().post(new DeviceListEvent());
                                finish();
                                dialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * The started screen receives the id, key and flag under the wifi_bindkey extras; this method
     * does not close the current screen, and the caller's finish does that.
     */
    private void goConnectWifi(String did, String bindkey) {
        Intent intent = new Intent(this, ConfigWifiActivity.class);
        intent.putExtra("wifi_bindkey_did", did);
        intent.putExtra("wifi_bindkey", bindkey);
        intent.putExtra("wifi_bindkey_flag", flag);
        startActivity(intent);
    }


}
