/*
 * Runs the firmware check and upgrade flow for one camera. It reads the camera's firmware version,
 * asks the server for the newest version, checks the device's storage card, and asks the user to
 * confirm before sending the upgrade command. It then polls the device for download progress
 * (first poll after 5 s, then every 2 s). When the device reports the download is done, polling
 * stops and the user is asked to reboot. After a reboot, a reconnect is tried every 60 s until it
 * succeeds, and the state is then marked upgraded. Each device-info change is pushed to observers
 * at once, and the update URL is held in a static field shared by all instances.
 */
package com.dorvania.version;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.syvolin.base.ui.BaseActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper.DeviceInfo;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper.DoGetCameraVersionCallback;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper.GetDeviceInfoCallback;
import com.dorvania.fragment.MyProgressDialogFragment;
import com.dorvania.yicamera.http.HttpClient;
import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.util.AntsCameraRetryConnected;
import com.dorvania.util.AntsCameraRetryConnected.AntsCameraRetryConnectedCallback;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.log.AntsLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tutk.IOTC.MsgAVIoctrlDeviceInfoRespData;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class DeviceVersionCtrl extends Observable
{
	private static final String TAG = "DeviceVersionCtrl";
	
    /**
     * Update-state codes, compared against DeviceInfo.updateState and the raw update_stat in
     * device-info replies.
     */
    public final static int STATE_INIT = 0;
    protected final static byte STATE_DOWNLOADING = 1;
    private final static int STATE_DOWNLOADED = 2;
    private final static int STATE_UPGRADED = 3;
    protected final static int FAILED_TO_GET_INFO_MESSAGE = -1999;

    private static final String IPC_H10 = "ipc_h10";

    /**
     * Suffix of the per-camera preference key; UID "ABC" gives the key
     * "ABCSAVE_PREFERENCE_KEY_UPDATEURL".
     */
    private static final String SAVE_PREFERENCE_KEY_UPDATEURL = "SAVE_PREFERENCE_KEY_UPDATEURL"; 
	
    /**
     * Static, so every instance shares it and the last writer wins. saveUpdateUrl,
     * getUpdateUrlFromPreference and a successful server check write it;
     * checkSDCardInfoAndDoUpgrade reads it.
     */
    private static String mStrUpdateUrl = null;

    private BaseActivity mActivity;

    /**
     * Bound to the main looper so the reboot dialog in doUpgradeImmediately is built on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by doUpgrade and doUpgradeImmediately; told about the user's choice in the reboot
     * dialog.
     */
    private onRebootCallback mRebootCallback = null;
    
    private MyProgressDialogFragment mProgressDialog;

    private AntsCamera mAntsCamera = null;

    private AntsCameraRetryConnected mAntsCameraRetryConnected = null;
    
    private boolean isUpdateButtonClicked = false;
    private boolean isDownloadSuccess = false;
    /**
     * Last positive download percent seen while polling.
     */
    private int progress;
    /**
     * Guard separate from mDeviceInfo.updateState, so the "downloaded" handling runs once per
     * upgrade; it is set to -1 after a reboot choice.
     */
    private int updateState;

    /**
     * Null until setDeviceInfo or the first poll reply stores one; every is* query returns false
     * while it is null.
     */
    protected DeviceInfo mDeviceInfo = null;
    
    /**
     * Progress-polling timer, created on upgrade confirmation and cancelled on download completion
     * or by cancelGetDownloadProgress.
     */
    private Timer timer;
    private Timer mTimerRebootEnd = null;
    
    /**
     * Set only when the device allows upgrading without a card; once true, it stays true for this
     * instance and selects the single-button reboot dialog.
     */
    private boolean mAllowUpdateWithoutTf = false;
    
	public interface onCheckVersionCallback
	{
		public void onCheckVersion(boolean bCheckSuccess, boolean bNeedUpdate, boolean bForceUpdate, String strUpdateUrl, String strNewVersion, String strMessage);
		public void onGetCameraCurrentVersion(String strVersion);
	}
    
    public static void saveUpdateUrl(ActivityHelper helper, String strUID, 
    		String strUpdateUrl)
    {
    	helper.saveConfig(strUID + SAVE_PREFERENCE_KEY_UPDATEURL, strUpdateUrl);
    	mStrUpdateUrl = strUpdateUrl;
    }
    
    /**
     * Overwrites the shared static URL with whatever the config returns for this UID.
     */
    public static String getUpdateUrlFromPreference(ActivityHelper helper, String strUID)
    {
    	mStrUpdateUrl = 
    			helper.getConfig(strUID + SAVE_PREFERENCE_KEY_UPDATEURL);
    	return mStrUpdateUrl;
    }
    
    public void setActivity(BaseActivity activity)
    {
    	mActivity = activity;
    }
    
    /**
     * With a null camera, returns without calling the callback. A non-empty cached firmware
     * version is reported at once, with no query. Otherwise the camera is connected and queried,
     * and the result is cached on the camera, so later calls take the fast path. On a query error
     * only onCheckVersion(false, ...) fires, and onGetCameraCurrentVersion is not called.
     */
    public static void getCurrentVersion(final AntsCamera antsCamera, final boolean bGetNewestVersion, 
    		final onCheckVersionCallback callback)
    {
    	if (antsCamera == null)
    	{
    		return;
    	}

		AntsLog.d("getCurrentVersion", antsCamera.getFirmwareVersion() + "");
        if (false == TextUtils.isEmpty(antsCamera.getFirmwareVersion()))
        {
        	final String version = antsCamera.getFirmwareVersion();
			callback.onGetCameraCurrentVersion(version);
    		if (bGetNewestVersion)
    		{
    			getNewestVersion(version,callback);
    		}
			
			return ;
        }
        
    	antsCamera.connectToCamera();
    	
    	AntsCameraGetDataHelper.doGetCameraVersion(antsCamera, new DoGetCameraVersionCallback(){

			@Override
			public void onResult(String version) 
			{
				Log.i(TAG, "doGetCameraVersion-onResult:" + version);
				antsCamera.setFirmwareVersion(version);
				
				callback.onGetCameraCurrentVersion(version);
        		if (bGetNewestVersion)
        		{
        			getNewestVersion(version, callback);
        		}
			}

			@Override
			public void onError(int errorCode) 
			{
				Log.i(TAG, "doGetCameraVersion-onError:" + errorCode);
				callback.onCheckVersion(false, false, false, "", "", "");
			}
    		
    	});
    }
    
    /**
     * Sends the current version to the server. Only reply code 20000 counts as success; any other
     * code, or an HTTP failure, reports a failed check with empty strings.
     */
    private static void getNewestVersion(final String version, final onCheckVersionCallback callback)
    {
    	HttpClient httpClient = new HttpClient();
    	httpClient.getDeviceNewestVersion(version, new JsonHttpResponseHandler()
    	{
     
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    						
    			int nCode = response.optInt("code");
    			Log.i(TAG, "getNewestVersion-onSuccess:" + nCode);
    			if (nCode == 20000)
    			{
    				boolean bNeedUpdate = response.optBoolean("needUpdate");
    				boolean bForceUpdate = response.optBoolean("forceUpdate");
    				String strUpdateUrl = response.optString("downloadPath");
    				String strNewVersion = response.optString("version");
    				String strMessage = response.optString("message");
    				
    				// Updated on every successful reply, even when no update is needed.
    				mStrUpdateUrl = strUpdateUrl;

    				if (!bNeedUpdate)
    				{
    					// With no update, the reported new version equals the current one; e.g.
    					// current "1.2", so "1.2" is passed as strNewVersion.
    					strNewVersion = version;
    				}
    				
    				Log.i(TAG, "getNewestVersion:" + strNewVersion + ";needUpdate:" + bNeedUpdate + ";forceUpadte:" + bForceUpdate);
    				callback.onCheckVersion(true, bNeedUpdate, bForceUpdate, strUpdateUrl, strNewVersion, strMessage);
    			}
    			else
    			{
    				callback.onCheckVersion(false, false, false, "", "", "");
    			}
    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
    			super.onFailure(statusCode, headers, e, errorResponse);
    			
				Log.i(TAG, "getNewestVersion-onFailure:" + statusCode);
    			callback.onCheckVersion(false, false, false, "", "", "");
    		}
    	});    	
    }
    
    /**
     * Queries device info and then takes one of three paths. Interface version 1 with
     * updateWithoutTf 1 upgrades without checking the card. A non-positive total or free size
     * shows an insert-card dialog and calls onTFCardError. Any other case upgrades. In both
     * upgrade paths, progress is shown only when a progress bar was passed. On a query error,
     * onGetTFCardFailed is called and the bar is left as is.
     */
    public void checkSDCardInfoAndDoUpgrade(final AntsCamera antsCamera, 
    		final MyProgressBar progressBar,
    		final onDoUpdateCallback callback)
    {
    	AntsCameraGetDataHelper.getDeviceInfo(antsCamera, new GetDeviceInfoCallback()
    	{

			@Override
			public void onError(int errorCode) 
			{
				callback.onGetTFCardFailed(errorCode);
			}

			@Override
			public void onData(DeviceInfo deviceInfo)
			{
				if (progressBar != null)
				{
					progressBar.dismiss();
				}
				
				if (deviceInfo.interfaceVersion == 1 && deviceInfo.updateWithoutTf == 1)
				{
					//允许无tf卡升级
					mAllowUpdateWithoutTf = true;
					doUpgrade(antsCamera, 
							mStrUpdateUrl, callback,
							(progressBar == null) ? false : true);
				}				
				else if (deviceInfo.totalSize <= 0 || deviceInfo.freeSize <= 0)
				{
					// The dialog needs a live activity, but onTFCardError is called either way.
					if (mActivity != null && !mActivity.isFinishing())
					{
						SimpleDialogFragment.createBuilder(mActivity,
								mActivity.getSupportFragmentManager())
								.setMessage(mActivity.getString(R.string.please_insert_sdcard))
								.setPositiveButtonText(mActivity.getString(R.string.ok))
								.setCancelableOnTouchOutside(true).show();
					}
					callback.onTFCardError();
				}
				else
				{
					doUpgrade(antsCamera, 
							mStrUpdateUrl, callback,
							(progressBar == null) ? false : true);
				}
			}
    		
    	});
    }
    
    /**
     * Stops only the polling; the progress dialog and the keep-screen-on flag are left alone.
     */
    public void cancelGetDownloadProgress(){
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }
	
	/**
	 * Returns the URL unchanged.
	 */
	private static String getEncodeUrl(String strUrl)
	{
		return strUrl;
	}
	
	/**
	 * Stores the callback and camera before the URL check, so the reboot step can use them later.
	 * If the user confirms, it sends the upgrade command without waiting for a result, keeps the
	 * screen on and starts polling. The progress dialog is always created but shown only when
	 * isShowProgress is set; showDownloadProgressBar can show it later.
	 */
	private void doUpgrade(final AntsCamera antsCamera, 
			final String strUpdateUrl, final onDoUpdateCallback callback, final boolean isShowProgress)
	{
    	String strTitle = ((BaseActivity)mActivity).getString(R.string.camera_upgrade);
    	String strMsg = ((BaseActivity)mActivity).getString(R.string.sure_to_camera_upgrade);
    	
    	if (mActivity.isFinishing())
    	{
    		return ;
    	}
		mRebootCallback = callback;
		mAntsCamera = antsCamera;
		// A null URL reports request code 400 to the negative-button callback, and the dialog is
		// not shown.
		if (strUpdateUrl == null && callback != null)
		{
			callback.onUpgradeNegativeButtonClicked(400);
			return ;
		}
   		((BaseActivity)mActivity).getHelper().showCustomDialog(
				((BaseActivity) mActivity).getSupportFragmentManager(),
				strTitle, strMsg,
				new CustomDialogCallback(){
					
					// One task per confirmation dialog; it runs on the Timer's background thread,
					// not the UI thread.
					private TimerTask task = new TimerTask() {
						@Override
						public void run() {
							doGetUpgradeInfo(antsCamera);
						}
					};		
					
					@Override
					public void onPositiveButtonClicked(final int requestCode) 
					{
						isUpdateButtonClicked = true;
						String strUpdateUrlEncoded = DeviceVersionCtrl.getEncodeUrl(strUpdateUrl);
						AntsCameraGetDataHelper.doSendUpgradeCommand(antsCamera,
								strUpdateUrlEncoded, 
								null);
						mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						timer = new Timer();
						mProgressDialog = MyProgressDialogFragment.createDialog(mActivity.getString(R.string.downloading), 100);
						// 5000 ms delay, 2000 ms period: polls at 5 s, 7 s, 9 s and so on after
						// confirmation.
						timer.scheduleAtFixedRate(task, 5000, 2000);
						if(isShowProgress){
							mProgressDialog.setProgress(0);
							mProgressDialog.show(mActivity);
						}
						
						
						callback.onUpgradePositiveButtonClicked(requestCode);
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) 
					{
						super.onNegativeButtonClicked(requestCode);
						
						callback.onUpgradeNegativeButtonClicked(requestCode);
					}

					@Override
					public void onCancelled(int requestCode) 
					{
						super.onCancelled(requestCode);

						callback.onUpgradeCancelled(requestCode);
					}			
				});   		
	}
	
	/**
	 * On the first call (no stored info), storing waits for a version check on mAntsCamera; a
	 * successful check with no update forces the stored state to upgraded. If mAntsCamera is null,
	 * that check returns early and nothing is stored. Later calls carry an existing upgraded state
	 * over to the new data.
	 */
	public void setDeviceInfo(final MsgAVIoctrlDeviceInfoRespData data)
	{
		if (mDeviceInfo == null)
		{
			getCurrentVersion(mAntsCamera, true, new onCheckVersionCallback()
			{

				@Override
				public void onCheckVersion(
						boolean bCheckSuccess,
						boolean bNeedUpdate,
						boolean bForceUpdate,
						String strUpdateUrl,
						String strNewVersion,
						String strMessage) 
				{
					int nUpdateState = STATE_INIT;
					if (bCheckSuccess && !bNeedUpdate)
					{
						nUpdateState = STATE_UPGRADED;
					}
					setDeviceInfoAndNoticeChanged(data, 
							nUpdateState);
				}

				@Override
				public void onGetCameraCurrentVersion(String strVersion)
				{
				}
			});
		}
		else
		{
			int nUpdateState = mDeviceInfo.updateState;

			setDeviceInfoAndNoticeChanged(data, 
					nUpdateState);			
		}
	}
	
	/**
	 * A device-reported upgraded (3) is reset to init, so only nUpdateState can mark it upgraded;
	 * e.g. update_stat 3 with nUpdateState 0 stores 0.
	 */
	private void setDeviceInfoAndNoticeChanged(MsgAVIoctrlDeviceInfoRespData data, int nUpdateState)
	{
		if (data.update_stat == STATE_UPGRADED)
		{
			data.update_stat = STATE_INIT;
		}
		mDeviceInfo = new DeviceInfo(data);
		if (nUpdateState == STATE_UPGRADED)
		{
			mDeviceInfo.updateState = STATE_UPGRADED;
		}
		setChanged();		
	}
	
	public boolean isUpdateDownloading()
	{
		 return (mDeviceInfo != null && mDeviceInfo.updateState == STATE_DOWNLOADING);
	}
	
	public boolean isUpdateDownloaded()
	{
		 return (mDeviceInfo != null && mDeviceInfo.updateState == STATE_DOWNLOADED);
	}
	
	public boolean isUpdateInited()
	{
		 return (mDeviceInfo != null && mDeviceInfo.updateState == STATE_INIT);
	}
	
	public boolean isUpgraded()
	{
		 return (mDeviceInfo != null && mDeviceInfo.updateState == STATE_UPGRADED);
	}
	
	/**
	 * Returns 0 before any device info has arrived.
	 */
	public int getUpdateDownloadProgress()
	{
		return (mDeviceInfo == null) ? 0: (int)mDeviceInfo.percent;
	}

	/**
	 * The dialog exists only after an upgrade was confirmed, so this does nothing before that.
	 */
	public void showDownloadProgressBar()
	{
    	if (!mActivity.isFinishing() 
    			&& isUpdateDownloading() && mProgressDialog != null)
    	{
    		mProgressDialog.show(mActivity);
    	}
	}
	
	/**
	 * Handles each poll reply: progress moves only on positive percents, and the stored info is
	 * replaced and observers notified each time. On the first reply reporting downloaded, it
	 * clears keep-screen-on, resets the NEED_UPDATE and UPDATE_FIRST_DAY configs for this UID,
	 * stops polling and starts the reboot prompt.
	 */
	private GetDeviceInfoCallback getUpgradeInfoCallback = 
			new GetDeviceInfoCallback() 
	{

		@Override
		public void onData(DeviceInfo deviceInfo) 
		{
			if(deviceInfo.percent > 0 && mProgressDialog != null){
				mProgressDialog.setProgress(deviceInfo.percent);
				progress = deviceInfo.percent;
			}
			mDeviceInfo = deviceInfo;
			setChanged();
			
	    	if (deviceInfo.updateState == DeviceVersionCtrl.STATE_DOWNLOADED && 
	    			updateState != DeviceVersionCtrl.STATE_DOWNLOADED)
	    	{
	    		mProgressDialog.setProgress(100);
	    		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    		mActivity.getHelper().saveConfig("NEED_UPDATE" + mAntsCamera.getUID(), false);

	    		//重置更新得到的初始时间，key值是"UPDATE_FIRST_DAY" + getUID()。
	    		mActivity.getHelper().saveConfig("UPDATE_FIRST_DAY" + mAntsCamera.getUID(), -1);

	    		setUpdateState(deviceInfo.updateState);
	    		if(timer != null){
		    		timer.cancel();
		    		timer = null;
	    		}
	    		doUpgradeImmediately(mAntsCamera,mRebootCallback);
	    	}
		}

		// Poll errors are ignored; the timer keeps polling.
		@Override
		public void onError(int errorCode) 
		{
		}
		
	};
	
	private void doGetUpgradeInfo(final AntsCamera antsCamera)
	{
		AntsCameraGetDataHelper.getUpgradeInfo(antsCamera, 
				getUpgradeInfoCallback);
	}
	
	private void doRebootDevice(final AntsCamera antsCamera)
	{
		AntsCameraGetDataHelper.rebootDevice(antsCamera);
	}
	
	/**
	 * Sets only the internal once-per-upgrade guard, not the device's state.
	 */
	public void setUpdateState(int nState)
	{
		updateState = nState;
	}
	
	/**
	 * Does nothing before device info exists; the value is narrowed to a byte.
	 */
	public void setDeviceUpdateState(int nState)
	{
		if (mDeviceInfo != null)
		{
			mDeviceInfo.updateState = (byte)nState;
		}
	}
    
	/**
	 * Marks the object changed and notifies at once (with a null argument), so every setChanged
	 * call here reaches observers right away.
	 */
	@Override
	protected void setChanged()
	{
		super.setChanged();
		super.notifyObservers();
	}
    
    public interface onDoUpdateCallback extends onRebootCallback
    {
		public void onUpgradePositiveButtonClicked(int requestCode);
		public void onUpgradeNegativeButtonClicked(int requestCode);
		public void onUpgradeCancelled(int requestCode);
		public void onGetTFCardFailed(int errorCode);
		public void onTFCardError();
    }
    
    public interface onRebootCallback
    {
		public void onRebootPositiveButtonClicked(int requestCode);
		public void onRebootNegativeButtonClicked(int requestCode);
		public void onRebootCancelled(int requestCode);
    }
    
    /**
     * Returns at once with a null camera. Otherwise, after 500 ms on the main thread, it closes
     * the progress dialog and shows a reboot prompt. The no-card variant has only OK and cannot be
     * cancelled; the card variant adds Cancel. Confirming reboots the device, reports it, resets
     * the guard and starts watching for the reboot to end. Exceptions while showing the dialog are
     * swallowed.
     */
    public void doUpgradeImmediately(final AntsCamera antsCamera, 
    		final onRebootCallback callback)
    {
    	if (antsCamera == null)
    	{
    		return;
    	}
    	this.mAntsCamera = antsCamera;
    	mRebootCallback = callback;
    	isDownloadSuccess = true;
    	mHandler.postDelayed(new Runnable()
        {
			@Override
			public void run()
			{
	    		if (mProgressDialog != null && mProgressDialog.isVisible())
				{
					mProgressDialog.dismissAllowingStateLoss();
				}

	    		try
	    		{		    		
				    if (mAllowUpdateWithoutTf)
					{
				    	SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
						.setTitle(null)
						.setMessage(mActivity.getString(
										R.string.sure_to_reboot_upgrade)
										
										)
										.setCancelable(false)
						.setPositiveButtonText(
								mActivity.getString(R.string.ok))
						.setCustomDialogListener(new CustomDialogCallback()
						{
							@Override
							public void onPositiveButtonClicked(int requestCode)
							{
								doRebootDevice(antsCamera);
								mActivity.getHelper().showMessage(
				    					R.string.reboot_message_send_success);
				    			if (mRebootCallback != null)
				    			{
				    				mRebootCallback.onRebootPositiveButtonClicked(requestCode);
				    			}
				    			// -1 matches no state code, so a later "downloaded" reply would
				    			// run the completion handling again.
				    			setUpdateState(-1);
								checkRebootEnd();
							}
						}).show();	    
					}
					else
					{
						SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
						.setTitle(null)
						.setMessage(mActivity.getString(
										R.string.sure_to_reboot_upgrade_tf)
										
										)
						.setPositiveButtonText(
								mActivity.getString(R.string.ok))
						.setNegativeButtonText(
								mActivity.getString(R.string.cancel))
						.setCustomDialogListener(new CustomDialogCallback()
						{
							@Override
							public void onNegativeButtonClicked(int requestCode)
							{
								if (mRebootCallback != null)
				    			{
									mRebootCallback.onRebootNegativeButtonClicked(requestCode);
				    			}
								
								// Cancel resets the guard but starts no reboot check.
								setUpdateState(-1);
							}

							@Override
							public void onPositiveButtonClicked(int requestCode)
							{
								doRebootDevice(antsCamera);
				    			mActivity.getHelper().showMessage(
				    					R.string.reboot_message_send_success);
				    			
				    			if (mRebootCallback != null)
				    			{
				    				mRebootCallback.onRebootPositiveButtonClicked(requestCode);
				    			}
				    			setUpdateState(-1);
								checkRebootEnd();
							}
						}).show();

					}
	    		}
	    		catch (Exception e)
	    		{
	    		}
			}
        }, 500);
    }
    
    /**
     * Starts at most one watcher: the first reconnect attempt is 60 s later, then one every 60 s
     * until endCheckReboot cancels it.
     */
    private void checkRebootEnd()
    {
    	if (mTimerRebootEnd == null)
    	{
    		mTimerRebootEnd = new Timer();
    		TimerTask ttRebootEnd = new TimerTask()
    		{
				@Override
				public void run()
				{
					connectWithRetry();
				}
				
    		};

    		mTimerRebootEnd.schedule(ttRebootEnd, 1000*60, 1000*60);
    	}
    }
    
    /**
     * The retry helper is created lazily and reused; only a successful connection is acted on, and
     * the other callbacks are ignored.
     */
    protected void connectWithRetry()
    {
    	if (mAntsCameraRetryConnected == null)
    	{
    		mAntsCameraRetryConnected = new AntsCameraRetryConnected(mActivity);
    	}
    	
    	mAntsCameraRetryConnected.connectWithRetry(
    			mAntsCamera, new AntsCameraRetryConnectedCallback()
    			{

					@Override
					public void onConnected() 
					{
						onRebootEnd();
					}

					@Override
					public void onReceiveErrorState(int errorCode)
					{
					}

					@Override
					public void onRefreshPassword(String password)
					{
					}

					@Override
					public void onRefreshPasswordError(String password)
					{
					}
    			
    			});
    }
    
    /**
     * Does nothing when no device info is stored, and then the reconnect timer keeps running;
     * otherwise it marks the state upgraded, stops the timer and notifies observers.
     */
    protected void onRebootEnd()
    {
    	if (mDeviceInfo != null)
    	{
    		mDeviceInfo.updateState = STATE_UPGRADED;
        	endCheckReboot();
    		setChanged();
    	}
    }
    
    public void endCheckReboot()
    {
    	if (mTimerRebootEnd != null)
		{
    		mTimerRebootEnd.cancel();
			mTimerRebootEnd = null;
		}
    }
    	
	public void setCamera(AntsCamera camera){
		this.mAntsCamera = camera;
	}
	
	public int getProgress(){
		return progress;
	}
	
	public boolean getIsUpdateButtonClicked(){
		return isUpdateButtonClicked;
	}
	
	/**
	 * Clears both flags; progress and the update states are untouched.
	 */
	public void resetUpdateResult(){
		this.isUpdateButtonClicked = false;
		this.isDownloadSuccess = false;
	}
	
	public boolean getIsDownloadSuccess(){
		return isDownloadSuccess;
	}
}
