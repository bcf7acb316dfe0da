/*
 * Pairs a camera over its own Wi‑Fi hotspot. It reads intent extras that describe the Wi‑Fi
 * network and the pairing mode, fetches a bind key from the server when one is needed, then opens
 * a socket to the camera on PORT and sends either a preview request or a bind payload. onResume
 * chooses between connectSocket and getBindKeyNew, and connectSocket may call startConnect, which
 * opens the socket and arms a two‑minute timeout. The SessionCallback methods then hand off to the
 * player or barcode‑binding screen, or call connectFail. mType records the screen stage and
 * decides what the single button does.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.socket.core.SessionCallback;
import com.dorvania.yicamera.activity.socket.core.SocketConnector;
import com.dorvania.yicamera.activity.socket.core.SocketMessage;
import com.dorvania.yicamera.activity.socket.core.SocketSession;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.event.CountHolder;
import com.dorvania.yicamera.bus.event.DeviceAddedEvent;
import com.dorvania.yicamera.bus.event.WifiConnectSuccessEvent;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.NetworkUtil;
import com.dorvania.yicamera.util.WifiAdmin;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class ApDirectActivity extends CameraConnectionRootActivity implements View.OnClickListener, SessionCallback {
    /**
     * Port used together with SOCKET_IP when startConnect builds the SocketConnector.
     */
    public static final int PORT = 6000;

    public static final String HOTSPOT_CAM = "";
    public static final String SOCKET_IP = "";
    /**
     * Stage values stored in mType; onClick switches on them, and TYPE_CONNECT_NOW has no case
     * there, so the button does nothing while a connection is in progress.
     */
    public static final int TYPE_CONNECT_INIT = 0;
    public static final int TYPE_CONNECT_NOW = 1;
    public static final int TYPE_CONNECT_FAIL = 2;
    public static final int TYPE_CONNECT_SUCCESS = 3;
    /**
     * 2 × 60 × 1000 = 120000 ms, the delay after which each startConnect call fires
     * mSocketTimeoutRunnable.
     */
    public static final int DEVICE_BIND_TIMEOUT = 2 * 60 * 1000;
    private static final String TAG = "ApDirectActivity";

    private ImageView mImageView;
    private TextView mTextView;
    private TextView mConnectTip;
    private TextView mTvBindFailed;
    private TextView mConnectTipDesc;
    private Button mButton;
    private WifiAdmin wifiAdmin;

    //直连时需要的参数
    private String mWifiName;
    private String mWifiPwd;
    /**
     * Bind payload: either passed in as BIND_CODE or built by genBarcode; it is sent in the
     * ap_bind message and forwarded to the barcode screen.
     */
    private String mData;
    /**
     * When true the socket sends ap_preview and the reply is parsed as device info; when false the
     * bind‑key and ap_bind path is used.
     */
    private boolean isApHotspot;//AP 热点直连
    private boolean isConnectAP;
    private boolean isDeviceListAP;
    private String mBindKey;
    private SocketSession socketSession;
    /**
     * Set when the user is sent to the system Wi‑Fi settings; connectSocket clears it before
     * checking the SSID, so each settings visit allows one hotspot check.
     */
    private boolean isConnectHotspot;
    /**
     * Set at the start of onDestroy so bind‑key callbacks that arrive afterwards skip genBarcode.
     */
    private boolean isDestroyed;
    private String path;

    private int mType = TYPE_CONNECT_INIT;
    /**
     * Created while the activity is constructed, so its runnables run on that thread's looper,
     * which is the one the views belong to.
     */
    private Handler mHandler = new Handler();
    /**
     * Sets the failure count to 3 before failing, so a later onFailed goes straight to connectFail
     * and does not schedule another retry.
     */
    private Runnable mSocketTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            socketTimeOutCount = 3;
            stopSocketSession();
            connectFail();
            AntsLog.E("socket timeout");
        }
    };
    /**
     * Counts onFailed calls. Values 0, 1 and 2 each schedule a retry, so three retries happen and
     * the fourth failure shows the failure screen.
     */
    private int socketTimeOutCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_direct);
        setTitle(R.string.connect_hotspot);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);

        mConnectTip = (TextView) findViewById(R.id.connect_tip);
        mConnectTipDesc = (TextView) findViewById(R.id.connect_tip_desc);
        mImageView = (ImageView) findViewById(R.id.connect_image);
        mTextView = (TextView) findViewById(R.id.connect_text);
        mTvBindFailed = (TextView) findViewById(R.id.bind_failed_text);
        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(this);

        mBindKey = getIntent().getStringExtra("bindkey");
        mWifiName = getIntent().getStringExtra("wifiName");
        mWifiPwd = getIntent().getStringExtra("wifiPassword");
        isApHotspot = getIntent().getBooleanExtra("apHotspot", false);//ap热点直连
        isConnectHotspot = getIntent().getBooleanExtra("apDirect", false);
        mData = getIntent().getStringExtra("BIND_CODE");
        isConnectAP = getIntent().getBooleanExtra("CONNECT_AP", false);
        isDeviceListAP = getIntent().getBooleanExtra("DEVICELIST_AP", false);

        //AP 直连不需要bindkey
        if (!isApHotspot) {
            if (TextUtils.isEmpty(mData)) {
                AntsLog.d("ApDirectActivity", "");
                getBindKey(mWifiName, mWifiPwd);
            }
        }

        registerRx();

    }

    /**
     * Each subscription is observed on the main thread because the handlers touch views, and each
     * is tied to the activity scope through AutoDispose so it ends with the lifecycle.
     */
    private void registerRx() {
        //接收到wifi连接成功
        RxBus.getInstance().toObservable(WifiConnectSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<WifiConnectSuccessEvent>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<WifiConnectSuccessEvent>() {
                    @Override
                    public void accept(WifiConnectSuccessEvent wifiConnectSuccess) throws Exception {
                        AntsLog.d(TAG, "APDirecActivity接收到wifi连接成功的标志");
                        // A Wi‑Fi success event starts the socket connection whatever the current
                        // stage is.
                        startConnect();
                    }
                });

        //接收到wifi连接失败

        RxBus.getInstance().toObservable(CountHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<CountHolder>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<CountHolder>() {
                    @Override
                    public void accept(CountHolder connectFailed) throws Exception {
                        // Wi‑Fi failure events are only logged; the screen state does not change.
                        AntsLog.d(TAG, "接收到wifi连接失败的标志");
                    }
                });


        //接收到设备添加成功后关闭当前页面
        RxBus.getInstance().toObservable(DeviceAddedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<DeviceAddedEvent>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<DeviceAddedEvent>() {
                    @Override
                    public void accept(DeviceAddedEvent finish) throws Exception {
                        AntsLog.d(TAG, "");
                        // onDataReceived posts DeviceAddedEvent itself, so this handler also
                        // closes this screen after a hotspot device is saved.
                        ApDirectActivity.this.finish();

                    }
                }, new Consumer<Throwable>() {
                    // A stream error closes the page as well, so the screen is never left without
                    // this subscription.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //出错时同样关闭页面
                        ApDirectActivity.this.finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            switch (mType) {
                case TYPE_CONNECT_INIT:
                    showConnectTip();
                    break;
                case TYPE_CONNECT_FAIL:
                    mType = TYPE_CONNECT_SUCCESS;
                    setTitle(R.string.pairing_scan_to_add_camera_hint15);
                    mImageView.setImageResource(R.drawable.camera_reset_bg);
                    mTextView.setText(R.string.connect_reset_hint);
                    mButton.setText(R.string.system_resetSuccess);
                    break;
                case TYPE_CONNECT_SUCCESS:
                    startActivity(new Intent(this, OtherConnectionActivity.class));
                    this.finish();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        AntsLog.d(TAG, "onNewIntent====");

        //获取传参
        mBindKey = getIntent().getStringExtra("bindkey");
        mWifiName = getIntent().getStringExtra("wifiName");
        mWifiPwd = getIntent().getStringExtra("wifiPassword");
        isApHotspot = getIntent().getBooleanExtra("apHotspot", false);//ap热点直连
        isConnectHotspot = getIntent().getBooleanExtra("apDirect", false);
        mData = getIntent().getStringExtra("BIND_CODE");
        isConnectAP = getIntent().getBooleanExtra("CONNECT_AP", false);
        isDeviceListAP = getIntent().getBooleanExtra("DEVICELIST_AP", false);

    }

    /**
     * Posting through mHandler lets socket callbacks call this from any thread while the view
     * updates run on the handler's looper. It also makes the button visible again after
     * startConnect hid it.
     */
    private void connectFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mType = TYPE_CONNECT_FAIL;
                setTitle(R.string.pairing_failed);
                mImageView.setImageResource(R.drawable.ap_connect_fail);
                mTvBindFailed.setText(R.string.pairing_faile_hint1);
                mTextView.setText(R.string.pairing_faile_hint2);
                mButton.setText(R.string.pairing_scan_to_add_camera_hint15);
                mButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sound playback state for playRunnable: at most 3 plays, 13000 ms apart.
     */
    private int playCount = 3;
    private long playInterval = 13 * 1000;
    private int playId = -1;

    /**
     * Plays while playCount is above 0 and reschedules itself. Starting at 3, runs 1 to 3 play the
     * sound; run 4 finds 0, plays nothing and stops rescheduling.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (playCount > 0) {
                playId = CameraConnectionRootActivity.playSound(R.string.camera_wifi_config, 0.7F);
                mHandler.postDelayed(this, playInterval);
            }
            playCount--;
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
        stopSocketSession();
        resetNetWork();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only when the app does not rely on the system Wi‑Fi connection does it clear the process
     * network binding. Passing null removes the binding through the API that matches the SDK
     * level, bindProcessToNetwork from API 23 and setProcessDefaultNetwork before.
     */
    private void resetNetWork() {
        if (!NetworkUtil.useSystemWifiConnect(this)) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);//网路连接的管理类
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);//释放绑定
            }
        }
    }

    /**
     * The right button opens the system Wi‑Fi settings and sets isConnectHotspot, so the next
     * onResume's connectSocket checks whether the phone joined the camera hotspot. If the settings
     * screen cannot be started, the exception is printed and the flag stays unchanged.
     */
    private void showConnectTip() {
        getHelper().showMessageDialog(getString(R.string.yiiot_pairing_HotBinding_Nohotspot_hint3), R.string.system_got, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                try {
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    ApDirectActivity.this.startActivity(wifiIntent);
                    ApDirectActivity.this.isConnectHotspot = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Moves to the connecting stage, shows the waiting animation and hides the button, then opens
     * the socket with this activity as its SessionCallback. Every call arms a new
     * DEVICE_BIND_TIMEOUT.
     */
    private void startConnect() {
        mType = TYPE_CONNECT_NOW;
        setTitle(R.string.get_connection_results);
        mConnectTip.setVisibility(View.GONE);
        mConnectTipDesc.setVisibility(View.GONE);
        mImageView.setImageResource(R.drawable.img_bind_g2);
        // Posted so the drawable is attached before start is called. If the image is not an
        // AnimationDrawable, the cast fails and the error is only logged.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AnimationDrawable anim = (AnimationDrawable) mImageView.getDrawable();
                    if (!anim.isRunning()) {
                        anim.start();
                    }
                } catch (Exception e) {
                    AntsLog.e("apdirect", "start anim error " + e.toString());
                }
            }
        });
        mImageView.setVisibility(View.VISIBLE);
        mTextView.setText(R.string.connected_wifi_handle_hint);

        mTextView.setVisibility(View.VISIBLE);
        mTvBindFailed.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's layout space, so the layout does not shift while
        // connecting.
        mButton.setVisibility(View.INVISIBLE);
        SocketConnector connector = new SocketConnector(SOCKET_IP, PORT);
        connector.connect(this);
        mHandler.postDelayed(mSocketTimeoutRunnable, DEVICE_BIND_TIMEOUT);
    }

    /**
     * The null check and reset make repeated calls, such as timeout followed by onDestroy, release
     * the session only once. Errors from release are printed and ignored.
     */
    private void stopSocketSession() {
        try {
            if (socketSession != null) {
                socketSession.release();
                socketSession = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows one automatic retry: the first failure retries and sets this, and the second failure
     * shows the retry dialog. Pressing retry in the dialog clears it, which grants one more
     * automatic retry. Both fetch methods share this flag.
     */
    private boolean getBindKeyExpired = false;

    /**
     * Only stores the key and rebuilds mData on success; unlike getBindKeyNew it does not open the
     * socket.
     */
    private void getBindKey(final String wifiName, final String wifiPwd) {
        showLoading(1);
        String account = UserManager.getInstance().getUser().getUserAccount();
        HttpClientFactory.getClient(false).getBindKey(account, new ResultCallback<String>() {
            @Override
            public void onResult(int code, Bundle extras) {
                dismissLoading(1);
                if (!getBindKeyExpired) {
                    getBindKey(wifiName, wifiPwd);
                    getBindKeyExpired = true;
                } else {
                    // Cancel closes the screen. Retry resets the flag and fetches again using the
                    // current fields, not the captured arguments.
                    getHelper().showConfirmDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                            ApDirectActivity.this.finish();
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            getBindKeyExpired = false;
                            getBindKey(mWifiName, mWifiPwd);
                        }
                    });
                    StatisticHelper.reportBarcodeBindResult(ApDirectActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                }
            }

            @Override
            public void onResult(int code, String result) {
                AntsLog.d(TAG, "~" + code + result);
                dismissLoading(1);
                // Success needs both code 20000 and a non‑empty key; any other combination falls
                // into the retry path.
                if (code == 20000 && !TextUtils.isEmpty(result)) {
                    mButton.setEnabled(true);
                    mBindKey = result;
                    // The key is stored before this check, but the barcode is not built once the
                    // activity is destroyed.
                    if (isDestroyed) {
                        AntsLog.E("is destroyed, return");
                        return;
                    }
                    // genBarcode returns null when either value cannot be encoded, so mData can be
                    // null afterwards.
                    mData = genBarcode();
                } else {
                    if (!getBindKeyExpired) {
                        getBindKey(wifiName, wifiPwd);
                        getBindKeyExpired = true;
                    } else {
                        getHelper().showConfirmDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment dialog) {
                                ApDirectActivity.this.finish();
                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment dialog) {
                                getBindKeyExpired = false;
                                getBindKey(mWifiName, mWifiPwd);
                            }
                        });
                        StatisticHelper.reportBarcodeBindResult(ApDirectActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                    }
                }
            }
        });
    }

    /**
     * Same retry and dialog flow as getBindKey, but a successful fetch also calls connectSocket.
     * onResume uses it when no bind key is present outside hotspot mode.
     */
    private void getBindKeyNew(final String wifiName, final String wifiPwd) {
        showLoading(1);
        String account = UserManager.getInstance().getUser().getUserAccount();
        HttpClientFactory.getClient(false).getBindKey(account, new ResultCallback<String>() {
            @Override
            public void onResult(int code, Bundle extras) {
                dismissLoading(1);
                if (!getBindKeyExpired) {
                    getBindKeyNew(wifiName, wifiPwd);
                    getBindKeyExpired = true;
                } else {
                    getHelper().showConfirmDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                            ApDirectActivity.this.finish();
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            getBindKeyExpired = false;
                            getBindKeyNew(mWifiName, mWifiPwd);
                        }
                    });
                    StatisticHelper.reportBarcodeBindResult(ApDirectActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                }
            }

            @Override
            public void onResult(int code, String result) {
                AntsLog.d(TAG, "~" + code + result);
                dismissLoading(1);
                if (code == 20000 && !TextUtils.isEmpty(result)) {
                    mButton.setEnabled(true);
                    mBindKey = result;
                    if (isDestroyed) {
                        AntsLog.E("is destroyed, return");
                        return;
                    }
                    mData = genBarcode();
                    connectSocket();

                } else {
                    if (!getBindKeyExpired) {
                        getBindKeyNew(wifiName, wifiPwd);
                        getBindKeyExpired = true;
                    } else {
                        getHelper().showConfirmDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment dialog) {
                                ApDirectActivity.this.finish();
                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment dialog) {
                                getBindKeyExpired = false;
                                getBindKeyNew(mWifiName, mWifiPwd);
                            }
                        });
                        StatisticHelper.reportBarcodeBindResult(ApDirectActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                    }
                }
            }
        });
    }

    /**
     * Mask used by getBase64 for passwords, indexed modulo 70.
     */
    private static final String key = "";

    /**
     * Joins the bind key, the Base64 Wi‑Fi name and the masked Base64 password with '&'
     * separators, each after its literal prefix. Returns null if either encoding fails. A null
     * name or password throws a NullPointerException, because getBase64 catches only
     * UnsupportedEncodingException.
     */
    private String genBarcode() {
        StringBuilder sb = new StringBuilder();
        String base64WifiName = getBase64(mWifiName, false);
        String base64WifiPwd = getBase64(mWifiPwd, true);
        if (base64WifiName == null || base64WifiPwd == null) {
            return null;
        }
        sb.append("");
        sb.append(mBindKey);
        sb.append("&");
        sb.append("");
        sb.append(base64WifiName);
        sb.append("&");
        sb.append("");
        sb.append(base64WifiPwd);

        AntsLog.E("qrcode string = " + sb.toString());
        return sb.toString();
    }

    /**
     * Joins the bind key, Wi‑Fi name and password with newlines, after re‑decoding each value with
     * the platform default charset.
     */
    private String genPcmData() {
        StringBuilder sb = new StringBuilder();
        String bindKey = new String(mBindKey.getBytes(Charset.defaultCharset()));
        String wifiName = new String(mWifiName.getBytes(Charset.defaultCharset()));
        String wifiPwd = new String(mWifiPwd.getBytes(Charset.defaultCharset()));

        sb.append(bindKey);
        sb.append("\n");
        sb.append(wifiName);

        return sb.append("\n").append(wifiPwd).toString();
    }

    /**
     * @param is_pwd whether the value is a password, which is XOR-masked with the key before encoding
     */
    private String getBase64(String password, boolean is_pwd) {
        try {
            byte[] bytes;
            if (is_pwd) {
                char[] chars = new char[password.length()];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = 0;
                }
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (char) (password.charAt(i) ^ key.charAt(i % 70));
                    // When a password char equals its mask char the XOR gives 0, so the original
                    // char is kept and the masked string never contains a NUL char.
                    if (chars[i] == 0) {
                        chars[i] = password.charAt(i);
                    }
                }
                bytes = new String(chars).getBytes("UTF-8");
            } else {
                bytes = password.getBytes("UTF-8");
            }
            return new String(Base64.encode(bytes));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onSessionOpened(SocketSession socketSession) {
        this.socketSession = socketSession;
        if (isApHotspot) {
            try {
                JSONObject json = new JSONObject();
                json.put("operator", "ap_preview");
                json.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                this.socketSession.send(new SocketMessage(json.toString()));
            } catch (Exception e) {
                connectFail();
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("operator", "ap_bind");
                json.put("data", mData);
                this.socketSession.send(new SocketMessage(json.toString()));
            } catch (Exception e) {
                connectFail();
            }
        }
    }

    @Override
    public void onSessionClosed(SocketSession socketSession, Exception e) {
        connectFail();
    }

    @Override
    public void onDataReceived(SocketSession socketSession, byte[] data) {
        if (data.length > 0) {
            if (isApHotspot) {
                try {
                    String jsonString = new String(data);
                    JSONObject json = new JSONObject(jsonString);

                    AntsLog.d(TAG, "Prase DeviceInfo :" + jsonString);


                    // getString throws when the field is missing; the catch below then shows the
                    // failure screen instead of opening the player.
                    String uid = json.getString("");
                    String did = json.optString("did");
                    String ptzFlag = json.optString("");
                    String lightFlag = json.optString("is_white");
                    String alarmSoundFlag = json.optString("isHorn");
                    String triggerLightFlag = json.optString("trigger_light");
                    Intent intent = new Intent(ApDirectActivity.this, CameraPlayerActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("DID", did);

                    intent.putExtra("WIFI_AP", true);
                    // Flags equal to "1" become true and anything else becomes false. The
                    // trigger‑light value is passed on as its raw string.
                    intent.putExtra("SUPPORT_PTZ", "1".equals(ptzFlag));
                    intent.putExtra("SUPPORT_LIGHT", "1".equals(lightFlag));
                    intent.putExtra("SUPPORT_ALARM_SOUND", "1".equals(alarmSoundFlag));
                    intent.putExtra("SUPPORT_TRIGGER_LIGHT", triggerLightFlag);
                    AntsLog.d(TAG, "是否支持报警触发白光灯:" + triggerLightFlag);
                    startActivity(intent);

                    // An SSID containing "unknown ssid" is stored as an empty string.
                    String apSsid = getCurrentWifiName();
                    if (apSsid != null && apSsid.contains("unknown ssid")) {
                        apSsid = "";
                    }

                    // An existing device is only updated in memory. A new one uses the uid as UID,
                    // P2PID and DID, with did kept as showDid. In both cases type is 3 when the
                    // field reads 1 and 2 otherwise, and the device is saved to the database
                    // below.
                    DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                    if (deviceInfo != null) {
                        deviceInfo.watchedAp = true;
                        deviceInfo.apSsid = apSsid;
                        deviceInfo.type = json.optInt("", 0) == 1 ? 3 : 2;
                    } else {
                        deviceInfo = new DeviceInfo();
                        deviceInfo.showDid = did;
                        deviceInfo.UID = uid;
                        deviceInfo.P2PID = uid;
                        deviceInfo.DID = uid;
                        deviceInfo.watchedAp = true;
                        deviceInfo.apSsid = apSsid;
                        deviceInfo.type = json.optInt("", 0) == 1 ? 3 : 2;
                        DevicesManager.getInstance().addDevice(deviceInfo);
                        AntsLog.d(TAG, "addHotspotDevice :" + deviceInfo.toString());
                    }

                    RxBus.getInstance().post(new DeviceAddedEvent());

                    DevicesDbManager.getInstance().saveDevice(deviceInfo);
                    finish();
                } catch (Exception e) {
                    connectFail();
                    AntsLog.E("onDataReceived e = " + e);
                }
            } else {
                // The reply content is not inspected. The bind key and payload are forwarded to
                // the region‑specific barcode screen, with apDirect set to true.
                Intent intent = new Intent(ApDirectActivity.this,
                        RegionConfig.isChinaServer() ? ConnectionForBarcodeChinaActivity.class : ConnectionForBarcodeActivity.class);
                intent.putExtra("bindkey", mBindKey);
                intent.putExtra("apDirect", true);
                intent.putExtra("BIND_CODE", mData);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onDataSent(SocketSession socketSession, SocketMessage msg) {
    }

    @Override
    public void onFailed(Exception e) {
        if (socketTimeOutCount < 3) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnect();
                }
            }, 3000);
        } else {
            connectFail();
        }
        socketTimeOutCount++;
        AntsLog.E("onFailed e = " + e);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AntsLog.d(TAG, "onResume====");

        if (isApHotspot || !TextUtils.isEmpty(mBindKey)) {
            connectSocket();
        } else {
            getBindKeyNew(mWifiName, mWifiPwd);
        }
    }

    /**
     * With the system Wi‑Fi connection, and in DEVICELIST_AP mode, the socket opens only after a
     * settings visit if the current SSID matches HOTSPOT_CAM. CONNECT_AP opens it directly. In the
     * remaining mode a matching SSID is passed to wifiAdmin.connectWifi with a fixed password, and
     * no socket is opened in that branch.
     */
    private void connectSocket() {
        if (NetworkUtil.useSystemWifiConnect(ApDirectActivity.this)) {
            String currentWifiName = getCurrentWifiNameNew();
            if (isConnectHotspot) {
                isConnectHotspot = false;
                if (currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM)) {
                    startConnect();
                }
            }
        } else {
            if (isConnectAP) {
                startConnect();
            } else if (isDeviceListAP) {
                String currentWifiName = getCurrentWifiNameNew();
                if (isConnectHotspot) {
                    isConnectHotspot = false;
                    if (currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM)) {
                        startConnect();
                    }
                }
            } else {
                String currentWifiName = getCurrentWifiNameNew();
                if (isConnectHotspot) {
                    isConnectHotspot = false;
                    if (currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM)) {
                        //自动连接摄像头热点
                        wifiAdmin.connectWifi(currentWifiName, "12345678", this);
                    }
                }
            }
        }
    }

    /**
     * Returns null unless getWifiState reports 1. Otherwise it strips the surrounding quotes, so
     * "\"Cam\"" becomes "Cam"; the length check leaves a bare "\"\"" unchanged. It also replaces
     * the wifiAdmin field.
     */
    private String getCurrentWifiName() {
        wifiAdmin = new WifiAdmin(this);
        int wifiState = wifiAdmin.getWifiState(this);
        if (1 == wifiState) {
            String ssid = wifiAdmin.getSSID();
            if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } else {
            return null;
        }
    }

    /**
     * Same quote stripping as getCurrentWifiName, but with no Wi‑Fi state check, so a null or raw
     * SSID is returned as is.
     */
    private String getCurrentWifiNameNew() {
        wifiAdmin = new WifiAdmin(this);
        String ssid = wifiAdmin.getSSID();
        if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }


    /**
     * Integer division of the byte count, for example 2500 bytes with unit 1024 gives 2. A null
     * file gives 0, and a unit of 0 throws ArithmeticException.
     */
    private long getFileLength(File file, long unit) {
        if (file != null) {
            return file.length() / unit;
        }
        return 0;
    }
}
