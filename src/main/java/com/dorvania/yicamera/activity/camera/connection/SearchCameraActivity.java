/*
 * Searches the local network for cameras and lets the user bind one to the current account.
 * onCreate lays the search view over rlBase, starts a 101-second countdown and two LAN searches,
 * TUTK and glnk, and both feed onCameraFound on the UI thread. A report is kept when its uid is
 * new, its address holds an IPv4 quad and the server's checkDevice answers 20000 or 20243. The
 * first kept camera swaps in a list, and getDid later adds camera ids to the rows. Bind leads to
 * bindDevice, whose success returns RESULT_OK; a countdown ending with no camera kept opens
 * ChangeConnectionTypeActivity.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.util.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.HttpClientV4;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.tutk.IOTC.TutkLanSearcher;
import com.syvolin.log.AntsLog;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCameraActivity extends CameraConnectionRootActivity implements TutkLanSearcher.ITutkOnSearchResultListener, OnLanSearchListener {
    /**
     * The inflated search layout; kept so onResume can reach its animated children and
     * showCameraList can remove it.
     */
    RelativeLayout searchView;
    LanSearcher lanSearcher;
    private TutkLanSearcher tutkSearcher;
    private CountDownTimer searchTimer;
    private CameraListAdapter cameraAdapter;
    /**
     * Set by stopSearch and by onSearchFinish; once true, onResume no longer restarts the search
     * animations.
     */
    boolean searchStopped = false;
    /**
     * Holds only cameras the server check accepted, in the order their replies arrived; the
     * adapter reads it directly.
     */
    ArrayList<FoundCamera> foundCameras = new ArrayList<FoundCamera>();
    private String myCameraName;
    /**
     * Copied from the intent; true when the previous screen used the Mi broadcast, and it picks
     * the statistic family in reportStatistic.
     */
    private boolean scanFlag = false;
    /**
     * Set once a bind succeeds, so onDestroy does not log a window-closed event for a successful
     * flow.
     */
    boolean closeReported = false;
    long lastResumeTime;
    boolean resultPosted = false;
    /**
     * Created along with the activity on its thread; used here to stagger the fade animations.
     */
    Handler handler = new Handler();
    /**
     * Filled from getDid replies; a uid with no entry yet shows no camera id in its row.
     */
    Map<String, String> uidToDid = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.search_camera);
        myCameraName = getString(R.string.my_camera);

        addSearchLayout();
        final TextView tvSearchCameraTime = (TextView) findView(R.id.tvSearchCameraTime);
        // Counts 101 s in 1 s ticks, one second longer than the 100 s TUTK search below; the label
        // shows whole seconds left, e.g. 57400 ms left shows 57.
        searchTimer = new CountDownTimer(101000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSearchCameraTime.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Only cameras already accepted by the server count here; a check still waiting
                // for its reply is not in foundCameras yet.
                stopSearch();
                if (foundCameras.isEmpty()) {
                    goToChangeConnectionType();
                }
            }
        };
        searchTimer.start();

        lanSearcher = new LanSearcher(GlnkClient.getInstance(), this);
        tutkSearcher = new TutkLanSearcher(this);
        scanFlag = getIntent().getBooleanExtra("scanFlag", false);
        // The TUTK search runs for 100 * 1000 ms, which is 100 s; the glnk searcher is started
        // without a duration and is stopped by stopSearch.
        tutkSearcher.startLANSearch(100 * 1000);
        lanSearcher.start();
    }

    /**
     * Replaces this screen with the fallback screen, so Back does not return to a finished search.
     */
    final void goToChangeConnectionType() {
        startActivity(new Intent(this, ChangeConnectionTypeActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
        // Animations restart on every resume because onPause clears them; once the search has
        // stopped they stay off.
        if (!searchStopped) {
            ViewGroup rlSearch = (ViewGroup) searchView.findViewById(R.id.rlSearch);
            for (int i = 0; i < rlSearch.getChildCount(); i++) {
                animateViewDelayed(i, rlSearch.getChildAt(i));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearAnimations();
    }

    private void addSearchLayout() {
        RelativeLayout rlBase = (RelativeLayout) findView(R.id.rlBase);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        searchView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_search_camera, null);
        rlBase.addView(searchView, lp);
    }

    /**
     * Starts each child's fade after 500 ms times its index, so the children pulse in turn: index
     * 0 at once, index 2 after 1000 ms. Each one fades from opaque to clear over 1500 ms and
     * repeats until cleared.
     */
    private void animateViewDelayed(int index, final View view) {
        handler.postDelayed(new Runnable() {
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(1500);
                animation.setRepeatCount(Animation.INFINITE);
                view.startAnimation(animation);
            }
        }, 500 * index);
    }

    /**
     * Called when the timer ends and again from onDestroy, so it can run twice on one path; both
     * searchers are created in onCreate, before either call can happen.
     */
    final void stopSearch() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        clearAnimations();
        searchStopped = true;
        lanSearcher.stop();
        tutkSearcher.stopLANSearch();
    }

    private void clearAnimations() {
        // Looked up in the current content, which has no rlSearch once the list layout replaces
        // the search layout; the null check covers that.
        ViewGroup rlSearch = (ViewGroup) findViewById(R.id.rlSearch);
        if (rlSearch != null) {
            for (int i = 0; i < rlSearch.getChildCount(); i++) {
                rlSearch.getChildAt(i).clearAnimation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSearch();
        // Logs the window-closed event at most once, for any exit except a successful bind, which
        // sets closeReported first.
        if (!closeReported) {
            StatisticHelper.onScanCameraEventV2(SearchCameraActivity.this, StatisticHelper.ScanCameraEvent.BAD_CLOSEWINDOW);
            reportStatistic("bad_closewindow");
            closeReported = true;
        }
    }

    @Override
    public void onSearchFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AntsLog.d("SearchCameraActivity", "search finished!");
                // Only marks the search as stopped; the countdown keeps running, and its end still
                // decides whether to leave.
                searchStopped = true;
            }
        });
    }

    @Override
    public void onSearched(final String strUID, final String strIP) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AntsLog.d("SearchCameraActivity", "onSearched");
                // result of the glnk LAN search
                onCameraFound(strUID, strIP, 1);
            }
        });
    }

    @Override
    public void onSearchResult(final String strUID, final String strIP) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AntsLog.d("SearchCameraActivity", "onSearchResult");
                // result of the TUTK LAN search
                onCameraFound(strUID, strIP, 0);
            }
        });
    }

    /**
     * Restarts the TUTK search with a fresh 100 s window instead of ending it; unlike the other
     * callbacks, this runs without runOnUiThread.
     */
    @Override
    public void onSearchError() {
        AntsLog.d("SearchCameraActivity", "search error");
        if (tutkSearcher != null) {
            tutkSearcher.stopLANSearch();
            tutkSearcher.startLANSearch(100 * 1000);
        }
    }

    private void onCameraFound(String strUID, String strIP, final int type) {
        final String uid = strUID;
        final String ip = strIP;
        AntsLog.d("SearchCameraActivity", "checkUid:" + strUID);
        // A uid already in foundCameras is ignored, whichever searcher reported it.
        if (isCameraFound(uid)) {
            return;
        }

        // Reports without a dotted IPv4 address are dropped before any network call.
        if (!isValidIp(strIP)) {
            return;
        }

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        // The SSID comes wrapped in double quotes for UTF-8 names, which are stripped here, e.g. a
        // quoted Home becomes Home; the SSID and BSSID are only logged.
        if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        AntsLog.d("SearchCameraActivity", "uid:" + strUID + "; ssid:" + ssid + ";  bssid:" + bssid);
        User user = UserManager.getInstance().getUser();
        // Asks the server whether this uid can go on the user's account; the reply comes later, so
        // uid, ip and type are captured as finals for the callback.
        new AccountApi(user.getUserToken(), user.getUserTokenSecret()).checkDevice(user.getUserAccount(), strUID, new JsonResponseHandler() {

            @Override
            public void onJsonResult(int code, JSONObject response) {
                // 20000: the camera can be bound; 20243: it is bound already, so its password is asked.
                int result = response.optInt("code");
                if (result == 20000 || result == 20243) {
                    // bindable is true only for 20000, which routes the Bind button to the camera
                    // code request instead of the password dialog.
                    FoundCamera foundCamera = new FoundCamera(uid, ip, type, result == 20000);
                    foundCameras.add(foundCamera);
                    showCameraList();
                    // The camera id is fetched after the row exists; the row shows no id at first
                    // and is redrawn when the reply arrives.
                    queryDeviceInfo(uid);
                }
            }
        });
    }

    private boolean isCameraFound(String uid) {
        for (FoundCamera camera : foundCameras) {
            if (camera.uid != null && camera.uid.equals(uid)) return true;
        }
        return false;
    }

    /**
     * Sends a one-item uid list to getDid and merges every uid-to-did pair in the reply's data
     * array; a reply without data adds nothing but still redraws the list.
     */
    private void queryDeviceInfo(String uid) {
        List<String> list = new ArrayList<String>();
        list.add(uid);
        User user = UserManager.getInstance().getUser();
        new HttpClientV4(user.getUserToken(), user.getUserTokenSecret()).getDid(user.getUserAccount(), list, new JsonResponseHandler() {

            @Override
            public void onJsonResult(int code, JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    uidToDid.put(item.optString("uid"), item.optString("did"));
                }
                if (cameraAdapter != null) {
                    cameraAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The first call swaps layouts: it clears the animations, removes the search view and loads
     * the list layout with setContentView; later calls only redraw. The searches keep running, so
     * more cameras can still be added.
     */
    final void showCameraList() {
        if (cameraAdapter == null) {
            RelativeLayout rlBase = (RelativeLayout) findView(R.id.rlBase);
            clearAnimations();
            rlBase.removeView(searchView);
            setContentView(R.layout.activity_search_camera_list);
            setupCameraList();
        }
        cameraAdapter.notifyDataSetChanged();
    }

    private void setupCameraList() {
        setTitle(R.string.find_camera_for_local);
        cameraAdapter = new CameraListAdapter();
        ListView lvCamera = (ListView) findView(R.id.lvCamera);
        lvCamera.setAdapter(cameraAdapter);
    }

    /**
     * Asks the camera itself, at its LAN IP, for a bind code; the code field of the JSON reply
     * becomes bindDevice's verifyCode, with an empty password. A failed request, a null body,
     * invalid JSON or a missing code all show the no-feedback dialog.
     */
    private void startBindRequest(FoundCamera foundCamera) {
        // Loading id 1 pairs with dismissLoading(1) in both callbacks.
        showLoading(1);
        final AsyncHttpClient http = new AsyncHttpClient();
        // 10 retries and 30000 ms, in AsyncHttpClient's terms.
        http.setMaxRetriesAndTimeout(10, 30000);
        final FoundCamera camera = foundCamera;
        String url = "http://" + foundCamera.ip + "/cgi-bin/start_bind_xm.cgi";
        AntsLog.d("url", url);
        http.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                dismissLoading(1);
                String content = body == null ? null : new String(body);
                AntsLog.d("getVerifyCode", content == null ? "null" : content);
                try {
                    JSONObject object = new JSONObject(content);
                    String code = object.getString("code");
                    bindDevice(camera, "", code);
                } catch (Exception e) {
                    getHelper().showDialog(R.string.connection_bind_no_feed_back_new, R.string.ok, (DialogButtonListener) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                dismissLoading(1);
                getHelper().showDialog(R.string.connection_bind_no_feed_back_new, R.string.ok, (DialogButtonListener) null);
            }
        });
    }

    private void showPasswordDialog(final FoundCamera foundCamera) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_part_device_password, null);
        getHelper().showCustomViewDialog(view, getString(R.string.cancel), getString(R.string.ok), new DialogButtonListener() {

            @Override
            public void onRightClick(SimpleDialogFragment dialog) {
                // The typed password goes to bindDevice with an empty verify code; the cancel
                // button has no action here.
                bindDevice(foundCamera, ((EditText) view.findViewById(R.id.etDevicePassword)).getText().toString(), "");
            }
        });
    }

    /**
     * Binds through the account server, with did built as yunyi. plus the uid, e.g. uid ABC gives
     * yunyi.ABC. Code 20000 returns RESULT_OK to the caller and closes the screen; any other code,
     * or a reply that is not JSON, shows the connection error dialog.
     */
    private void bindDevice(final FoundCamera foundCamera, final String password, final String verifyCode) {
        User user = UserManager.getInstance().getUser();
        final String uid = foundCamera.uid;
        final int type = foundCamera.type;
        final String did = "yunyi." + uid;
        // The logged did comes from getDid and may be null if that reply has not arrived yet; the
        // bind uses the did built above.
        AntsLog.D("start to bind device:" + uidToDid.get(foundCamera.uid));
        showLoading(2);
        // This version's bind of a found camera by its did (the AP bind) takes no code or password.
        new AccountApi(user.getUserToken(), user.getUserTokenSecret()).bindAp(did, user.getUserAccount(), new JsonResponseHandler() {

            @Override
            public void onJsonResult(int code, JSONObject response) {
                dismissLoading(2);
                if (response.optInt("code") == 20000) {
                    // Set before finish, so onDestroy skips the window-closed statistic.
                    closeReported = true;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    getHelper().showDialog(R.string.imi_connection_error, R.string.ok, (DialogButtonListener) null);
                }
            }

            @Override
            public void onResult(int code, String response) {
                dismissLoading(2);
                getHelper().showDialog(R.string.imi_connection_error, R.string.ok, (DialogButtonListener) null);
            }
        });
    }

    /**
     * Tells the camera at cameraIp that binding succeeded. Success finishes with RESULT_OK the way
     * bindDevice does; failure shows the no-feedback dialog and keeps the screen open. The retry
     * call asks for 10 retries and 120000 ms in AsyncHttpClient's terms.
     */
    protected void notifyBindSuccess(String cameraIp) {
        final AsyncHttpClient http = new AsyncHttpClient();
        http.setTimeout(30 * 1000);
        http.setMaxRetriesAndTimeout(10, 120000);
        String url = "http://" + cameraIp + "/cgi-bin/bind_success_xm.cgi";
        AntsLog.d("url", url);
        http.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                closeReported = true;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                getHelper().showDialog(R.string.connection_bind_no_feed_back, R.string.ok, (DialogButtonListener) null);
            }
        });
    }

    private boolean isValidIp(String strIP) {
        AntsLog.d("SearchCameraActivity", "check ip:" + strIP);

        Pattern pattern;

        Matcher matcher;

        String ip = strIP;
        String PATTERN = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";

        pattern = Pattern.compile(PATTERN);

        matcher = pattern.matcher(ip);
        return matcher.find();
    }

    /**
     * One camera accepted by the server: its uid, LAN ip, the searcher that found it (0 for TUTK,
     * 1 for glnk) and whether a 20000 reply made it bindable.
     */
    class FoundCamera {
        public String uid;
        public String ip;
        public int type;
        public boolean bindable;

        public FoundCamera(String strUID, String strIP, int type, boolean bindable) {
            uid = strUID;
            ip = strIP;
            this.type = type;
            this.bindable = bindable;
        }

        /**
         * Equality and the hash use the enclosing activity, type and uid; ip and bindable are
         * ignored, so the same uid from the two searchers gives two unequal objects.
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
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            FoundCamera other = (FoundCamera) obj;
            if (!getOuterType().equals(other.getOuterType())) return false;
            if (type != other.type) return false;
            if (uid == null) {
                if (other.uid != null) return false;
            } else if (!uid.equals(other.uid)) return false;
            return true;
        }

        private SearchCameraActivity getOuterType() {
            return SearchCameraActivity.this;
        }
    }

    /**
     * Shows foundCameras in list order; a row's position doubles as its id.
     */
    private class CameraListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return foundCameras.size();
        }

        @Override
        public Object getItem(int position) {
            return foundCameras.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FoundCamera foundCamera = foundCameras.get(position);
            // Each call inflates a new row, so every redraw shows the latest did from uidToDid.
            View itemView = getLayoutInflater().inflate(R.layout.item_search_camera_list, null);
            TextView tvCameraName = (TextView) itemView.findViewById(R.id.tvCameraName);
            TextView tvDid = (TextView) itemView.findViewById(R.id.tvDid);
            Button btnBind = (Button) itemView.findViewById(R.id.btnBind);

            String did = uidToDid.get(foundCamera.uid);
            if (!TextUtils.isEmpty(did)) {
                tvDid.setText(getString(R.string.camera_id) + did);
            }
            tvCameraName.setText(myCameraName);
            btnBind.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A bindable camera gets its code from the camera first; any other camera
                    // needs the device password typed in.
                    if (foundCamera.bindable) {
                        startBindRequest(foundCamera);
                    } else {
                        showPasswordDialog(foundCamera);
                    }
                }
            });
            return itemView;
        }
    }

    /**
     * The statistic family follows scanFlag, the broadcast type used on the previous screen, and
     * not anything found here.
     */
    private void reportStatistic(String eventTag) {
        if (scanFlag) {
            StatisticHelper.onScanCameraMiEvent(this, eventTag);
        } else {
            StatisticHelper.onScanCameraAntsEvent(this, eventTag);
        }
    }
}
