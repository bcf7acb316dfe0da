/*
 * Runs a timed search of the local network for cameras, has the server check each one it finds,
 * and lists the accepted ones so the user can bind one. onCreate starts a 101-second countdown and
 * two LAN searchers. Their callbacks move to the UI thread and call checkUid, which filters by IP
 * and asks the server about the device. Each accepted device goes into unConfigUids, and getDid
 * then calls showDevice, which swaps the search animation for the list. Bind either calls
 * saveDevice at once or first asks the camera to announce a code that the user types in.
 * isEventSend keeps the page to one scan-outcome statistic.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.http.v2.HttpClientFactory;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.ScanCameraSummaryUtil;
import com.jungly.gridpasswordview.GridPasswordView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tutk.IOTC.TutkLanSearcher;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.log.AntsLog;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is the listener for both searchers: onSearched and onSearchFinish for one,
 * onSearchResult and onSearchError for the other.
 */
public class SearchCameraActivity extends CameraConnectionRootActivity implements OnLanSearchListener, TutkLanSearcher.ITutkOnSearchResultListener {
    /**
     * Set from a string resource in onCreate; it is shown on every list row and sent as the device
     * name when binding.
     */
    private String mDeviceName;

    private static final String TAG = "SearchCameraActivity";

    /**
     * Counts down the whole search; when it runs out, onFinish stops both searchers.
     */
    private CountDownTimer timer;
    /**
     * Set only by stopSearch; once true, onResume no longer starts the animation and
     * onSearchFinish no longer restarts lanSearcher.
     */
    private boolean stopConfig = false;
    private RelativeLayout rlAnimContent;
    private LanSearcher lanSearcher;
    private TutkLanSearcher tutkLanSearcher;

    /**
     * Devices accepted by the server, in the order found; the list adapter reads this list
     * directly. Duplicates are filtered with UidAndType.equals.
     */
    private ArrayList<UidAndType> unConfigUids = new ArrayList<UidAndType>();
    private CameraListAdapter adapter = null;

    /**
     * Read from the launching intent; decides which statistics call sendScanCameraEvent uses.
     */
    private boolean scanFlag = false;

