/*
 * Drives the camera setup wait screen. After a server time sync succeeds, it broadcasts the Wi-Fi
 * name and password to the camera, unless the intent says the camera has already connected. It
 * then searches the local network in two ways: a MyCamera LAN scan repeated every second, and a
 * LanSearcher that restarts itself. Each uid found is checked with the server until one comes back
 * as unbound and is shown to the user, who can bind it through addDevice or skip it and resume
 * searching. A 100-step countdown on the shared handler sends the page to the error screen if no
 * camera is shown in time, while stopConfig, isResultShow and isEventSend coordinate all timers
 * and callbacks.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.newui.InnerCameraPlayActivity;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.CameraNetworkConfig;
import com.dorvania.yicamera.util.CameraXiaoMiConfig;
import com.dorvania.yicamera.util.DeviceProtocol;
import com.dorvania.util.StatisticHelper;
import com.dorvania.util.UMengUtils;
import com.dorvania.widget.MyProgressBar;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.base.view.RoundProgressBar;
import com.dorvania.yicamera.R;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.syvolin.log.AntsLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.st_LanSearchInfo;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class CameraConfigWaitingV2Activity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener,OnLanSearchListener {
	private static final String TAG = "CameraConfigWaitingV2Activity";
	private MyProgressBar mProgressBar;
	/**
	 * Message code the countdown posts to the handler so that the title and ring are redrawn for
	 * each step.
	 */
	protected static final int PROGRESS_CHANGE = 1000;
	/**
	 * Delay in milliseconds between countdown steps, so 100 steps take about 100 seconds.
	 */
	private static int PROGRESS_DELAY_TIME = 1000;
	/**
	 * Countdown steps done so far, from 0 to 100. Continue search does not reset it, so the
	 * countdown resumes where it stopped.
	 */
	private int progress = 0;
	
	private View rlSearching;
	private View rlResult;
	private View btnContinueSearch;
	private TextView tvSearchTitle;
	private TextView tvUid;
	private Button  btnConnectCamera;
	private TextView wifiWrongTVCN;
	private TextView wifiWrongTVUS;
	private View baikeWrapCN;
	private View baikeWrapUS;
	/**
	 * Uids the user chose to skip; checkUid ignores them and showResult never offers them again.
	 */
	private Set<String> passUids = new HashSet<String>();
	/**
	 * Unbound cameras confirmed by the server. A uid seen by both search paths is stored twice,
	 * because UidAndType equality includes the type.
	 */
	private Set<UidAndType> unConfigUids = new HashSet<UidAndType>();
	private boolean found = false;
	private RoundProgressBar myCircleProgress;
	private int circleProgress = 0;
	/**
	 * Set when the server answers 20243 for a found uid; at timeout it selects ERROR_DEVICE_BOUND
	 * instead of ERROR_DEVICE_NOTFOUND.
	 */
	private boolean isDeviceBound = false;  //寻找到已经绑定的设备
	private boolean foundUid = false;

	/**
	 * True while a found camera is displayed; it stops showResult from replacing it and stops the
	 * timeout from opening the error screen.
	 */
	private boolean isResultShow = false;
	/**
	 * Camera currently offered to the user; onClick, saveDevice and notifyBindSuccess read it and
	 * expect it to be set while the result panel shows.
	 */
	private UidAndType mCurrentUidAndType = null;
	private View blankView;
	
	private String mDeviceName;
	private String mWifiName;
	private String mWifiPwd;

	private LanSearcher lanSearcher;
	private boolean isHearConnectSuccess;
	private Date pageStartDate;
	/**
	 * Guards the outcome statistics (success, timeout, wrong Wi-Fi, window closed) so that at most
	 * one of them is recorded for this page.
	 */
	private boolean isEventSend;
	/**
	 * Chosen in startBroadcastWifiPassword; selects both the broadcast implementation and the
	 * statistics call in sendScanCameraEvent.
	 */
	private boolean scanFlag;
	private CameraNetworkConfig mCameraNetworkConfig;
	private CameraXiaoMiConfig mCameraXiaoMiConfig;
	
	/**
	 * One countdown tick. Below 100 it advances progress, posts a redraw and schedules itself
	 * again; at 100 it stops the broadcast and both loops. If no camera is shown, it records the
	 * failure once and opens the error screen with the same Wi-Fi name and password.
	 */
	private Runnable progressChangeRunnable = new Runnable() {
		@Override
		public void run() {
			if(progress >= 100){
				stopBroadcastWifiPassword();
				handler.removeCallbacks(checkCameraStateRunnable);
				handler.removeCallbacks(progressChangeRunnable);	
				if(!isResultShow){
					if(!isEventSend){
						if(isDeviceBound){
							StatisticHelper.onScanCameraEventV2(CameraConfigWaitingV2Activity.this, StatisticHelper.ScanCameraEvent.ERROR_DEVICE_BOUND);
						}else{
							StatisticHelper.onScanCameraEventV2(CameraConfigWaitingV2Activity.this, StatisticHelper.ScanCameraEvent.ERROR_DEVICE_NOTFOUND);
						}
						sendScanCameraEvent("error_notfound");
						isEventSend = true;
					}
					Intent intent = new Intent(CameraConfigWaitingV2Activity.this,CameraConfigErrorAcitivity.class);
					intent.putExtra("wifi_name", mWifiName);
					intent.putExtra("wifi_pwd", mWifiPwd);
					startActivity(intent);
					finish();
				}
			}else{
				progress += 1;
				Message msg = Message.obtain();
				msg.what = PROGRESS_CHANGE;
				msg.arg1 = progress;
				handler.sendMessage(msg);
				handler.postDelayed(progressChangeRunnable, PROGRESS_DELAY_TIME);
			}
		}
	};
	
	/**
	 * Created on the activity's thread, so messages and posted runnables run on the main looper
	 * where the views can be touched.
	 */
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
                case PROGRESS_CHANGE:
                	int progress = msg.arg1;
                	String text = getString(R.string.checking_camera_zero);
                	// The countdown string holds the placeholder XXX for the seconds left, for
                	// example progress 37 gives 63, while the ring receives 37*10 = 370.
                	text = text.replaceAll("XXX", (100-progress)+"");
                	tvSearchTitle.setText(text);
                	myCircleProgress.setProgress(progress*10);
                	break;
            }
        }
    };   
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// Initialises the MyCamera library before checkCameraState calls MyCamera.SearchLAN.
		MyCamera.init();
		// Keeps the screen on during the search, which can last about 100 seconds.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera_config_waiting_v2);
		setTitle(R.string.title_camera_config_guide);
		setUpRightXButton();
		ScreenUtil.makeStatusBarTransparent(CameraConfigWaitingV2Activity.this, false);
		mProgressBar = new MyProgressBar(this);
		myCircleProgress = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		blankView = findViewById(R.id.blankView);
		baikeWrapCN = findViewById(R.id.baikeWrapCN);
		baikeWrapUS = findViewById(R.id.baikeWrapUS);
		rlSearching = findViewById(R.id.rlSearching);
		rlResult = findViewById(R.id.rlResult);
		tvUid = (TextView) findViewById(R.id.tvUid);
		tvSearchTitle = (TextView) findViewById(R.id.tvSearchTitle);
		btnConnectCamera = (Button) findViewById(R.id.btnConnectCamera);
		btnContinueSearch = findViewById(R.id.btnContinueSearch);
		btnConnectCamera.setOnClickListener(this);
		btnContinueSearch.setOnClickListener(this);
		wifiWrongTVCN = (TextView) findViewById(R.id.wifiWrongTVCN);
		wifiWrongTVUS = (TextView) findViewById(R.id.wifiWrongTVUS);
		wifiWrongTVCN.setText(Html.fromHtml("<u>" + getString(R.string.wifi_wrong) + "</u>"));
		wifiWrongTVCN.setOnClickListener(this);
		wifiWrongTVUS.setText(Html.fromHtml("<u>" + getString(R.string.wifi_wrong) + "</u>"));
		wifiWrongTVUS.setOnClickListener(this);
		mDeviceName = getString(R.string.my_camera);
		mWifiName = getIntent().getStringExtra("wifi_name");
		mWifiPwd = getIntent().getStringExtra("wifi_pwd");
		// A US locale shows the US variants of the wrong Wi-Fi link and help block; every other
		// country gets the CN variants.
		if(getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("us")){
			wifiWrongTVUS.setVisibility(View.VISIBLE);
			wifiWrongTVCN.setVisibility(View.GONE);
			baikeWrapUS.setVisibility(View.VISIBLE);
			baikeWrapCN.setVisibility(View.GONE);
		}else{
			wifiWrongTVUS.setVisibility(View.GONE);
			wifiWrongTVCN.setVisibility(View.VISIBLE);
			baikeWrapUS.setVisibility(View.GONE);
			baikeWrapCN.setVisibility(View.VISIBLE);
		}
		// When the previous screen reports that the camera is already connected, startConfig skips
		// the Wi-Fi broadcast and only searches.
		isHearConnectSuccess = getIntent().getBooleanExtra("isHearConnectSuccess", false);
		lanSearcher = new LanSearcher(GlnkClient.getInstance(),
                this);
		// Starts the countdown and the time sync. The statistics state below is set right after,
		// before any asynchronous callback can run.
		checkNetworkAndStartConfig();
		isEventSend = false;
		pageStartDate = new Date();
        UMengUtils.scanTotalCountIncrease(this);
	}  

	/**
	 * Runs MyCamera.SearchLAN on a background thread, then on the UI thread schedules the next
	 * scan one second later and sends every uid found to checkUid with type 0.
	 */
	protected void checkCameraState() {
		new AsyncTask<Void, Void, st_LanSearchInfo[]>() {
			@Override
			protected st_LanSearchInfo[] doInBackground(Void... params) {
				st_LanSearchInfo[] searchResult = MyCamera.SearchLAN();
				return searchResult;
			}
			
			@Override
			protected void onPostExecute(st_LanSearchInfo[] searchResult) {
				super.onPostExecute(searchResult);
				// The pending copy is removed before a new one is posted, so only one scan is ever
				// scheduled. A scan still running when stopConfig becomes true re-posts the
				// runnable, which then returns without scanning.
				handler.removeCallbacks(checkCameraStateRunnable);
				handler.postDelayed(checkCameraStateRunnable, 1000);
				if(searchResult != null){
					for (st_LanSearchInfo st_LanSearchInfo : searchResult) {
						// UID and IP come back as byte arrays; trim drops padding around the text.
						String uid = new String(st_LanSearchInfo.UID).trim();
						String ip = new String(st_LanSearchInfo.IP).trim();
						AntsLog.d("uid", uid);
						checkUid(uid, ip, 0);
					}
				}
			}
		}.execute();
	}
	/**
	 * Shows the first confirmed camera that was not skipped. unConfigUids is a HashSet, so when
	 * there are several candidates the choice follows set iteration order, not discovery order.
	 */
	private void showResult() {
		if(isResultShow){
			return;
		}
		for (UidAndType uidAndType : unConfigUids) {
			if(!passUids.contains(uidAndType.uid)){
				mCurrentUidAndType = uidAndType;
				isResultShow = true;
				// Only the first 10 characters of the uid are displayed.
				tvUid.setText(getString(R.string.camera_no) + mCurrentUidAndType.uid.substring(0, 10));
				rlSearching.setVisibility(View.GONE);
				rlResult.setVisibility(View.VISIBLE);
				stopBroadcastWifiPassword();
				// Stops both search loops: stopConfig turns pending scans and LanSearcher restarts
				// into no-ops, and the callbacks and LanSearcher itself are also stopped directly.
				stopConfig = true;
				handler.removeCallbacks(checkCameraStateRunnable);
				handler.removeCallbacks(progressChangeRunnable);
				lanSearcher.stop();
				if(!isEventSend){
			        // The elapsed time since onCreate, in milliseconds, is reported as the scan
			        // duration.
			        long duration = new Date().getTime() - pageStartDate.getTime();
			        StatisticHelper.onScanCameraTimeEventValue(CameraConfigWaitingV2Activity.this, (int)duration);
					StatisticHelper.onScanCameraEventV2(this, StatisticHelper.ScanCameraEvent.SUCCESS);
					sendScanCameraEvent("success");
					UMengUtils.scanSuccessCountIncrease(this);
					isEventSend = true;
				}
				AntsLog.D("P2P local find device:" + CameraUtil.getShowDeviceId(mCurrentUidAndType.uid, false));
				return;
			}
		}
	
	}
	
	/**
	 * Asks the server whether uid can be added. A uid not in passUids is checked again each time
	 * either search reports it, so a camera that answers every scan is queried on each round until
	 * one shows. type is 0 for the MyCamera scan and 1 for LanSearcher.
	 */
	private void checkUid(final String uid, final String ip, final int type) {
		if(passUids.contains(uid)){
			return;
		}
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        String bssid = wifiManager.getConnectionInfo().getBSSID();
		
		// Android may return the SSID wrapped in quotes, for example "Home" in quotes becomes
		// Home. A value of exactly two quote characters is left unchanged; ssid and bssid are used
		// only for the log line.
		if(ssid != null && ssid.startsWith("\"") && ssid.length() > 2)
			ssid = ssid.substring(1, ssid.length() - 1);
		AntsLog.d(TAG, "ssid:" + ssid + ";  bssid:" + bssid);

		User user = UserManager.getInstance().getUser();
		new AccountApi(user.getUserToken(), user.getUserTokenSecret()).checkDevice(user.getUserAccount(), uid, new JsonResponseHandler() {
			@Override
			public void onJsonResult(int code, JSONObject response) {
				int responseCode = response.optInt("code");
				boolean responseData = false;
				// 20000 means the uid can be added, so it becomes a candidate. 20243 only marks
				// that a bound camera was seen, and all other codes are ignored.
				if (responseCode == 20000) {
					unConfigUids.add(new UidAndType(uid, ip, type, responseData));
					showResult();
				} else if (responseCode == 20243) {
					isDeviceBound = true;
				}
			}
		});
		
	}
	
	/**
	 * Starts one search round. stopConfig must be cleared before the scan runnable is posted, or
	 * the runnable would return without scanning.
	 */
	private void startConfig(){
		if(!isHearConnectSuccess){
			startBroadcastWifiPassword();
		}
		stopConfig = false;
		handler.postDelayed(checkCameraStateRunnable, 0);
		lanSearcher.start();
		// Cleared per round so that a bound camera seen before the user pressed continue search
		// does not change the statistic reported at timeout.
		isDeviceBound = false;  //清空已绑定标志
	}
	private void startBroadcastWifiPassword() {
		// The result decides whether CameraXiaoMiConfig or CameraNetworkConfig carries the
		// credentials. stopBroadcastWifiPassword and sendScanCameraEvent rely on the same flag.
		scanFlag = DeviceProtocol.supportsMiBroadcast(5);
		Log.d(TAG,scanFlag?"Mi broadcast.":"Ants broadcast.");
		Log.d(TAG,String.valueOf(mWifiName));
		if(scanFlag){
			mCameraXiaoMiConfig = new CameraXiaoMiConfig(mWifiName, mWifiPwd);
			mCameraXiaoMiConfig.startConfig();
		}else{
			mCameraNetworkConfig = new CameraNetworkConfig("ABCDEABCDEABCDEABCDE",mWifiName,mWifiPwd);
			mCameraNetworkConfig.startConfig();
		}
	}
	/**
	 * The null checks cover stop calls made before any broadcast started, for example when
	 * isHearConnectSuccess skipped it or the time sync failed.
	 */
	private void stopBroadcastWifiPassword() {
		if(scanFlag){
			if(mCameraXiaoMiConfig != null){
				mCameraXiaoMiConfig.stopConfig();
			}
		}else{
			if(mCameraNetworkConfig != null){
				mCameraNetworkConfig.stopConfig();
			}
		}
	}
	private void sendScanCameraEvent(String cameraState){
		if(scanFlag){
			StatisticHelper.onScanCameraMiEvent(CameraConfigWaitingV2Activity.this, cameraState);
		}else{
			StatisticHelper.onScanCameraAntsEvent(CameraConfigWaitingV2Activity.this, cameraState);
		}
	}
	/**
	 * The countdown starts before the time sync returns, so a slow sync uses up search time. A
	 * failed sync stops the countdown and ends the page through a dialog instead of the error
	 * screen.
	 */
	private void checkNetworkAndStartConfig() {
		String text = getString(R.string.checking_camera_zero);
		text = text.replaceAll("XXX", "100");
		tvSearchTitle.setText(text);
		handler.postDelayed(progressChangeRunnable, PROGRESS_DELAY_TIME);
		HttpClient httpClient = new HttpClient();
		httpClient.syncTime(new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, byte[] responseBody) {
				startConfig();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.removeCallbacks(progressChangeRunnable);	
				showNetworkInvaidDialog();
			}
			
		});
	}

	private void showNetworkInvaidDialog() {
		// A dialog fragment is not shown on an activity that is already finishing.
		if(isFinishing()){
			return;
		}
		SimpleDialogFragment.createBuilder(
				CameraConfigWaitingV2Activity.this,
				getSupportFragmentManager())
				.setMessage(R.string.network_invaid_msg)
				.setPositiveButtonText(getString(R.string.ok))
				.setCancelableOnTouchOutside(false).setCancelable(false)
				.setCustomDialogListener(new CustomDialogCallback() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {
						finish();
					}
				}).show();
	}
 
	/**
	 * Binds the camera to the account through addDevice; key is null for a direct bind or the code
	 * the user typed. On success it stores a local DeviceInfo, announces CAMERA_CONFIGED and opens
	 * the play screen; on failure it maps the server code to a message.
	 */
	private void saveDevice(final UidAndType uidAndType,final String deviceName, final String deviceLocation, final String key){
		User user = UserManager.getInstance().getUser();
		new HttpClient(user.getUserToken(),user.getUserTokenSecret());
		final String deviceUid = uidAndType.uid;
		final int deviceType = uidAndType.type;
		AntsLog.D("start to bind device:" + CameraUtil.getShowDeviceId(deviceUid, false));
		mProgressBar.show();
		new AccountApi(user.getUserToken(), user.getUserTokenSecret()).addDevice(user.getUserAccount(), deviceUid, deviceName, deviceLocation, key, new JsonResponseHandler() {
			@Override
			public void onJsonResult(int code, JSONObject response) {
				int responseCode = response.optInt("code", -1);
				// The data object may be missing, so ipcParam falls back to null.
				JSONObject ipcParam = response.optJSONObject("data") == null ? null : response.optJSONObject("data").optJSONObject("ipcParam");
				DeviceInfo responseData = new DeviceInfo();
				responseData.viewPassword = "";
				// p2p_encrypt is read as text, and Boolean.parseBoolean gives true only for "true"
				// in any letter case, so "1" or a missing value give false.
				responseData.isMediaEncrypted = ipcParam != null && Boolean.parseBoolean(ipcParam.optString("p2p_encrypt"));
				mProgressBar.dismiss();
				if (responseCode == 20000) {
					AntsLog.D("Bind device onSuccess:" + CameraUtil.getShowDeviceId(deviceUid, false) + ", code:" + responseCode);
					// An empty or null key counts as a bind without confirmation.
					if(TextUtils.isEmpty(key)){
						StatisticHelper.onBindConfirmEvent(CameraConfigWaitingV2Activity.this,StatisticHelper.BindConfirmEvent.NOT_BIND_CONFIRM);
					}else{
						StatisticHelper.onBindConfirmEvent(CameraConfigWaitingV2Activity.this,StatisticHelper.BindConfirmEvent.BIND_CONFIRM);
					}
					String viewAccount = "admin";
					int channel = 0;
					boolean isPrivate = true;
					boolean isPublic = false;
					boolean isShare = false;
					boolean isAlarm = false;
					double longitude = 0;
					double latitude = 0;
					String cameraType = null;
					String ipStr = null;
					String hardwareStr = "1";
					String mac = null;
					String parentDid = null;
					String ownerId = null;
					boolean isMediaEncrypted = responseData.isMediaEncrypted;
					boolean isSupportPinCode = false;
					String devicePinCode = null;
					String viewPassword = responseData.viewPassword;
					// The camera's bind_success endpoint is called only when a code was supplied.
					if(key != null){
						notifyBindSuccess();
					}
					// Fields the server did not return get fixed defaults here, such as
					// viewAccount "admin", private only, and encryption taken from ipcParam.
					final DeviceInfo mDeviceInfo = new DeviceInfo(0L, null, deviceName, deviceUid, null, null, null, deviceLocation, viewAccount, viewPassword,
							isPrivate, isPublic, isShare, true, deviceType, null, null,
							latitude, longitude, cameraType, ipStr, null, mac, parentDid, null, isMediaEncrypted, isSupportPinCode,
							0, null, null, 0, 0, ownerId, false, 0, 0, 0, 0, 0, false, 0, false, false);
					DevicesManager.getInstance().addDevice(mDeviceInfo);
					AntsApplication.bus.post(Constants.CAMERA_CONFIGED);
					Intent intent = new Intent(CameraConfigWaitingV2Activity.this, InnerCameraPlayActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses a play screen already in the back stack and
					// drops the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("device", mDeviceInfo);
					AntsCamera antsCamera = AntsCameraManage.getAntsCamera(mDeviceInfo.toP2PDevice());
					// The shared camera object for this device is disconnected and given the
					// encryption flag before the play screen starts.
					antsCamera.disconnect();
					antsCamera.setEncrypted(isMediaEncrypted);
					startActivity(intent);
					finish();
				}else{
					String errorMessage = getString(R.string.failed_to_add_device);
					switch (responseCode) {
					case 20242:
						errorMessage = getString(R.string.device_not_found);
						break;
					case 20243:
						errorMessage = getString(R.string.device_added_by_other2);
						break;
					case 30103:
						errorMessage = getString(R.string.camera_password_invaid);
						break;
					case 30104:
						errorMessage = getString(R.string.camera_password_exceed_max_retry);
						// After too many wrong codes the connect button is disabled, so this page
						// cannot retry the bind.
						btnConnectCamera.setEnabled(false);
						break;
					case 30105:
						errorMessage = getString(R.string.camera_password_experied);
						break;
					case 20272:
						errorMessage = getString(R.string.camera_bind_timeout);
						break;
					default:
						break;
					}
					AntsLog.D("Bind device onSuccess but fail:" + CameraUtil.getShowDeviceId(deviceUid, false) + ", code:"
							+ responseCode + ", message:" + errorMessage);
					getHelper().showMessage(errorMessage);
				}
			}

			@Override
			public void onResult(int errorCode, String errorInfo) {
				mProgressBar.dismiss();
				String errorMessage = getString(R.string.system_sever_error);
                getHelper().showMessage(errorMessage);
                AntsLog.D("Bind device onFailure:" + CameraUtil.getShowDeviceId(deviceUid, false) + ", code:" + errorCode
						+ ", message:" + errorMessage);
			}
		});
	}
	protected void notifyBindSuccess() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setMaxRetriesAndTimeout(10, 30*1000);
		// Goes straight to the camera over the LAN at the address found by the search. Up to 10
		// retries with a 30 second timeout are set, and the answer is ignored either way.
		String url = "http://" + mCurrentUidAndType.ip + "/cgi-bin/bind_success_xm.cgi";
		AntsLog.d("url", url);
		httpClient.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the page by any route with no outcome recorded counts as the window being
		// closed.
		if(!isEventSend){
			StatisticHelper.onScanCameraEventV2(CameraConfigWaitingV2Activity.this, StatisticHelper.ScanCameraEvent.BAD_CLOSEWINDOW);
			sendScanCameraEvent("bad_closewindow");
			isEventSend = true;
		}
		// The flag is set as well as removing callbacks, because a scan still running or a
		// LanSearcher finish callback could otherwise restart a loop after the page is gone.
		stopConfig = true;
		handler.removeCallbacks(checkCameraStateRunnable);
		handler.removeCallbacks(progressChangeRunnable);
		stopBroadcastWifiPassword();
		lanSearcher.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConnectCamera:
			handler.removeCallbacks(checkCameraStateRunnable);
			handler.removeCallbacks(progressChangeRunnable);
			stopBroadcastWifiPassword();
			// needKey asks the camera to start a code prompt first; otherwise the bind is sent
			// with no key.
			if(mCurrentUidAndType.needKey){
				AntsLog.D("Bind device with verify, ping device and trigger camera say bind code.");
				startCameraBind(mCurrentUidAndType.ip);
			}else{
				AntsLog.D("Bind device directly.");
				saveDevice(mCurrentUidAndType, mDeviceName, "", null);
			}
			break;
		// Both locale variants of the wrong Wi-Fi link lead back to the Wi-Fi entry screen after
		// recording the event.
		case R.id.wifiWrongTVUS:
			if(!isEventSend){
				StatisticHelper.onScanCameraEventV2(CameraConfigWaitingV2Activity.this, StatisticHelper.ScanCameraEvent.BAD_WRONGWIFIPASSWORD);
				sendScanCameraEvent("bad_wrongwifipassword");
				isEventSend = true;
			}
			Intent intent = new Intent(CameraConfigWaitingV2Activity.this,CameraConfigWifiActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.wifiWrongTVCN:
			if(!isEventSend){
				StatisticHelper.onScanCameraEventV2(CameraConfigWaitingV2Activity.this, StatisticHelper.ScanCameraEvent.BAD_WRONGWIFIPASSWORD);
				sendScanCameraEvent("bad_wrongwifipassword");
				isEventSend = true;
			}
			Intent i = new Intent(CameraConfigWaitingV2Activity.this,CameraConfigWifiActivity.class);
			startActivity(i);
			finish();
			break;
		// Skips the shown camera for good on this page and restarts the broadcast and searches.
		// The countdown resumes from its current value.
		case R.id.btnContinueSearch:
			passUids.add(mCurrentUidAndType.uid);
			mCurrentUidAndType = null;
			rlSearching.setVisibility(View.VISIBLE);
			rlResult.setVisibility(View.GONE);
			isResultShow = false;
			startConfig();
			handler.postDelayed(progressChangeRunnable, PROGRESS_DELAY_TIME);
			break;
		default:
			break;
		}
	}
	/**
	 * Asks the camera at ip to start its bind window. The JSON field timeout is taken as seconds
	 * left, so above 5 opens the code dialog, while 5 or less, a missing field (0) or a request
	 * failure shows a message instead.
	 */
	private void startCameraBind(String ip) {
		mProgressBar.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setMaxRetriesAndTimeout(10, 30*1000);
		String url = "http://" + ip + "/cgi-bin/start_bind_xm.cgi";
		AntsLog.d("url", url);
		httpClient.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				mProgressBar.dismiss();
				int timeout = response.optInt("timeout", 0);
				AntsLog.d("url", "onSuccess timeout:" + timeout);
				if(timeout > 5){   //大于5秒认为正在配置
					showInputPingCodeDialog();
				}else{
					showMessage(getString(R.string.camera_connect_timeout));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, error, errorResponse);
				mProgressBar.dismiss();
				AntsLog.d("url", "onFailure");
				showMessage(getString(R.string.camera_password_trigger_fail));
			}
		});
	}

	/**
	 * The last toast shown, kept so that the next message replaces it instead of queuing behind
	 * it.
	 */
	private Toast toastMessage = null;

	private void showMessage(String text) {
		if(toastMessage != null){
			toastMessage.cancel();
		}
		toastMessage = Toast.makeText(CameraConfigWaitingV2Activity.this, text, Toast.LENGTH_LONG);
		toastMessage.show();
	}
	
	/**
	 * Collects the code the user reads from the camera. A blank entry after trim shows a hint, and
	 * any other entry is passed to saveDevice as the key.
	 */
	private void showInputPingCodeDialog() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_part_device_password, null);
		getHelper().showCustomViewDialog(view, getString(R.string.cancel), getString(R.string.ok), new DialogButtonListener() {
					@Override
					public void onRightClick(com.syvolin.base.ui.SimpleDialogFragment dialog) {
						String password = ((android.widget.EditText) view.findViewById(R.id.etDevicePassword)).getText().toString().trim();
						if(TextUtils.isEmpty(password)) {
							Toast.makeText(CameraConfigWaitingV2Activity.this, R.string.please_input_device_password, Toast.LENGTH_SHORT).show();
						} else {
							saveDevice(mCurrentUidAndType, mDeviceName, "", password);
						}
					}
				});
	}
	
	
	/**
	 * Pulses a view's alpha between 0.3 and 1, reversing every 2 seconds without end.
	 */
	public class FadeInOutAnimator extends BaseViewAnimator {
		@Override
		protected void prepare(View target) {
			ObjectAnimator animation =ObjectAnimator.ofFloat(target, "alpha", 0.3f, 1);
			animation.setRepeatCount(ObjectAnimator.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setDuration(2000);
			getAnimatorAgent().playTogether(animation);
		}
	}

	/**
	 * When one LanSearcher pass ends it starts another on the UI thread, unless stopConfig is set.
	 * This keeps the LAN search running until a camera is shown, the page closes or the time sync
	 * fails.
	 */
	@Override
	public void onSearchFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!stopConfig){
					int ret = lanSearcher.start();
					AntsLog.d(TAG, "lanSearcher.start() ret=" + ret);
				}
			}
		});
	}

	@Override
	public void onSearched(final String uid,final String ip) {
		AntsLog.d("uid", uid);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkUid(uid, ip, 1);
			}
		});

	}
	
	
	
	/**
	 * A candidate camera: uid and ip from the search, type 0 for MyCamera scan or 1 for
	 * LanSearcher, and needKey for the bind path. Equality and hashing use the owning activity,
	 * type and uid, so ip and needKey do not affect set membership and a repeat find keeps the
	 * first entry.
	 */
	private class UidAndType {
		public UidAndType(String uid, String ip, int type, boolean needKey) {
			super();
			this.uid = uid;
			this.ip = ip;
			this.type = type;
			this.needKey = needKey;
		}
		public String uid;
		public String ip;
		public int type;
		public boolean needKey;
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
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			UidAndType other = (UidAndType) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (type != other.type)
				return false;
			if (uid == null) {
				if (other.uid != null)
					return false;
			} else if (!uid.equals(other.uid))
				return false;
			return true;
		}
		private CameraConfigWaitingV2Activity getOuterType() {
			return CameraConfigWaitingV2Activity.this;
		}
		
	}
	
	/**
	 * Shared stop signal for both search loops; set by showResult and onDestroy, and cleared only
	 * by startConfig.
	 */
	private boolean stopConfig = false;
	/**
	 * One step of the MyCamera scan loop; checkCameraState re-posts it after each scan, and it
	 * does nothing once stopConfig is set.
	 */
	private Runnable checkCameraStateRunnable = new Runnable() {
		@Override
		public void run() {
			if(!stopConfig){
				checkCameraState();
			}
		}
	};
	
}
