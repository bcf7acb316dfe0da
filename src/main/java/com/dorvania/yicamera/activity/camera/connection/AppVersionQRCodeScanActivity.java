/*
 * Runs the QR-code scanning screen of a camera pairing flow and decides where each scanned code
 * leads. Scanned text arrives as StringValueHolder events on RxBus, subscribed in onCreate, and
 * goes to handleResult. handleResult routes by the INTENT_FROM extra and by code length: to a help
 * page, back to a web page, to a server bind by scan (gotoScanbind, which polls on code 57003), or
 * to a region and account check (handleDeviceInformation). That check writes the shared fields
 * resultType and dialogMessageTitle, reports them through uploadScanResult, then binds at once
 * (gotoDeviceBind) or shows a dialog whose buttons act on resultType. The scan bind runs only
 * after the user confirms a dialog wired to mDialogClickListener, which sets isDidiDialogTips.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.event.StringValueHolder;
import com.dorvania.yicamera.flutter.FlutterChannelHandler;
import com.dorvania.yicamera.fragment.ScanQrCodeFragment2;
import com.dorvania.yicamera.http.OkHttpApiClient;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.http.callback.PlatformJsonCallback;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.util.PackageUtil;
import com.dorvania.yicamera.util.ScreenBrightnessUtil;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.ScanResultEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppVersionQRCodeScanActivity extends BaseActivity {


    public static final String TAG = "AppVersionQRCodeScanActivity";
    /**
     * Bundle keys for the scanner options; onSaveInstanceState writes them and onCreate reads them
     * back under the same names.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    /**
     * Two-letter area codes checked against characters 2 and 3 of a device code. Each entry is two
     * letters with a comma between entries, so any two-letter window without a comma that matches
     * is exactly one listed code.
     */
    private static final String COUNTRY_SETS = "TW,KR,KP,US,IL,PL,RU,NL,CZ,EU,PH,ID,S1,JP";
    /**
     * Values read from the INTENT_FROM extra into intentFromPage; FROM_DEVICE_BIND,
     * FROM_BIND_EXCEPTION and FROM_H5_SCAN_CODE are also reused as resultType outcome codes.
     */
    public static final int FROM_AREA_SELECT = 1;
    public static final int FROM_DEVICE_BIND = 2;
    public static final int FROM_BIND_EXCEPTION = 3;
    public static final int FROM_H5_SCAN_CODE = 4;
    private ScanQrCodeFragment2 scanQrCodeFragment;
    private boolean mFlash;
    private boolean mAutoFocus;
    private ArrayList<Integer> mSelectedIndices;

    /**
     * Dialog message shared between isInternationalDeviceMatchArea, which may write it, and
     * handleDeviceInformation, which overwrites it or leaves it for the resultType 5 dialog.
     */
    private String dialogMessageTitle;
    /**
     * Outcome of handleDeviceInformation: 0 and 6 mean bind now, 5 means login area mismatch, and
     * the FROM_* values mean the other failure kinds; uploadScanResult and the dialog listener
     * both read it.
     */
    private int resultType;
    /**
     * Stays 0 when the launching intent has no INTENT_FROM extra, which sends results down the
     * length-based path in handleResult.
     */
    private int intentFromPage = 0;
    private Intent intent;
    /**
     * False until a dialog using mDialogClickListener is confirmed; it is never set back to false,
     * so one confirmation opens scan binding for the rest of the activity's life.
     */
    private boolean isDidiDialogTips = false;
    /**
     * Counts consecutive 57003 bind responses; it resets to 0 only from the buttons of the give-up
     * dialog.
     */
    private int count_57003 = 0;


    /**
     * Shows an error toast only when no area can be read from the code, then always closes the
     * screen. handleResult calls it only with 20-character codes, so the substring in
     * getInternationalDeviceArea cannot fail.
     */
    private void JudgeInternationalDeviceArea(String scanResult) {
        String deviceArea = null;
        if (!TextUtils.isEmpty((deviceArea = getInternationalDeviceArea(scanResult)))) {
        } else {
            getHelper().showToast(R.string.devshare_qrcode_scan_error);
        }
        finish();
    }


    /**
     * Returns characters 2 and 3 of the code, with "S1" mapped to "PH". For example, a code whose
     * third and fourth characters are "S1" gives "PH", and "US" is returned as is. Needs a string
     * of at least 4 characters, or substring throws StringIndexOutOfBoundsException.
     */
    private String getInternationalDeviceArea(String bind) {
        String countryCode = bind.substring(2, 4);
        if(countryCode.equals("S1")){
            countryCode="PH";
        }
        return countryCode;
    }


    /**
     * Points the shared DiagnosisNavigator at "yunyi.common" before jump, because jump opens
     * whatever URL was last set.
     */
    private void goCommonHelper(){

        DiagnosisNavigator.getInstance().setUrl("yunyi.common");
        DiagnosisNavigator.getInstance().jump(this);

    }

    /**
     * Finishes the local bind step for a device that passed the checks. It blocks model
     * "yunyi.camera.v1" in the China region for users whose type is not "1"; otherwise it sets
     * RESULT_OK and opens the next screen for the region.
     */
    private void gotoDeviceBind(String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String productKey = DeviceInfo.getDeviceModel(did);
        if ("yunyi.camera.v1".equals(productKey) && RegionConfig.isChinaCountry()) {
            // Throws NullPointerException if the current user or its type is null; "1" is the only
            // type treated as allowed here.
            boolean isYiAccount = UserManager.getInstance().getUser().getUserType().equals("1");
            if (!isYiAccount) {
                DialogButtonListener dialogClickListener = new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                        // Either button closes the screen, so the user must start over from the
                        // previous page.
                        finish();
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                        finish();
                    }
                };
                getHelper().showConfirmDialog(R.string.connection_yi_account_not_support_g1, R.string.ok, dialogClickListener);
                return;
            }
        }

        // Result is set before the next screen opens and before finish, so the caller sees
        // RESULT_OK.
        setResult(RESULT_OK);

        if(RegionConfig.isChinaCountry()){

            Map<String, Object> params = new HashMap<>();
            if(PackageUtil.isEnabled()){
                // The model is passed to the Flutter page only when PackageUtil.isEnabled();
                // otherwise the params map stays empty.
                params.put("bindDeviceModel",productKey);
            }
            FlutterChannelHandler.openFlutterPageWithParams("network_config", params);

        }else {
            // Static fields on FirmwareUtil are global state; they are written before
            // WaitConnectionActivity starts so they hold this device's model rather than a
            // previous one.
            FirmwareUtil.productKey = productKey;
            FirmwareUtil.debugEnabled = false;
            toActivity(WaitConnectionActivity.class);
        }
        finish();
    }


    /**
     * Asks the server to bind the scanned code and reacts to the numeric result. The Bundle
     * overload handles a failure with the code shown in a dialog; the String overload switches on
     * the server code. Every branch except 20000 clears the loading indicator.
     */
    private void gotoScanbind(String did) {
        showLoading();
        HttpClientFactory.getClient(false).bindByScan(did,new ResultCallback<String>() {
            @Override
            public void onResult(int code, Bundle bundle) {
                // Dialog text depends on PackageUtil.isEnabled(); the message body is the scanned
                // code itself, and confirming through mDialogClickListener restarts scanning.
                getHelper().showTitleDialog(PackageUtil.isEnabled() ? getString(R.string.pairing_4g_fault_no_yihome):getString(R.string.pairing_4g_fault_no_iot), did, 0, getString(R.string.ok), false, mDialogClickListener);
                AntsLog.e(TAG, "bind failed " + code);
                if (scanQrCodeFragment != null) {
                    scanQrCodeFragment.startScan();
                }
                dismissLoading();
            }

            @Override
            public void onResult(int code, String msg) {
                AntsLog.e(TAG, "------------scan bind result data " + msg);
                switch (code) {
                    case 55500:
                    case 55501:
                        dismissLoading();
                        getHelper().showConfirmDialog(getString(R.string.pairing_failed_deviceCollect_hint), R.string.ok, mDialogClickListener);
                        break;
                    // 57002 and any code not listed below both take the success path through
                    // next().
                    case 57002:
                        dismissLoading();
                        setResult(RESULT_OK);
                        next();
                        break;

                    case 20000:
                        getHelper().showToast(getString(R.string.baby_binding_success));
                        // On 20000 the bind is done; the barcode connection screen is chosen by
                        // server region and given the code and the sim4G flag. The loading
                        // indicator is not dismissed because this activity finishes right away.
                        Intent i = new Intent(AppVersionQRCodeScanActivity.this,
                                RegionConfig.isChinaServer() ? ConnectionForBarcodeChinaActivity.class : ConnectionForBarcodeActivity.class);
                        i.putExtra("sim4G", true);
                        i.putExtra("show_did", did);
                        startActivity(i);

                        setResult(RESULT_OK);
                        AppVersionQRCodeScanActivity.this.finish();
                        break;

                    case 56004:
                        dismissLoading();
                        Intent sharedTipIntent = new Intent(AppVersionQRCodeScanActivity.this, DeviceBindedTipActivity.class);
                        sharedTipIntent.putExtra("did", did);
                        sharedTipIntent.putExtra("BIND_CODE", 56004);
                        // For 56004 the server message text is forwarded as the shared-user count.
                        sharedTipIntent.putExtra("deviceShareUserCount", msg);
                        startActivityForResult(sharedTipIntent, 9006);
                        break;

                    case 56003:
                    case 57005:
                        dismissLoading();
                        Intent boundTipIntent = new Intent(AppVersionQRCodeScanActivity.this, DeviceBindedTipActivity.class);
                        boundTipIntent.putExtra("did", did);
                        // 56003 and 57005 both open the same tip screen with BIND_CODE 57005.
                        boundTipIntent.putExtra("BIND_CODE", 57005);
                        startActivityForResult(boundTipIntent, 9006);
                        break;


                    case 57003:
                        AntsLog.d(TAG,"V5_NOT_BINDING_CODE");
                        // Trace: the first 57003 makes the count 1 and schedules a retry; the 19th
                        // makes it 19 and still retries; the 20th makes it 20 and shows the
                        // give-up dialog. That is 20 responses in all, with 19 waits of 3 seconds
                        // (about 57 seconds).
                        count_57003++;
                        dismissLoading();
                        // retry the binding every 3 seconds, up to 20 attempts
                        if(count_57003<20){
                            // The retry is posted on the activity's handler, and onDestroy clears
                            // that handler, so no retry runs after the screen is gone.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoScanbind(did);
                                }
                            },3*1000);
                            // Loading is dismissed just above and shown again here so the
                            // indicator carries the please-wait text during the delay.
                            showLoading(-1,getString(R.string.pairing_please_wait));
                        }else {
                            DialogButtonListener dialogClickListener = new DialogButtonListener() {
                                @Override
                                public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                                    if (scanQrCodeFragment != null) {
                                        scanQrCodeFragment.startScan();
                                    }
                                    // Cancel resets the count and restarts scanning, so a new scan
                                    // gets a fresh 20-response budget.
                                    count_57003 = 0;
                                }

                                @Override
                                public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                                    count_57003=0;
                                    dialogFragment.dismiss();
                                    finish();
                                }
                            };
                            getHelper().showConfirmDialog(R.string.pairing_4g_fault_no_pairing, R.string.ok, dialogClickListener);
                            dismissLoading();
                        }
                        break;

                    case 57004:
                        getHelper().showConfirmDialog(getString(R.string.pairing_scan_not_support), R.string.ok, mDialogClickListener);
                        dismissLoading();
                        break;
                    default:
                        dismissLoading();
                        AntsLog.e(TAG, "bind failed " + code);
                        setResult(RESULT_OK);
                        next();
                }
            }
        });


    }


    /**
     * Classifies a 20-character device code by app region, device area, account type and model,
     * then stores the outcome in resultType and dialogMessageTitle. It reports that outcome before
     * acting on it.
     */
    private void handleDeviceInformation(String did) {
        String productKey = DeviceInfo.getDeviceModel(did);
        boolean isInternationalDevice = isInternationalDevice(did);
        // Called before any branch, so it can write dialogMessageTitle even in the China region;
        // those branches overwrite it, while the resultType 5 branch keeps it.
        boolean isInternationalDeviceMatchArea = isInternationalDeviceMatchArea(did);
        // Defaults for the dialog title and the download-button label; promptResId 0 later means
        // the positive button reads OK.
        int titleResId = R.string.connect_app_version_scan_device_app_not_match_title;
        int promptResId = R.string.connect_app_version_scan_device_app_download;
        if (RegionConfig.isChinaCountry()) {
            if (isInternationalDevice) {
                dialogMessageTitle = getString(R.string.connect_app_version_scan_device_app_not_match_china_prompt);
                resultType = FROM_BIND_EXCEPTION;
            } else {
                // A user type of "1" lets any domestic model continue to binding. Other users
                // continue too, except for models "yunyi.camera.v1" and "yunyi.camera.mj1", which
                // get a one-button error dialog.
                boolean isYiAccount = UserManager.getInstance().getUser().getUserType().equals("1");
                titleResId = R.string.connect_app_version_scan_device_choose_success_title;
                promptResId = 0;
                if (isYiAccount) {
                    resultType = 0;
                    dialogMessageTitle = getString(R.string.connect_app_version_scan_device_choose_success_prompt);
                } else {
                    // A switch on a String throws NullPointerException if getDeviceModel returns
                    // null for this code.
                    switch (productKey) {
                        case "yunyi.camera.v1":
                            dialogMessageTitle = getString(R.string.connect_app_version_scan_device_choose_h18_yi);
                            resultType = FROM_DEVICE_BIND;
                            titleResId = R.string.connect_app_version_scan_device_choose_error_title;
                            break;

                        case "yunyi.camera.mj1":
                            dialogMessageTitle = getString(R.string.connect_app_version_scan_device_choose_m10_yi);
                            resultType = FROM_DEVICE_BIND;
                            titleResId = R.string.connect_app_version_scan_device_choose_error_title;
                            break;
                        default:
                            resultType = 0;
                            dialogMessageTitle = getString(R.string.connect_app_version_scan_device_choose_success_prompt);
                            break;
                    }
                }
            }
        } else {
            // Outside the China region a domestic device gets FROM_H5_SCAN_CODE, and its dialog
            // opens a download page. An international device binds (6) when its area matches the
            // app region or isGeneralSupport allows it; otherwise it gets 5.
            if (!isInternationalDevice) {
                resultType = FROM_H5_SCAN_CODE;
                dialogMessageTitle = getString(R.string.connect_app_version_scan_device_app_not_match_international_prompt);
            } else if (isInternationalDeviceMatchArea || isGeneralSupport(productKey, did)) {
                resultType = 6;
                titleResId = R.string.connect_app_version_scan_device_success_title;
                promptResId = 0;
                dialogMessageTitle = getString(R.string.connect_app_version_scan_device_choose_success_international_prompt);
            } else {
                resultType = 5;
                titleResId = R.string.connect_app_version_scan_device_login_select_error_title;
                promptResId = 0;
            }
        }
        // Must follow the branches above, since uploadScanResult reads the resultType they set.
        uploadScanResult();
        DialogButtonListener dialogClickListener = new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                // Cancel on these dialogs resumes scanning instead of closing the screen.
                if (scanQrCodeFragment != null) {
                    scanQrCodeFragment.startScan();
                }
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                if (resultType == FROM_AREA_SELECT) {
                    toActivity(CameraTypeSelectActivity.class);
                    finish();
                } else if (resultType == FROM_DEVICE_BIND) {
                    finish();
                } else if (resultType == FROM_BIND_EXCEPTION) {
                    //跳转到谷歌浏览器下载页面
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.yunyi.smartcamera");
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (resultType == FROM_H5_SCAN_CODE) {
                    //跳转到小米下载页面
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://app.mi.com/details?id=com.yunyi.smartcamera");
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (resultType == 5) {
                    // Logs the user out and restarts the login screen in a new, cleared task, so
                    // the user can sign in under the device's area.
                    UserManager.getInstance().logout2(getApplicationContext());
                    getInternationalDeviceArea(did);
                    Intent intent = new Intent(AppVersionQRCodeScanActivity.this,
                            RegionConfig.isChinaServer() ? LoginPlatformActivity.class : LoginPlatformInternationalActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        };
        // Only 0 and 6 skip the dialog. FROM_DEVICE_BIND gets a single OK button; every other
        // outcome gets Cancel plus either the download label or OK.
        if (resultType == 6 || resultType == 0) {
            gotoDeviceBind(did);
        } else if (resultType == FROM_DEVICE_BIND) {
            getHelper().showTitleDialog(getString(titleResId), dialogMessageTitle, 0, getString(R.string.ok), false, dialogClickListener);
        } else {
            getHelper().showTitleDialog(getString(titleResId), dialogMessageTitle, getString(R.string.cancel), getString(promptResId == 0 ? R.string.ok : promptResId), false, dialogClickListener);
        }
    }

    /**
     * Asks the platform for the model's abilities and opens the 4G waiting screen only when
     * abilities.SIM_4G.support is "y". Failures, exceptions and missing keys all fall back to
     * WaitConnectionActivity with diagnosis reporting turned off.
     */
    private void queryDeviceAbilities(String productKey) {
        OkHttpApiClient.getInstance().getModelInfo(productKey, new PlatformJsonCallback() {
            @Override
            public void onFailure(int code, String message) {
                Log.d("queryDeviceAbilities", "-------------------onFailure------------------");
                dismissLoading();
                DiagnosisNavigator.getInstance().setReportEnabled(false);
                toActivity(WaitConnectionActivity.class);

            }

            @Override
            public void onException(Exception e) {
                Log.d("queryDeviceAbilities", "-------------------onError------------------" + e.getMessage());
                dismissLoading();
                DiagnosisNavigator.getInstance().setReportEnabled(false);
                toActivity(WaitConnectionActivity.class);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismissLoading();
                JSONObject jsonAbilities = jsonObject.optJSONObject("abilities");
                if (jsonAbilities != null) {
                    JSONObject json4g = jsonAbilities.optJSONObject(PlatformConst.Abilities.SIM_4G.toString());
                    if (json4g != null) {
                        boolean support = "y".equals(json4g.optString("support"));
                        DiagnosisNavigator.getInstance().setReportEnabled(support);
                        if (support) {
                            toActivity(Wait4GConnectionActivity.class);
                        } else {
                            toActivity(WaitConnectionActivity.class);
                        }
                    } else {
                        DiagnosisNavigator.getInstance().setReportEnabled(false);
                        toActivity(WaitConnectionActivity.class);
                    }
                } else {
                    DiagnosisNavigator.getInstance().setReportEnabled(false);
                    toActivity(WaitConnectionActivity.class);
                }
                // Only the success callback sets RESULT_OK and finishes; the failure paths open
                // the waiting screen and leave this activity open.
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    private boolean isInternationalDevice(String did) {
        // Example: a code with "US" at positions 2 and 3 is international; a code of 5 or fewer
        // characters is not, and the length check keeps substring from throwing.
        return !TextUtils.isEmpty(did) && did.length() > 5 && COUNTRY_SETS.contains(did.substring(2, 4));
    }

    /**
     * Returns true when the app region covers the device's area group. Otherwise it writes a
     * mismatch message naming a country from the login_country_name array, using the same name
     * twice, and returns false. Indexes used: US 0, IL 1, KR and KP 2, TW 3, the other European
     * group codes 4, PH, ID and S1 5, JP 6.
     */
    private boolean isInternationalDeviceMatchArea(String code) {
        String deviceArea = code.substring(2, 4);
        String[] countryNames = getResources().getStringArray(R.array.login_country_name);
        if (deviceArea.equals("US")) {
            if (RegionConfig.isUsaServer()) {
                return true;
            } else {
                String temp = getString(R.string.connect_app_version_scan_device_area_not_match_prompt);
                dialogMessageTitle = String.format(temp, countryNames[0], countryNames[0]);
            }
        } else if (deviceArea.equals("IL") || deviceArea.equals("EU") || deviceArea.equals("PL") || deviceArea.equals("RU") || deviceArea.equals("NL") || deviceArea.equals("CZ")) {
            // Any area in the IL and European group matches when the app is in either the EU or
            // the Israel region.
            if (RegionConfig.isEuCountry() || RegionConfig.isIsraelCountry()) {
                return true;
            }

            if (deviceArea.equals("IL")) {
                String temp = getString(R.string.connect_app_version_scan_device_area_not_match_prompt);
                dialogMessageTitle = String.format(temp, countryNames[1], countryNames[1]);
            } else {
                String temp = getString(R.string.connect_app_version_scan_device_area_not_match_prompt);
                dialogMessageTitle = String.format(temp, countryNames[4], countryNames[4]);
            }
        } else if (deviceArea.equals("TW") || deviceArea.equals("KR") || deviceArea.equals("KP") || deviceArea.equals("PH")|| deviceArea.equals("ID")|| deviceArea.equals("S1")|| deviceArea.equals("JP")) {
            // The whole TW, KR, KP, PH, ID, S1 and JP group matches when the app is in any of the
            // Taiwan, Korea, Southeast Asia or Japan regions.
            if (RegionConfig.isTaiwanCountry() || RegionConfig.isKoreaCountry() || RegionConfig.isSeaCountry() || RegionConfig.isJapanCountry()) {
                return true;
            } else {
                String temp = getString(R.string.connect_app_version_scan_device_area_not_match_prompt);
                if (deviceArea.equals("TW")) {
                    dialogMessageTitle = String.format(temp, countryNames[3], countryNames[3]);
                } else if (deviceArea.equals("KR") || deviceArea.equals("KP")) {
                    dialogMessageTitle = String.format(temp, countryNames[2], countryNames[2]);
                } else if (deviceArea.equals("JP")) {
                    dialogMessageTitle = String.format(temp, countryNames[6], countryNames[6]);
                } else {
                    dialogMessageTitle = String.format(temp, countryNames[5], countryNames[5]);
                }
            }
        } else if (deviceArea.equals("JP")) {
            if (RegionConfig.isJapanCountry()) {
                return true;
            } else {
                String temp = getString(R.string.connect_app_version_scan_device_area_not_match_prompt);
                dialogMessageTitle = String.format(temp, countryNames[6], countryNames[6]);
            }
        }
        // Also reached for areas outside every group; those leave dialogMessageTitle untouched.
        return false;
    }

    /**
     * 判断 yi 国际版的通用规则
     */
    private boolean isGeneralSupport(String productKey, String did) {
        // Empty inputs count as supported. Otherwise the code needs at least 20 characters,
        // because of substring(14, 20).
        if (!TextUtils.isEmpty(productKey) && !TextUtils.isEmpty(did)) {
            String productionDate = did.substring(14, 20);
            // Model "yunyi.camera.v1" is supported only when the second character of the code is
            // '7'.
            if (productKey.equals("yunyi.camera.v1") && did.charAt(1) != '7') {
                return false;
            }

            // For "yunyi.camera.htwo1" the six characters at positions 14 to 19 must not sort
            // before "170823". With equal-length digit strings, string order matches numeric
            // order, so "170901" passes and "170822" fails.
            if (productKey.equals("yunyi.camera.htwo1") && productionDate.compareTo("170823") < 0) {
                return false;
            }
        }

        return true;
    }

    private void registerRx() {
        // Events are delivered on the main thread, and AutoDispose ends the subscription with the
        // activity's scope, so no scan result reaches a destroyed screen.
        RxBus.getInstance().toObservable(StringValueHolder.class).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider())).subscribe(new io.reactivex.functions.Consumer<StringValueHolder>() {
            @Override
            public void accept(StringValueHolder stringValueHolder) {
                Log.d("registerRx","------------------------------------");
                if (!TextUtils.isEmpty(stringValueHolder.getText())) {
                    handleResult(stringValueHolder.getText());
                }
            }
        });


    }

    /**
     * Dispatches one scan result. Checks run in order: empty text, then the launch source (help
     * flow, then web scan), then code length. In the help and web flows the text is not validated
     * at all.
     */
    public void handleResult(String rawResult) {

        if (TextUtils.isEmpty(rawResult)) {
            getHelper().showConfirmDialog(R.string.devshare_qrcode_scan_error, R.string.ok, new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                }

                @Override
                public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                    if (scanQrCodeFragment != null) {
                        scanQrCodeFragment.startScan();
                    }
                }
            });
        } else if (intentFromPage == FROM_BIND_EXCEPTION) {
            //帮助中心 扫码连接
            goCommonHelper();
            finish();

        } else if (intentFromPage == FROM_H5_SCAN_CODE) {
            //H5 扫码
            RxBus.getInstance().post(new ScanResultEvent(rawResult));
            finish();
        } else if (rawResult.length() == 20) {
            if (intentFromPage == FROM_AREA_SELECT) {
                JudgeInternationalDeviceArea(rawResult);
            } else {
                // Codes starting with "A", or any code when PackageUtil is disabled, go to the
                // server bind. Before the tip dialog is confirmed such a scan is dropped and
                // scanning is not restarted.
                if (rawResult.startsWith("A") || !PackageUtil.isEnabled()) {
                    if (isDidiDialogTips) {
                        gotoScanbind(rawResult);
                    }
                } else {
                    handleDeviceInformation(rawResult);
                }
            }
        } else {
            // A code that is not 20 characters long is shown back to the user with a
            // not-recognised message, and OK resumes scanning.
            String text =PackageUtil.isEnabled()?getString(R.string.pairing_4g_fault_no_yihome)+"；"+getString(R.string.pairing_4g_fault_no_yihome_desc):getString(R.string.pairing_4g_fault_no_iot);
            getHelper().showTitleDialog(text, rawResult, 1, getString(R.string.ok), false, new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                }

                @Override
                public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                    if (scanQrCodeFragment != null) {
                        scanQrCodeFragment.startScan();
                    }
                }
            });
        }
    }


    /**
     * Continues network setup after a successful scan bind: a Flutter page in the China region,
     * otherwise ConfigWifiActivity with the caller's apDirect flag forwarded (false when absent).
     * It then closes this screen and reports the event.
     */
    private void next() {
        if(RegionConfig.isChinaCountry()){
            Map<String, Object> params = new HashMap<>();
            FlutterChannelHandler.openFlutterPage("network_config");
        }else {
            Intent intent = new Intent(this, ConfigWifiActivity.class);
            intent.putExtra("apDirect", getIntent().getBooleanExtra("apDirect", false));
            startActivity(intent);
        }
        finish();
        StatisticHelper.reportYiEvent(this, YiEvent.PageCameraConfig_HasVoicePrompt);
    }

    /**
     * Shared by the tip dialog and several bind-failure dialogs. Its OK both unlocks scan binding
     * and restarts the scanner, so the first confirmation of any of them sets isDidiDialogTips.
     */
    private DialogButtonListener mDialogClickListener = new DialogButtonListener() {

        @Override
        public void onNegativeClick(SimpleDialogFragment dialogFragment) {
        }

        @Override
        public void onPositiveClick(SimpleDialogFragment dialogFragment) {
            isDidiDialogTips = true;
            if (scanQrCodeFragment != null) {
                scanQrCodeFragment.startScan();
            }
        }
    };


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        intent = getIntent();
        if (intent != null) {
            // Read before the layout is built, because the no-QR-code link below depends on it.
            intentFromPage = intent.getIntExtra("INTENT_FROM", 0);
        }
        if (state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
            mAutoFocus = state.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = state.getIntegerArrayList(SELECTED_FORMATS);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_connection_app_qrcode_scan);
        // After a recreation the fragment manager has already restored the scanner, so it is
        // looked up first and added only when absent; this avoids two scanners in one container.
        scanQrCodeFragment = (ScanQrCodeFragment2) getSupportFragmentManager().findFragmentById(R.id.rlScanCodeView);
        if (scanQrCodeFragment == null) {
            scanQrCodeFragment = new ScanQrCodeFragment2();
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the cost of the transaction not being kept in that state.
            getSupportFragmentManager().beginTransaction().add(R.id.rlScanCodeView, scanQrCodeFragment).commitAllowingStateLoss();
        }
        RelativeLayout rlScanDesc = (RelativeLayout) findView(R.id.rlScanDesc);
        if(RegionConfig.isChinaCountry()){
            rlScanDesc.setVisibility(View.GONE);
        }


        // Only one no-QR-code link is set up: the Flutter help page in the China region with
        // PackageUtil enabled, otherwise the diagnosis help page when launched from the
        // bind-exception flow.
        if(RegionConfig.isChinaCountry() && PackageUtil.isEnabled()){
            RelativeLayout rlNoQrcodeDesc = (RelativeLayout) findView(R.id.noQrCodeLayout);
            TextView tvNoQrCode = (TextView) findView(R.id.noQrCodeText);
            tvNoQrCode.setClickable(true);
            rlNoQrcodeDesc.setVisibility(View.VISIBLE);
            tvNoQrCode.setOnClickListener((view) -> {
                FlutterChannelHandler.openFlutterPage("no_find_qr_code");
                finish();
            });
        }else if(intentFromPage==FROM_BIND_EXCEPTION){
            TextView tvNoQrCode = (TextView) findView(R.id.tvNoQrCode);
            tvNoQrCode.setClickable(true);
            tvNoQrCode.setVisibility(View.VISIBLE);
            tvNoQrCode.setOnClickListener((view) -> {
                DiagnosisNavigator.getInstance().setUrl("yunyi.common");
                DiagnosisNavigator.getInstance().jump(this);
                finish();
            });
        }
        // Shows the tip dialog at every creation; scan binding stays locked until it or another
        // mDialogClickListener dialog is confirmed.
        showDiDiTipDialog();
        ScreenBrightnessUtil.setBrightness(this);
        // Subscribed last, so scan results arrive only after the fragment and views are ready.
        registerRx();
    }

    /**
     * Maps resultType to the reported outcome: 0 and 6 are success; FROM_H5_SCAN_CODE and
     * FROM_BIND_EXCEPTION are a country mismatch; FROM_DEVICE_BIND is a type mismatch; 5 is a
     * login-area mismatch; anything else is other.
     */
    private void uploadScanResult() {
        HashMap<String, String> params = new HashMap<>();
        if (resultType == 0 || resultType == 6) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
            if (resultType == FROM_H5_SCAN_CODE || resultType == FROM_BIND_EXCEPTION) {
                params.put("failedReason", "appCountryNotMatch");
            } else if (resultType == FROM_DEVICE_BIND) {
                params.put("failedReason", "deviceTypeNotMatch");
            } else if (resultType == 5) {
                params.put("failedReason", "loginAreaNotMatch");
            } else {
                params.put("failedReason", "other");
            }
        }
        StatisticHelper.reportYiEventWithMap(this, YiEvent.BindQRCodeScanResult, params);
    }

    /**
     * The dialog text and button depend on region and PackageUtil. Both variants use
     * mDialogClickListener, so either one unlocks scan binding.
     */
    private void showDiDiTipDialog() {
        if(RegionConfig.isChinaCountry() && PackageUtil.isEnabled()){
            getHelper().showConfirmDialog(getString(R.string.qrcode_didi_light_desc), R.string.qrcode_didi_light_btn, mDialogClickListener);
        }else {
            getHelper().showConfirmDialog(getString(R.string.pairing_step_cameraWait2), R.string.pairing_step_voiceHint_yiiot, mDialogClickListener);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending 57003 retries so gotoScanbind is not called after the activity is
        // destroyed.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the scanner options under the keys that onCreate reads when the activity is
        // recreated.
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
    }

}