    /**
     * Guards the three scan outcomes (success in checkUid, not found in onFinish, window closed in
     * onDestroy), so only the first one to happen is reported.
     */
    private boolean isEventSend = false;
    /**
     * Set when the server answers 20243; at timeout it picks the bound-device error over
     * not-found.
     */
    private boolean isDeviceBound = false;
    /**
     * Reset on every onResume; the success duration is measured from it.
     */
    private long pageStartDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.search_camera);
        mDeviceName = getString(R.string.my_camera);
        initView();
        final TextView tvSearchCameraTime = (TextView) findView(R.id.tvSearchCameraTime);
        // Ticks each second and shows the seconds left, e.g. 57400 ms left gives 57400 / 1000 =
        // 57, shown as "57s".
        timer = new CountDownTimer(101000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSearchCameraTime.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The search stops whatever was found. A non-empty list stays on screen; an empty
                // one is reported once and leads to the other connection-type screen.
                stopSearch();
                rlAnimContent.setVisibility(View.GONE);

                if (unConfigUids.isEmpty()) {
                    if (!isEventSend) {
                        if (isDeviceBound) {
                            StatisticHelper.onScanCameraEventV2(SearchCameraActivity.this, StatisticHelper.ScanCameraEvent.ERROR_DEVICE_BOUND);
                        } else {
                            StatisticHelper.onScanCameraEventV2(SearchCameraActivity.this, StatisticHelper.ScanCameraEvent.ERROR_DEVICE_NOTFOUND);
                        }
                        sendScanCameraEvent("error_notfound");
                        isEventSend = true;
                    }
                    showFail();
                }
            }
        };
        timer.start();
        // Both searchers report to this activity; the Tutk search is restarted with the same
        // argument on error, and lanSearcher is restarted after each finished pass.
        lanSearcher = new LanSearcher(GlnkClient.getInstance(), this);
        tutkLanSearcher = new TutkLanSearcher(this);
        scanFlag = getIntent().getBooleanExtra("scanFlag", false);
        tutkLanSearcher.startLANSearch(100000);
        lanSearcher.start();
    }

    /**
     * Replaces this screen instead of stacking on it, so Back does not return to a finished
     * search.
     */
    private void showFail() {
        toActivity(ChangeConnectionTypeActivity.class);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageStartDate = System.currentTimeMillis();
        // Restarts the animation for each child of rlSearch unless the search has already stopped.
        if (!stopConfig) {
            ViewGroup group = (ViewGroup) (rlAnimContent.findViewById(R.id.rlSearch));
            for (int i = 0; i < group.getChildCount(); i++) {
                showAnim(i, group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnim();
    }

    private void initView() {
        RelativeLayout rlBase = (RelativeLayout) findView(R.id.rlBase);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Inflated with no parent, so the layout takes the params lp when it is added to rlBase.
        rlAnimContent = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_search_camera, null);
        rlBase.addView(rlAnimContent, lp);
    }

    /**
     * Created on the main thread when the activity is built, so the delayed animation runnables
     * run there.
     */
    Handler handler = new Handler();

    /**
     * Starts child index after index * 500 ms, so the children animate in turn: index 0 at once,
     * index 2 at 1000 ms. A child that is GONE is made visible first.
     */
    private void showAnim(int index, final View v) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v.getVisibility() == View.GONE) {
                    v.setVisibility(View.VISIBLE);
                }
                Animation animation = AnimationUtils.loadAnimation(SearchCameraActivity.this, R.anim.search_camera_anim);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                v.startAnimation(animation);
            }
        }, index * 500);
    }

    /**
     * Called from onFinish, onDestroy and after a successful bind, so it can run more than once.
     * Setting stopConfig keeps onSearchFinish from starting lanSearcher again.
     */
    private void stopSearch() {
        if (timer != null) {
            timer.cancel();
        }
        stopAnim();
        stopConfig = true;
        lanSearcher.stop();
        tutkLanSearcher.stopLANSearch();
    }

    private void stopAnim() {
        // Looked up on the whole activity rather than rlAnimContent. After showDevice removes the
        // search layout there is no rlSearch, and the null check covers that.
        ViewGroup group = (ViewGroup) (findViewById(R.id.rlSearch));
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).clearAnimation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the searchers and timer so they do not call back into a destroyed activity. If no
        // outcome was reported yet, leaving counts as closing the window.
        stopSearch();
        if (!isEventSend) {
            StatisticHelper.onScanCameraEventV2(this, StatisticHelper.ScanCameraEvent.BAD_CLOSEWINDOW);
            sendScanCameraEvent("bad_closewindow");
            isEventSend = true;
        }
    }

    @Override
    public void onSearchFinish() {
        // lanSearcher is restarted on each finish, so the LAN search runs in repeated passes until
        // stopConfig is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!stopConfig) {
                    int ret = lanSearcher.start();
                    AntsLog.d(TAG, "lanSearcher.start() ret=" + ret);
                }
            }
        });
    }

    @Override
    public void onSearched(final String uid, final String ip) {
        // The result is handled on the UI thread, so unConfigUids and the views are only touched
        // from the main thread. This searcher's devices get type 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkUid(uid, ip, 1);
            }
        });
    }

    @Override
    public void onSearchResult(final String uid, final String ip) {
        // Same hand-off as onSearched, but these devices get type 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkUid(uid, ip, 0);
            }
        });
    }

    @Override
    public void onSearchError() {
        AntsLog.d(TAG, "search error");
        if (tutkLanSearcher != null) {
            tutkLanSearcher.stopLANSearch();
            tutkLanSearcher.startLANSearch(100000);
        }
    }

    /**
     * Needs an ip that contains an IPv4 address. The Wi-Fi SSID comes back in quotes and they are
     * stripped, e.g. "\"Home\"" becomes "Home"; the length check leaves "\"\"" as it is.
     */
    private void checkUid(final String uid, final String ip, final int type) {
        AntsLog.d(TAG, "checkUid:" + uid);
        if (!unConfigUids.contains(uid) && checkIp(ip)) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();
            String bssid = wifiManager.getConnectionInfo().getBSSID();
            if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            AntsLog.d(TAG, "uid:" + uid + "; ssid:" + ssid + ";  bssid:" + bssid);

            // Sends the network, account and uid to the server; the Boolean result becomes
            // needKey, which decides how Bind works for this device.
            HttpClientFactory.getHttpClientApi().checkDevice(ssid, bssid,
                    UserManager.getInstance().getUser().getUserAccount(),
                    uid, new HttpClientCallback<Boolean>() {
                        @Override
                        public void onSuccess(int resultCode, Boolean result) {
                            AntsLog.d(TAG, "resultCode:" + resultCode);
                            // 20000 accepts the device. It is added only if no entry with the same
                            // uid and type exists, then its display ID is fetched. The first
                            // acceptance also records the scan time and success.
                            if (resultCode == 20000) {
                                UidAndType uidAndType = new UidAndType(uid, ip, type, result);
                                if (!unConfigUids.contains(uidAndType)) {
                                    unConfigUids.add(uidAndType);
                                    getDid(uid);
                                    if (!isEventSend) {
                                        // Time since the last onResume, e.g. resumed 12,000 ms ago
                                        // gives 12000, cast to int.
                                        long duration = System.currentTimeMillis() - pageStartDate;
                                        StatisticHelper.onScanCameraTimeEventValue(SearchCameraActivity.this, (int) duration);
                                        StatisticHelper.onScanCameraEventV2(SearchCameraActivity.this, StatisticHelper.ScanCameraEvent.SUCCESS);
                                        sendScanCameraEvent("success");
                                        ScanCameraSummaryUtil.scanSuccessCountIncrease(SearchCameraActivity.this);
                                        isEventSend = true;
                                    }
                                }
                            } else if (resultCode == 20243) { //设备被被绑过
                                AntsLog.d(TAG, "设备已被绑定");
                                isDeviceBound = true;
                            } else {
                                AntsLog.d(TAG, "设备不符合");
                            }

                        }

                        @Override
                        public void onFailure(int errorCode, Bundle errorInfo) {
                            AntsLog.d(TAG, "check error code:" + errorCode + "; message:" + errorInfo);
                        }
                    });
        }
    }

    /**
     * Looks up the display ID for one uid. The list is refreshed on success and on failure, so the
     * row still appears; getView shows the ID line only when showDeviceId returns text.
     */
    private void getDid(final String uid) {
        List<String> uidList = new ArrayList<String>();
        uidList.add(uid);
        AntsUtil.getShowDid(uidList, new HttpClientCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int resultCode, Map<String, String> result) {
                AntsLog.d(TAG, "getShowDid onSuccess");
                showDevice();
            }

            @Override
            public void onFailure(int errorCode, Bundle errorInfo) {
                AntsLog.d(TAG, "getShowDid onFailure");
                showDevice();
            }
        });
    }

    /**
     * The first call replaces the search layout with the list layout and creates the adapter;
     * later calls only refresh it. The timer keeps running, but onFinish leaves a non-empty list
     * in place.
     */
    private void showDevice() {
        if (adapter == null) {
            RelativeLayout rlBase = (RelativeLayout) findView(R.id.rlBase);
            stopAnim();
            rlBase.removeView(rlAnimContent);
            setContentView(R.layout.activity_search_camera_list);
            initCameraList();
        }
        adapter.notifyDataSetChanged();
    }

    private void initCameraList() {
        setTitle(R.string.find_camera_for_local);
        adapter = new CameraListAdapter();
        ListView listView = (ListView) findView(R.id.lvCamera);
        listView.setAdapter(adapter);
    }

    /**
     * Has no storage of its own. Every change to unConfigUids must be followed by
     * notifyDataSetChanged, which showDevice does.
     */
    private class CameraListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return unConfigUids.size();
        }

        @Override
        public Object getItem(int position) {
            return unConfigUids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UidAndType uidAndType = unConfigUids.get(position);

            // A new row is inflated on every call; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.item_search_camera_list, null);
            TextView tvName = (TextView) view.findViewById(R.id.tvCameraName);
            TextView tvDid = (TextView) view.findViewById(R.id.tvDid);
            Button btnBind = (Button) view.findViewById(R.id.btnBind);

            String did = AntsUtil.showDeviceId(uidAndType.uid);
            if (!TextUtils.isEmpty(did)) {
                tvDid.setText(getString(R.string.camera_id) + did);
            }

            tvName.setText(mDeviceName);
            btnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // needKey comes from the server check. With it, the camera is asked to
                    // announce a code that the user enters; without it, the device is bound with a
                    // null key.
                    if (uidAndType.needKey) {
                        AntsLog.D("Bind device with verify, ping device and trigger camera say bind code.");
                        startCameraBind(uidAndType);
                    } else {
                        AntsLog.D("Bind device directly.");
                        saveDevice(uidAndType, "", null);
                    }
                }
            });

            return view;

        }


    }



    /**
     * Calls the camera's local bind CGI at its LAN IP, with up to 10 retries and a 30000 ms
     * setting. A "timeout" field above 5 opens the code dialog. A missing field counts as 0, e.g.
     * {"timeout":3} only shows the timeout message.
     */
    private void startCameraBind(final UidAndType uidAndType) {
        showLoading(1);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setMaxRetriesAndTimeout(10, 30000);
        String url = "http://" + uidAndType.ip + "/cgi-bin/start_bind_xm.cgi";
        AntsLog.d("url", url);
        httpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissLoading(1);
                int timeout = response.optInt("timeout", 0);
                AntsLog.d("url", "onSuccess timeout:" + timeout);
                if (timeout > 5) {
                    showInputPingCodeDialog(uidAndType);
                } else {
                    getHelper().showMessage(getString(R.string.camera_connect_timeout));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dismissLoading(1);
                AntsLog.d(TAG, "get bind password failure");
                getHelper().showMessage(R.string.camera_password_trigger_fail);
            }
        });
    }

    /**
     * The right button reads the entered code. Empty input only shows a prompt; otherwise the
     * device is bound with that code as the key and an empty location.
     */
    private void showInputPingCodeDialog(final UidAndType uidAndType) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_part_device_password, null);
        SimpleDialogFragment.newInstance()
                .setContentView(view)
                .setDialogClickListener(new SimpleDialogClickListener.SimpleListener() {
                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                        GridPasswordView gpv = (GridPasswordView) fragment.getContentView().findViewById(R.id.pswView);
                        String password = gpv.getPassWord();
                        if (TextUtils.isEmpty(password)) {
                            getHelper().showMessage(R.string.please_input_device_password);
                        } else {
                            saveDevice(uidAndType, "", password);
                        }
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * Binds through DevicesManager with the uid, "yunyi." plus the uid, the shared name, the
     * location and the key. showLoading(2) is matched by dismissLoading(2) in the callback.
     */
    private void saveDevice(final UidAndType uidAndType, final String deviceLocation, final String key) {
        User user = UserManager.getInstance().getUser();
        final String deviceUid = uidAndType.uid;
        int type = uidAndType.type;
        AntsLog.D("start to bind device:" + AntsUtil.showDeviceId(deviceUid));
        showLoading(2);
        DevicesManager.getInstance().bindDevice(user.getUserAccount(), deviceUid, "yunyi." + deviceUid,
                mDeviceName, deviceLocation, key, new DevicesManager.DeviceManagerCallback<DeviceInfo>() {
                    @Override
                    public void handleCallBack(boolean ret, int respCode, DeviceInfo deviceInfo) {
                        dismissLoading(2);
                        AntsLog.D("Bind device result:" + AntsUtil.showDeviceId(deviceUid) + ", code:" + respCode);
                        // A direct bind passes a null key, which counts as empty (no
                        // confirmation). Only the code path passes a non-null key, so only that
                        // path tells the camera the bind succeeded.
                        if (ret) {
                            if (TextUtils.isEmpty(key)) {
                                StatisticHelper.onBindConfirmEvent(SearchCameraActivity.this, StatisticHelper.BindConfirmEvent.NOT_BIND_CONFIRM);
                            } else {
                                StatisticHelper.onBindConfirmEvent(SearchCameraActivity.this, StatisticHelper.BindConfirmEvent.BIND_CONFIRM);
                            }
                            if (key != null) {
                                notifyBindSuccess(uidAndType.ip);
                            }
                            // Stops the search before leaving. The camera object for the new
                            // device is disconnected and given the encryption flag from
                            // deviceInfo, then the next screen opens with the uid.
                            stopSearch();
                            AntsCamera antsCamera = AntsCameraManage.getAntsCamera(deviceInfo.toP2PDevice());
                            antsCamera.disconnect();
                            antsCamera.setEncrypted(deviceInfo.isMediaEncrypted);
                            Intent intent = new Intent(SearchCameraActivity.this, ConnectionForBarcodeActivity.class);
                            intent.putExtra("uid", deviceInfo.UID);
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = getString(R.string.failed_to_add_device);
                            // Maps known failure codes to messages; any other code keeps the
                            // generic failed-to-add text.
                            switch (respCode) {
                                case 30103:
                                    msg = getString(R.string.camera_password_invaid);
                                    break;
                                case 30104:
                                    msg = getString(R.string.camera_password_exceed_max_retry);
                                    break;
                                case 30105:
                                    msg = getString(R.string.camera_password_experied);
                                    break;
                                case 20242:
                                    msg = getString(R.string.device_not_found);
                                    break;
                                case 20243:
                                    msg = getString(R.string.device_added_by_other2);
                                    break;
                                case 20272:
                                    msg = getString(R.string.camera_bind_timeout);
                                    break;
                            }
                            getHelper().showMessage(msg);
                        }
                    }
                });
    }

    /**
     * Calls the camera's bind-success CGI at its LAN IP with a 30 s timeout, then 10 retries with
     * 120000 as the retry setting. The result is only recorded as a statistic; the bind itself is
     * already done.
     */
    protected void notifyBindSuccess(String ip) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30 * 1000);
        httpClient.setMaxRetriesAndTimeout(10, 120000);
        String url = "http://"+ip+"/cgi-bin/bind_success_xm.cgi";
        AntsLog.d("url", url);
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                StatisticHelper.onBindConfirmResultEvent(SearchCameraActivity.this, StatisticHelper.BindConfirmResultEvent.BIND_CONFIRM_SUCCESS);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                StatisticHelper.onBindConfirmResultEvent(SearchCameraActivity.this, StatisticHelper.BindConfirmResultEvent.BIND_CONFIRM_SUCCESS);
            }
        });
    }

    // True if the string contains a dotted IPv4 address.
    private boolean checkIp(String ip) {
        AntsLog.d(TAG, "check ip:" + ip);
        Pattern pt = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
        Matcher mt = pt.matcher(ip);
        return mt.find();
    }

    /**
     * One found device: its uid, LAN IP, which searcher reported it (type) and whether binding
     * needs a code.
     */
    private class UidAndType {
        public UidAndType(String uid, String ip, int type, boolean needKey) {
            this.uid = uid;
            this.ip = ip;
            this.type = type;
            this.needKey = needKey;
        }


        public String uid;
        public String ip;
        public int type;
        public boolean needKey;

        /**
         * Uses the outer activity, type and uid, matching equals, so entries can serve as list
         * elements for contains.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + type;
            result = prime * result + ((uid == null) ? 0 : uid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            UidAndType other = (UidAndType) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (type != other.type) {
                return false;
            }
            if (uid == null) {
                if (other.uid != null) {
                    return false;
                }
            } else if (!uid.equals(other.uid)) {
                return false;
            }
            return true;
        }

        private SearchCameraActivity getOuterType() {
            return SearchCameraActivity.this;
        }
    }
    
    /**
     * Sends the scan outcome to one of two statistics calls, chosen by scanFlag from the launching
     * intent.
     */
    private void sendScanCameraEvent(String cameraState) {
        if (scanFlag) {
            StatisticHelper.onScanCameraMiEvent(this, cameraState);
        } else {
            StatisticHelper.onScanCameraAntsEvent(this, cameraState);
        }
    }

}
