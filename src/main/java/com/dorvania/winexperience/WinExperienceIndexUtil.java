/*
 * Runs and scores a five-part health check for one camera: firmware update state, intranet and
 * internet packet loss, the device's network mode and the TF card. Each part is an item in
 * mLsWinExperienceItem whose nScore is summed by calculateWinExperience. Results are saved per
 * device UID, so calculateScoreFromPreference or checkInited can rebuild the items without a live
 * check. A live run connects the camera and arms a 50-second timeout; on retry, a background
 * thread then polls the camera for check data until terminateCheck ends the run. Observers get the
 * UID when an item changes and a WinExperienceCheckingStateEnum for the run state, and release
 * drops the DevicesManager registration.
 */
package com.dorvania.winexperience;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.dorvania.camera.sdk.MsgAVIoctrlDeviceInfoRespCtrl;
import com.dorvania.camera.sdk.MsgAVIoctrlDeviceInfoRespCtrl.MsgAVIoctrlDeviceInfoRespDataCallback;
import com.dorvania.check.InternetCheckResponse.RESPONSE_RESULT_MODE;
import com.dorvania.check.IntranetCheck;
import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.util.AntsCameraRetryConnected;
import com.dorvania.util.AntsCameraRetryConnected.AntsCameraRetryConnectedCallback;
import com.dorvania.version.DeviceVersionCtrl;
import com.dorvania.version.DeviceVersionCtrl.onDoUpdateCallback;
import com.dorvania.version.DeviceVersionCtrl.onRebootCallback;
import com.dorvania.version.DevicesVersionManager;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.winexperience.WinExperienceItemUtil.WinExperienceItemId;
import com.dorvania.yicamera.R;
import com.tutk.IOTC.MsgAVIoctrlDeviceInfoRespData;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Observers must check the argument type. The overridden setChanged notifies with the UID String
 * on every item change, while sendStateNotify goes through super.setChanged and passes a
 * WinExperienceCheckingStateEnum.
 */
public class WinExperienceIndexUtil extends Observable implements Observer {

	private BaseActivity mActivity = null;
	private Context mContext = null;
	/**
	 * Replaced in update() whenever DevicesManager notifies and still has a record for this UID.
	 */
	private DeviceInfo mDeviceInfo = null;
	private AntsCamera mAntsCamera = null;
	private AntsCameraRetryConnected mAntsCameraRetryConnected = null;
	/**
	 * Holds the latest check or device-info reply. The check*Item methods read from it only when
	 * it is non-null, and requestDataAndCheck clamps its two loss rates to at least 0 before use.
	 */
	private MsgAVIoctrlDeviceInfoRespData mMsgAVIoctrlDeviceInfoRespData = null;
	private ActivityHelper mHelper;
	/**
	 * True while the waitAndGetCheckData thread is still expecting a check-state reply.
	 * isInChecking counts it, so a run does not look finished before the reply lands.
	 */
	private boolean mIsRequestDeviceInfoRespData = false;
	/**
	 * Set when a check-state reply is accepted. The polling loop stops on it, and
	 * terminateWaitAndGetCheckDataThread only ends the run while it is still false.
	 */
	private boolean mIsGetDeviceInfoRespData = false;
	/**
	 * Starts true and is cleared by retryCheck. It becomes true again when a current-interface
	 * device-net result is applied or a check is stopped, and waitDeviceNetCheck spins until it is
	 * true.
	 */
	private boolean mIsDeviceNetCheckEnd = true;

	/**
	 * One flag per item, true from the moment that item's check starts until its result is set;
	 * isInChecking ORs all of them.
	 */
	private boolean mIsUpdateChecking = false;
	private boolean mIsIntranetChecking = false;
	private boolean mIsInternetChecking = false;
	private boolean mIsDeviceNetChecking = false;
	private boolean mIsTfStateChecking = false;

	/**
	 * Polled every 100 ms by wait10S and wait5S and read directly by the background thread.
	 * Setting it in terminateCheck therefore makes a pending wait return within about one tick.
	 */
	private boolean mTerminateCheck = false;
	/**
	 * Guards against starting the upgrade flow twice. It is set in checkSDCardInfoAndDoUpgrade and
	 * cleared by the dialog's negative or cancel callbacks, or by any setShouldUpdateItem call
	 * that reaches its end.
	 */
	private boolean mInCheckSDCardInfoAndDoUpgrade = false;
	/**
	 * Latched to true when update state 1 is shown; after that, setShouldUpdateItem ignores state
	 * 0 for display.
	 */
	private boolean mIsNewest = false;
	
	private Timer mTimerTimeout = null;
	private Timer mTimerRequestDeviceInfoRespData = null;
	/**
	 * Per-item timeouts keyed by item id. checkEndAndNotify cancels each of them and clears the
	 * map once no item is checking.
	 */
	private Map<WinExperienceItemId, Timer> mMapTimerTimeout = new HashMap<WinExperienceItemId, Timer>();
	/**
	 * Milliseconds, i.e. 50 seconds, used both for the whole-run timeout and for each item
	 * timeout. The background wait path alone can take up to about 40 s (10 + 5 + 5 × 5).
	 */
	private static final int CHECK_TIMEOUT = 50000;
	/**
	 * Passed to goLive and incremented on each startCameraPlay. stopCameraPlay only pauses once it
	 * has moved past 1, and checkAndStopPlayThenReconnect resets it.
	 */
	private int nUseCount = 1;
	
	private MyProgressBar mProgressBar;
	
	private ArrayList<WinExperienceItemUtil> mLsWinExperienceItem = new ArrayList<WinExperienceItemUtil>();
	
	/**
	 * Set by the connect callback in initAntsCamera and cleared on each new connect or error
	 * state. checkConnectStateAndShowMessage uses it to decide whether to reconnect.
	 */
	private boolean mIsConnectedForChecking = false;

	public WinExperienceIndexUtil(Context context, DeviceInfo deviceInfo,
			ActivityHelper activityHelper) {
		mContext = context;
		mDeviceInfo = deviceInfo;
		mHelper = activityHelper;
		// Matched by deleteObserver in release.
		DevicesManager.getInstance().addObserver(this);
	}

	/**
	 * Stops everything, including the heartbeat, before it clears the items. It also removes the
	 * observer registration with DevicesManager.
	 */
	public void release() {
		stopConnect();
		mLsWinExperienceItem.clear();
		DevicesManager.getInstance().deleteObserver(this);
	}

	public void stopConnect() {
		// isStopRequestData true also cancels the 5-second device-info heartbeat, so
		// terminateCheck runs its own stopRetryConnect. The call below then only repeats stopPlay
		// for type-1 cameras.
		terminateCheck(false, true);
		mIsDeviceNetCheckEnd = true;
		stopRetryConnect();
	}

	/**
	 * Releases the retry-connect helper so the next initAntsCamera builds a fresh one. Play is
	 * stopped only for camera type 1; other types are left as they are.
	 */
	protected void stopRetryConnect() {
		if(mAntsCameraRetryConnected != null) {
			mAntsCameraRetryConnected.release();
			mAntsCameraRetryConnected = null;
		}
		if(mAntsCamera != null && mAntsCamera.getCameraType() == 1) {
			mAntsCamera.stopPlay();
		}
	}

	public void setActivity(BaseActivity activity) {
		mActivity = activity;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public int getItemCount() {
		return mLsWinExperienceItem.size();
	}

	public String getDeviceUid() {
		return(mDeviceInfo.UID);
	}

	public WinExperienceItemUtil getItemByPos(int nPos) {
		return(mLsWinExperienceItem.get(nPos));
	}

	/**
	 * When a run is already active, returns the current summed score without starting another.
	 * Otherwise it connects the camera and arms the 50-second timeout. With bRetry the checks run
	 * asynchronously and 0 is returned; without it, only missing items are built and the sum is
	 * returned at once.
	 */
	public int checkAndCalculateWinExperience(boolean bRetry) {
		int nScore = 0;
		if(isInChecking()) {
			nScore = calculateWinExperience();
		}
		else {
			initAntsCamera();
			checkTimeout();
			if(bRetry) {
				retryCheck(true);
			}
			else {
				nScore = doCheckAllItemsAndcalculateScore(false);
			}
		}
		return(nScore);
	}
	
	/**
	 * mTerminateCheck must be cleared before the background thread starts, or its first wait would
	 * return at once and end the run. The items are reset to their waiting display before play and
	 * polling begin.
	 */
	private void retryCheck(boolean isCheckUpdate) {
		mIsDeviceNetCheckEnd = false;
		mTerminateCheck = false;
		initItemWithRecheck(isCheckUpdate);
		startCameraPlay(0);
		waitAndGetCheckData(isCheckUpdate);
	}
	
	/**
	 * Puts every item back to its waiting display and clears its ignored mark. A missing
	 * SHOULD_UPDATE item makes it return early, but the four later lookups expect their items to
	 * exist already, as checkInited or calculateScoreFromPreference create them.
	 */
	private void initItemWithRecheck(boolean isCheckUpdate) {
		if(isCheckUpdate) {
			WinExperienceItemUtil itemShouldUpdate = getItem(WinExperienceItemId.SHOULD_UPDATE);
			if(itemShouldUpdate == null) {
				return;
			}
			itemShouldUpdate.hasIgnored = false;
			// 6 is the checking state of setShouldUpdateItem. The TF item uses state 6 the same
			// way below, and -1 puts a loss-rate item into its waiting display.
			setShouldUpdateItem(itemShouldUpdate, 6);
		}
		WinExperienceItemUtil itemIntranetCheck = getItem(WinExperienceItemId.INTRANET_CHECK);
		itemIntranetCheck.hasIgnored = false;
		setIntranetCheckItem(itemIntranetCheck, -1);
		WinExperienceItemUtil itemInternetCheck = getItem(WinExperienceItemId.INTERNET_CHECK);
		itemInternetCheck.hasIgnored = false;
		setInternetCheckItem(itemInternetCheck, -1);
		WinExperienceItemUtil itemDeviceNetCheck = getItem(WinExperienceItemId.DEVICENET_CHECK);
		itemDeviceNetCheck.hasIgnored = false;
		setDeviceNetCheckItem(itemDeviceNetCheck, RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_WAIT);
		WinExperienceItemUtil itemTfCardState = getItem(WinExperienceItemId.TFCARD_STATE);
		itemTfCardState.hasIgnored = false;
		// The total 9 is not read for state 6, which has its own case ahead of the capacity
		// scoring in the default branch.
		setTfCardStateItem(itemTfCardState, 6, 9);
	}

	private void checkItemDefaultValueForTerminate(boolean bTimeout) {
		checkItemDefaultValueForTerminate(WinExperienceItemId.SHOULD_UPDATE, bTimeout);
		checkItemDefaultValueForTerminate(WinExperienceItemId.INTRANET_CHECK, bTimeout);
		checkItemDefaultValueForTerminate(WinExperienceItemId.INTERNET_CHECK, bTimeout);
		checkItemDefaultValueForTerminate(WinExperienceItemId.DEVICENET_CHECK, bTimeout);
		checkItemDefaultValueForTerminate(WinExperienceItemId.TFCARD_STATE, bTimeout);
	}

	/**
	 * Only items whose preference key is still at its default, meaning they got no result in this
	 * run, switch to their terminate value. The value is saved only on timeout, so a user stop
	 * changes the display but not what calculateScoreFromPreference later loads.
	 */
	private void checkItemDefaultValueForTerminate(WinExperienceItemId id, boolean bTimeout) {
		WinExperienceItemUtil item = getItem(id);
		if(item != null && item.isPrefenceKeyDefaultValue()) {
			int nTerminateValue = item.getTerminateValue();
			setItemValueByValue(item, nTerminateValue, -1); // 加载前以 失败 显示界面
			if(bTimeout) { // 超时才保存中断状态到配置文件
				item.saveItem(mHelper, mDeviceInfo.UID, nTerminateValue, -1);
			}
		}
	}

	/**
	 * Starts play on the channel, goes live with the current nUseCount and then increments it, so
	 * the first call passes 1 and leaves 2 behind.
	 */
	private void startCameraPlay(int channel) {
		if(mAntsCamera != null) {
			mAntsCamera.startPlay(channel);
			mAntsCamera.goLive(nUseCount ++);
		}
	}

	/**
	 * One-shot timer that, after CHECK_TIMEOUT, ends the run as a timeout, which also saves
	 * terminate values for unfinished items. The task runs on the Timer thread, not the main
	 * thread.
	 */
	private void checkTimeout() {
		TimerTask ttTimeout = new TimerTask() {
			public void run() {
				terminateCheck(true, false);
				if(mTimerTimeout != null) {
					mTimerTimeout.cancel();
					mTimerTimeout = null;
				}
			}
		};

		mTimerTimeout = new Timer();// 检测超时
		mTimerTimeout.schedule(ttTimeout, CHECK_TIMEOUT);
	}

	/**
	 * Arms a timeout for one item that ends only that item's check. When it fires, the task
	 * removes and cancels the id's entry in mMapTimerTimeout.
	 */
	private void checkItemTimeout(final WinExperienceItemId id) {
		Timer timer = mMapTimerTimeout.get(id);
		if(timer == null) {
			timer = new Timer();
		}
		TimerTask ttTimeout = new TimerTask() {
			public void run() {
				terminateCheck(id, true);
				Timer timer = mMapTimerTimeout.remove(id);
				if(timer != null) {
					timer.cancel();
				}
			}
		};
		timer.schedule(ttTimeout, CHECK_TIMEOUT);
	}

	/**
	 * True while any item flag or the pending check-state request is set. checkEndAndNotify sends
	 * the end state only when this is false.
	 */
	public boolean isInChecking() {
		Log.i(TAG, "isInChecking:" + mIsUpdateChecking + "," + mIsIntranetChecking + "," 
				+ mIsInternetChecking + "," + mIsDeviceNetChecking + "," 
				+ mIsTfStateChecking + "," + mIsRequestDeviceInfoRespData);
		return(mIsUpdateChecking || mIsIntranetChecking || mIsInternetChecking || mIsDeviceNetChecking || mIsTfStateChecking || mIsRequestDeviceInfoRespData);
	}

	/**
	 * Returns true and shows the wait message while a run is active, so callers can refuse a
	 * second start.
	 */
	public boolean checkIsInCheckingAndShowPrompt() {
		boolean bCheckResult = false;
		if(isInChecking()) {
			mHelper.showMessage(R.string.winexperience_info_wait);
			bCheckResult = true;
		}
		return(bCheckResult);
	}

	/**
	 * Sets the five item flags together but leaves mIsRequestDeviceInfoRespData, which
	 * terminateCheck clears separately.
	 */
	private void resetCheck(boolean bLable) {
		mIsUpdateChecking = bLable;
		mIsIntranetChecking = bLable;
		mIsInternetChecking = bLable;
		mIsDeviceNetChecking = bLable;
		mIsTfStateChecking = bLable;
	}

	private void resetItemCheckLable(WinExperienceItemId id) {
		setItemCheckLable(id, false);
	}

	/**
	 * Unknown ids fall to the default branch and change no flag.
	 */
	private void setItemCheckLable(WinExperienceItemId id, boolean bLable) {
		switch(id) {
		case SHOULD_UPDATE:
			mIsUpdateChecking = bLable;
			break;
		case INTRANET_CHECK:
			mIsIntranetChecking = bLable;
			break;
		case INTERNET_CHECK:
			mIsInternetChecking = bLable;
			break;
		case DEVICENET_CHECK:
			mIsDeviceNetChecking = bLable;
			break;
		case TFCARD_STATE:
			mIsTfStateChecking = bLable;
			break;
		default:
			break;
		}
	}

	// 网络信息
	private void waitAndGetCheckData(final boolean isCheckUpdate) {
		if(mAntsCamera != null) {
			sendCheckStartNotify();
			// Set before any reply can arrive. This keeps isInChecking true for the whole wait and
			// lets the reply callback tell a live request from a stale one.
			mIsRequestDeviceInfoRespData = true;
			Log.i(TAG, "prepare restart check device");
			AntsCameraGetDataHelper.restartCheckDevice(mAntsCamera);
			// Cleared after the restart request so a flag left from an earlier run does not end
			// the new loop at once.
			mIsGetDeviceInfoRespData = false;
			mMsgAVIoctrlDeviceInfoRespData = null;

			// Timeline: wait up to 10 s, send the waiting notice, wait 5 s, then run up to five
			// rounds of a 5-second wait followed by a request. Each wait returns early once
			// mTerminateCheck is set. The fifth request (i_req 4) accepts any non-null reply, even
			// one whose check_stat is not 1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					wait10S();
					if(mTerminateCheck) {
						terminateWaitAndGetCheckDataThread();
					}
					else {
						if(!isCheckUpdate) {
							mIsUpdateChecking = false;//局域网检测不需检测update
						}
						if(!mTerminateCheck) { // 中断时，不刷新界面
							Log.i(TAG, "prepare get main channel");
							sendWaitingNotify();
							wait5S();
							for(int i_req = 0;i_req < 5;i_req ++) {
								wait5S();
								if(mIsGetDeviceInfoRespData || mTerminateCheck) {
									break;
								}
								requestDataAndCheck(i_req == 4);
							}
							// Forced true after the loop, so the call below leaves the run open
							// even when no reply was accepted. The run then ends through a reply
							// callback or the run timeout.
							mIsGetDeviceInfoRespData = true;
							terminateWaitAndGetCheckDataThread();
						}
						else {
							terminateWaitAndGetCheckDataThread();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Ends the run as a timeout only when no check-state reply was accepted; otherwise it only
	 * logs and leaves the reply callback to finish the run.
	 */
	private void terminateWaitAndGetCheckDataThread() {
		if(!mIsGetDeviceInfoRespData) {// 没收到check_state就退出，清空标志
			mIsRequestDeviceInfoRespData = false;
			mIsGetDeviceInfoRespData = false;
			terminateCheck(true, false);
		}
		Log.i(TAG, "waitAndGetCheckData end");
	}

	/**
	 * Each round registers a new callback, so replies to earlier rounds can still arrive. Only a
	 * non-null reply with check_stat 1, or any non-null reply on the last round, is kept.
	 */
	protected void requestDataAndCheck(final boolean isLastCheck) {
		AntsCameraGetDataHelper.requestCheckState(mAntsCamera, new MsgAVIoctrlDeviceInfoRespCtrl.MsgAVIoctrlDeviceInfoRespDataCallback() {
			@Override
			public void onResponse(MsgAVIoctrlDeviceInfoRespData msgGetCheckStateResp) {
				if(msgGetCheckStateResp != null && (isLastCheck || msgGetCheckStateResp.check_stat == 1)) {
					mMsgAVIoctrlDeviceInfoRespData = msgGetCheckStateResp;
					Log.i(TAG, "request device info success-lossrate:" + mMsgAVIoctrlDeviceInfoRespData.lossrate);
					mIsGetDeviceInfoRespData = true;
					// Negative loss rates are clamped to 0 so the net items get scored;
					// setNetCheckItemExec treats a negative rate as still waiting.
					if(mMsgAVIoctrlDeviceInfoRespData.lossrate < 0) {
						mMsgAVIoctrlDeviceInfoRespData.lossrate = 0;
					}
					if(mMsgAVIoctrlDeviceInfoRespData.internet_lossrate < 0) {
						mMsgAVIoctrlDeviceInfoRespData.internet_lossrate = 0;
					}	
					// A reply that lands after the run was stopped, or after the request flag was
					// already cleared, only ends the run as a timeout and leaves the items
					// unrefreshed.
					if(mTerminateCheck || !mIsRequestDeviceInfoRespData) {
						mIsRequestDeviceInfoRespData = false;
						terminateCheck(true, false);
					}
					else {
						// bRetry true makes each doCheck* rebuild its item from the reply just
						// stored.
						doCheckIntranet(true);
						doCheckInternet(true);
						doCheckDeviceNet(true);
						// Cleared before the TF check so the checkEndAndNotify inside it sees
						// nothing pending and can send the end state.
						mIsRequestDeviceInfoRespData = false;
						doCheckTfCardState(true);
						terminateCheck(false, false);
					}
				}
			}
		});
	}

	/**
	 * While nUseCount is still 1, startCameraPlay has not run since the last reset, so there is no
	 * play to pause.
	 */
	protected void stopCameraPlay() {
		if(mAntsCamera != null && nUseCount != 1) {
			mAntsCamera.pause(true);
		}
	}

	/**
	 * Connects lazily on first access; later calls return the same camera without reconnecting.
	 */
	public AntsCamera getCamera() {
		if(mAntsCamera == null) {
			initAntsCamera();
		}
		return(mAntsCamera);
	}

	/**
	 * Ends the whole run. The flag stops the background thread's waits, and unfinished items get
	 * their terminate display, saved only when bTimeout. All flags are cleared, so
	 * checkEndAndNotify always sends the end state. The retry connection is dropped unless the
	 * device-info heartbeat still runs; isStopRequestData cancels that heartbeat first.
	 */
	public void terminateCheck(boolean bTimeout, boolean isStopRequestData) {
		mTerminateCheck = true;
		mIsDeviceNetCheckEnd = true;
		Log.i(TAG, "terminateCheck");

		if(isStopRequestData) {
			stopRequestMsgAVIoctrlDeviceInfoRespDate();
		}
		Log.i(TAG, "stop play");
		stopCameraPlay();

		// Nulled here, so the timeout task, which calls this method, finds the field already null
		// afterwards.
		if(mTimerTimeout != null) {
			mTimerTimeout.cancel();
			mTimerTimeout = null;
			Log.i(TAG, "checkTimeout cancel");
		}
		checkItemDefaultValueForTerminate(bTimeout); // 超时，检测被用户中断需要将检测结构修改为中断
		resetCheck(false);
		mIsRequestDeviceInfoRespData = false;
		checkEndAndNotify();
		if(!isHeartBeating()) {
			stopRetryConnect();
		}
	}
	
	/**
	 * Ends one item only: the run's terminate flag and timers stay as they are. The end state is
	 * sent only if no other item or request is still pending.
	 */
	public void terminateCheck(WinExperienceItemId id, boolean bTimeout) {
		Log.i(TAG, "terminateCheck");
		Log.i(TAG, "stop play");
		stopCameraPlay();
		checkItemDefaultValueForTerminate(id, bTimeout); // 超时，检测被用户中断需要将检测结构修改为中断
		resetItemCheckLable(id);
		if(!isInChecking()) {
			checkEndAndNotify();
		}
	}

	/**
	 * Starts a fixed-rate heartbeat that asks the camera for device info at once and then every 5
	 * seconds. isHeartBeating reports it as running while mTimerRequestDeviceInfoRespData is
	 * non-null.
	 */
	public void startRequestMsgAVIoctrlDeviceInfoRespDate() {
		initAntsCamera();
		startCameraPlay(0);
		
		mMsgAVIoctrlDeviceInfoRespData = null;
		mTimerRequestDeviceInfoRespData = new Timer();
		TimerTask ttRequestDeviceInfoRespData = new TimerTask() {
			public void run() {
				regetMsgAVIoctrlDeviceInfoRespDate();
			}
		};
		mTimerRequestDeviceInfoRespData.scheduleAtFixedRate(ttRequestDeviceInfoRespData, 0, 5 * 1000);
	}

	/**
	 * Does nothing when the heartbeat is not running; nulling the field is what makes
	 * isHeartBeating return false.
	 */
	public void stopRequestMsgAVIoctrlDeviceInfoRespDate() {
		if(mTimerRequestDeviceInfoRespData != null) {
			mTimerRequestDeviceInfoRespData.cancel();
			mTimerRequestDeviceInfoRespData = null;
		}
	}
	
	private boolean isHeartBeating() {
		return(mTimerRequestDeviceInfoRespData != null);
	}

	/**
	 * Runs on the heartbeat's Timer thread. It reconnects if the camera dropped, clears the cached
	 * device info for this UID, and hands each non-null reply to the device's version controller.
	 */
	private void regetMsgAVIoctrlDeviceInfoRespDate() {
		Log.i(TAG, "regetMsgAVIoctrlDeviceInfoRespDate start");
		if(!mAntsCamera.isConnected()) {
			initAntsCamera();
		}
		MsgAVIoctrlDeviceInfoRespCtrl.get().clearDeviceInfoData(mDeviceInfo.UID);
		MsgAVIoctrlDeviceInfoRespCtrl.get().requestDeviceInfo(mAntsCamera,
				new MsgAVIoctrlDeviceInfoRespDataCallback() {
			@Override
			public void onResponse(MsgAVIoctrlDeviceInfoRespData msgDeviceInfoGetResp) {
				Log.i(TAG, "regetMsgAVIoctrlDeviceInfoRespDate:" + msgDeviceInfoGetResp);
				if (msgDeviceInfoGetResp != null) {
					mMsgAVIoctrlDeviceInfoRespData = msgDeviceInfoGetResp;
					DeviceVersionCtrl control = DevicesVersionManager.get().getDeviceVersionCtrl(mAntsCamera, mActivity, mDeviceInfo.UID);
					control.setDeviceInfo(msgDeviceInfoGetResp);
				}
			}
		});
	}
	
	/**
	 * Up to 100 ticks of 100 ms, about 10 s, ending early on termination.
	 */
	protected void wait10S() {
		for(int i_time = 0;i_time < 100 && !mTerminateCheck;i_time ++) {
			waitAWhile(100);
		}
	}
	
	/**
	 * Up to 50 ticks of 100 ms, about 5 s, ending early on termination.
	 */
	protected void wait5S() {
		for(int i_time = 0;i_time < 50 && !mTerminateCheck;i_time ++) {
			waitAWhile(100);
		}
	}
	
	/**
	 * An interrupt only cuts the current sleep short; the wait loops keep counting ticks.
	 */
	protected void waitAWhile(long lMillionSec) {
		try {
			Thread.sleep(lMillionSec);
		} catch (InterruptedException e) {				
		}
	}

	/**
	 * The start notice goes out first, then TF, update, intranet, internet and device net are
	 * handled in that order. With bRetry false, only items that do not exist yet are built, so
	 * existing items keep their current scores.
	 */
	private int doCheckAllItemsAndcalculateScore(boolean bRetry) {
		sendCheckStartNotify();
		doCheckTfCardState(bRetry);
		doCheckUpdate(bRetry);
		doCheckIntranet(bRetry);
		doCheckInternet(bRetry);
		doCheckDeviceNet(bRetry);
		return(calculateWinExperience());
	}

	/**
	 * Plain sum of item scores, where checkByAPI has clamped each built score into 0..max; an
	 * empty list gives 0.
	 */
	public int calculateWinExperience() {
		int nScore = 0;
		if(mLsWinExperienceItem == null) {
			return(nScore);
		}
		for(WinExperienceItemUtil item : mLsWinExperienceItem) {
			nScore += item.nScore;
		}
		return(nScore);
	}

	/**
	 * While a check for this item is running, returns the existing item without a new check unless
	 * bRetry forces a rebuild; the four methods below follow the same rule.
	 */
	public WinExperienceItemUtil doCheckUpdate(boolean bRetry) {
		if(mIsUpdateChecking && !bRetry) {
			return(getItem(WinExperienceItemId.SHOULD_UPDATE));
		}
		mIsUpdateChecking = true;
		return(doCheckItem(WinExperienceItemId.SHOULD_UPDATE, bRetry));
	}
	
	public WinExperienceItemUtil doCheckIntranet(boolean bRetry) {
		if(mIsIntranetChecking && !bRetry) {
			return(getItem(WinExperienceItemId.INTRANET_CHECK));
		}
		mIsIntranetChecking = true;
		return(doCheckItem(WinExperienceItemId.INTRANET_CHECK, bRetry));
	}

	public WinExperienceItemUtil doCheckInternet(boolean bRetry) {
		if(mIsInternetChecking && !bRetry) {
			return(getItem(WinExperienceItemId.INTERNET_CHECK));
		}
		mIsInternetChecking = true;
		return(doCheckItem(WinExperienceItemId.INTERNET_CHECK, bRetry));
	}

	public WinExperienceItemUtil doCheckDeviceNet(boolean bRetry) {
		if(mIsDeviceNetChecking && !bRetry) {
			return(getItem(WinExperienceItemId.DEVICENET_CHECK));
		}
		mIsDeviceNetChecking = true;
		return(doCheckItem(WinExperienceItemId.DEVICENET_CHECK, bRetry));
	}

	public WinExperienceItemUtil doCheckTfCardState(boolean bRetry) {
		if(mIsTfStateChecking && !bRetry) {
			return(getItem(WinExperienceItemId.TFCARD_STATE));
		}
		mIsTfStateChecking = true;
		return(doCheckItem(WinExperienceItemId.TFCARD_STATE, bRetry));
	}

	/**
	 * Gives the item its full score, green mark and ignored state, then saves it for this UID.
	 */
	public void ignoreItem(WinExperienceItemId id) {
		WinExperienceItemUtil item = getItem(id);
		if(item != null) {
			item.nScore = item.getMaxScore();
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.hasIgnored = true;
			item.isShowIgnoreButton = true;
			item.nInfoRes = R.string.winexperience_info_ignore;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			setItem(item);

			item.saveItem(mHelper, mDeviceInfo.UID);
		}
	}

	/**
	 * Linear search by id; returns null when no item has that id yet.
	 */
	public WinExperienceItemUtil getItem(WinExperienceItemId id) {
		if(mLsWinExperienceItem != null) {
			for(WinExperienceItemUtil itemUtil : mLsWinExperienceItem) {
				if(itemUtil.index == id) {
					return(itemUtil);
				}
			}
		}
		return(null);
	}

	/**
	 * Replaces the item with the same id in place, keeping list order, or appends it. Either way
	 * the overridden setChanged notifies observers with the UID at once.
	 */
	private void setItem(WinExperienceItemUtil item) {
		int nItemCount = mLsWinExperienceItem.size();
		for(int i_item = 0;i_item < nItemCount;i_item ++) {
			WinExperienceItemUtil item_util = mLsWinExperienceItem.get(i_item);
			if(item_util.index == item.index) {
				mLsWinExperienceItem.set(i_item, item);
				setChanged();
				return;
			}
		}
		mLsWinExperienceItem.add(item);
		setChanged();
	}

	/**
	 * With bRetry or no existing item, a fresh item replaces the old one: its flag is raised, it
	 * is shown in its default state and it is then checked by checkByAPI. Otherwise the existing
	 * item is returned unchanged and no flag is raised.
	 */
	public WinExperienceItemUtil doCheckItem(WinExperienceItemId index, boolean bRetry) {
		WinExperienceItemUtil item = getItem(index);
		if(bRetry || item == null) {
			setItemCheckLable(index, true);
			item = new WinExperienceItemUtil(index);
			int nTitleRes = getTitleRes(index);
			item.nTitleRes = nTitleRes;
			initItem(item);
			checkByAPI(item);
		}
		return(item);
	}
	
	/**
	 * setItem runs before the display fields are set, so the item is already in the list; the
	 * setters then call setItem again and notify once more.
	 */
	private void initItem(WinExperienceItemUtil item) {
		setItem(item);
		switch(item.index) {
		case SHOULD_UPDATE:
			setShouldUpdateItem(item, item.getDefaultValue());
			break;
		case INTRANET_CHECK:
			setIntranetCheckItem(item, item.getDefaultValue());
			break;
		case INTERNET_CHECK:
			setInternetCheckItem(item, item.getDefaultValue());
			break;
		case DEVICENET_CHECK:
			setDeviceNetCheckItem(item, RESPONSE_RESULT_MODE.from(item.getDefaultValue()));
			break;
		case TFCARD_STATE:
			setTfCardStateItem(item, 6, 9);
			break;
		default:
			break;
		}	
	}

	/**
	 * Returns 0 for an id outside the five known ones.
	 */
	private int getTitleRes(WinExperienceItemId index) {
		int nTitleRes = 0;
		switch(index) {
		case SHOULD_UPDATE:
			nTitleRes = R.string.winexperience_shouldupdate_title;
			break;
		case INTRANET_CHECK:
			nTitleRes = R.string.winexperience_intranetcheck_title;
			break;
		case INTERNET_CHECK:
			nTitleRes = R.string.winexperience_internetcheck_title;
			break;
		case DEVICENET_CHECK:
			nTitleRes = R.string.winexperience_devicenetcheck_title;
			break;
		case TFCARD_STATE:
			nTitleRes = R.string.winexperience_tfcardstate_title;
			break;
		default:
			break;
		}
		return(nTitleRes);
	}

	/**
	 * Each branch reads the cached reply and does nothing when there is none, except
	 * SHOULD_UPDATE, which starts its own asynchronous version query. The clamp runs right after,
	 * so a score set later by that query's callback is not clamped here.
	 */
	private void checkByAPI(WinExperienceItemUtil item) {
		getMsgAVIoctrlDeviceInfoRespData();
		switch(item.index) {
		case SHOULD_UPDATE:
			checkShouldUpdateItem(item);
			break;
		case INTRANET_CHECK:
			checkIntranetCheckItem(item);
			break;
		case INTERNET_CHECK:
			checkInternetCheckItem(item);
			break;
		case DEVICENET_CHECK:
			checkDeviceNetCheckItem(item);
			break;
		case TFCARD_STATE:
			checkTfCardStateItem(item);
			break;
		default:
			break;
		}
		item.nScore = checkScoreLimit(item.nScore, item.getMaxScore());
	}

	/**
	 * Shows the checking state before the asynchronous query, whose callback sets the final state.
	 */
	private void checkShouldUpdateItem(final WinExperienceItemUtil item) {
		setShouldUpdateItem(item, 6);
		getShouldUpdateVersion(item);
	}

	private void getShouldUpdateVersion(final WinExperienceItemUtil item) {
		DeviceVersionCtrl.getCurrentVersion(mAntsCamera, true, new DeviceVersionCtrl.onCheckVersionCallback() {
			@Override
			public void onCheckVersion(boolean checkSuccess, boolean hasNewVersion, 
					boolean mustUpdate, String updateUrl, String newVersion, String updateLog) {
				// True when the heartbeat was not running before the query. The heartbeat is
				// restarted below only if this is false, i.e. only when it had been running.
				boolean isStartRequestMsgAVIoctrlDeviceInfoRespDate;
				if(mTimerRequestDeviceInfoRespData == null) {
					isStartRequestMsgAVIoctrlDeviceInfoRespDate = true;                            
				}
				else {
					isStartRequestMsgAVIoctrlDeviceInfoRespDate = false;
				}
				stopRequestMsgAVIoctrlDeviceInfoRespDate();
				if(!mTerminateCheck) {
					// A failed query gives state 3; a successful one gives 0 when a newer version
					// exists and 1 otherwise.
					int nUpdateState = 3;
					if(checkSuccess) {
						nUpdateState = hasNewVersion ? 0 : 1;
					}
					setShouldUpdateItem(item, nUpdateState);
					mIsUpdateChecking = false;
					item.saveItem(mHelper, mDeviceInfo.UID, nUpdateState, 0);
					DeviceVersionCtrl control = DevicesVersionManager.get().getDeviceVersionCtrl(mAntsCamera, mActivity, mDeviceInfo.UID);
					// May replace the state just shown: a download the version controller reports
					// as ongoing or finished shows 4 or 7 instead.
					saveUpdateDownloadingStateWithCheck(item, mDeviceInfo.UID, control, nUpdateState);
					DeviceVersionCtrl.saveUpdateUrl(mHelper, mDeviceInfo.UID, updateUrl);
					checkEndAndNotify();
					if(!isStartRequestMsgAVIoctrlDeviceInfoRespDate) {
						startRequestMsgAVIoctrlDeviceInfoRespDate();
					}
				}
			}
			@Override
			public void onGetCameraCurrentVersion(String version) {
				Log.i(TAG, "get camera current version:" + version);
			}
		});
	}

	/**
	 * When a reply is cached, stores nData as an intranet result, clears the intranet flag and
	 * returns true; without one it changes nothing and returns false.
	 */
	private boolean checkAndSaveItemFromInfoRespData(WinExperienceItemUtil item, int nData) {
		boolean bGetData = false;
		if(mMsgAVIoctrlDeviceInfoRespData != null) {
			if(!checkAndSetForOldInterfaceVersion(item)) {
				setIntranetCheckItem(item, nData);
			}
			mIsIntranetChecking = false;
			item.saveItem(mHelper, mDeviceInfo.UID, nData, 0);
			bGetData = true;
		}
		return(bGetData);
	}

	/**
	 * Shows the intranet loss rate unless the reply comes from an old interface version. In both
	 * cases the raw rate is saved and the flag cleared before checkEndAndNotify, so the end state
	 * can go out.
	 */
	private void checkIntranetCheckItem(WinExperienceItemUtil item) {
		if(mMsgAVIoctrlDeviceInfoRespData != null) {
			if(!checkAndSetForOldInterfaceVersion(item)) {
				setIntranetCheckItem(item, mMsgAVIoctrlDeviceInfoRespData.lossrate);
			}
			mIsIntranetChecking = false;
			item.saveItem(mHelper, mDeviceInfo.UID, mMsgAVIoctrlDeviceInfoRespData.lossrate, 0);
			checkEndAndNotify();
		}
	}

	/**
	 * Same pattern as the intranet item, using internet_lossrate.
	 */
	private void checkInternetCheckItem(WinExperienceItemUtil item) {
		if(mMsgAVIoctrlDeviceInfoRespData != null) {
			if(!checkAndSetForOldInterfaceVersion(item)) {
				setInternetCheckItem(item, mMsgAVIoctrlDeviceInfoRespData.internet_lossrate);
			}
			mIsInternetChecking = false;
			item.saveItem(mHelper, mDeviceInfo.UID, mMsgAVIoctrlDeviceInfoRespData.internet_lossrate, 0);
			checkEndAndNotify();
		}
	}

	/**
	 * On the current interface, the mode comes from the reply's internet_visit combined with the
	 * camera's SInfoMode. On an old interface, UNKNOWN is saved and copied into the device record
	 * through DevicesManager.
	 */
	private void checkDeviceNetCheckItem(WinExperienceItemUtil item) {
		if(mMsgAVIoctrlDeviceInfoRespData != null) {
			RESPONSE_RESULT_MODE responseResultMode = RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_UNKNOWN;
			if(!checkAndSetForOldInterfaceVersion(item)) {
				int sInfoMode = mAntsCamera.getSInfoMode();
				responseResultMode = RESPONSE_RESULT_MODE.fromInfoRespData(mMsgAVIoctrlDeviceInfoRespData.internet_visit, sInfoMode);
				setDeviceNetCheckItem(item, responseResultMode);
				mIsDeviceNetCheckEnd = true;
			}
			else {
				mDeviceInfo.internetMode = responseResultMode;
				DevicesManager.getInstance().updateMyDeviceInfo(mDeviceInfo);
			}
			mIsDeviceNetChecking = false;
			item.saveItem(mHelper, mDeviceInfo.UID, responseResultMode.getValue(), 0);
			checkEndAndNotify();
		}
	}

	private void checkTfCardStateItem(WinExperienceItemUtil item) {
		if(mMsgAVIoctrlDeviceInfoRespData != null) {
			if(!checkAndSetForOldInterfaceVersion(item)) {
				setTfCardStateItem(item, mMsgAVIoctrlDeviceInfoRespData.tfstat, mMsgAVIoctrlDeviceInfoRespData.total);
			}
			mIsTfStateChecking = false;
			item.saveItem(mHelper, mDeviceInfo.UID, mMsgAVIoctrlDeviceInfoRespData.tfstat, mMsgAVIoctrlDeviceInfoRespData.total);
			checkEndAndNotify();
		}
	}

	// 设备接口版本不是1时按老版本显示
	private boolean checkAndSetForOldInterfaceVersion(WinExperienceItemUtil item) {
		// When the reply's interface_version is not 1, shows the old-version display with score 0
		// and returns true. For version 1 it leaves the item alone and returns false, so callers
		// apply the real result only on false.
		boolean bNew = true;
		if (mMsgAVIoctrlDeviceInfoRespData.interface_version != 1) {
			item.nInfoRes = R.string.winexperience_info_old_version;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			item.nScore = 0;
			setItem(item);
		}
		else {
			bNew = false;
		}
		return (bNew);
	}

	/**
	 * If the device-net check has already ended, records a loss of 99 for the internet item right
	 * away. Otherwise a background thread polls the end flag every 20 ms and then hands the item
	 * to mUIHandler.
	 */
	private void waitDeviceNetCheck(final WinExperienceItemUtil item) {
		if(mIsDeviceNetCheckEnd) {
			setInternetCheckItem(item, 99);
			mIsInternetChecking = false;
			item.saveItem(mHelper, mDeviceInfo.UID, 99, 0);
			checkEndAndNotify();
		}
		else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(!mIsDeviceNetCheckEnd) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
					}

					Message message = mUIHandler.obtainMessage(MSG_CHECKINTERNET);
					message.obj = item;
					mUIHandler.sendMessage(message);
				}
			}).start();
		}
	}

	private final static int MSG_CHECKINTERNET = 100;
	/**
	 * Bound to the main looper, so MSG_CHECKINTERNET work runs checkInternetCheckItem on the UI
	 * thread whatever thread sent it.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_CHECKINTERNET && msg.obj != null && msg.obj instanceof WinExperienceItemUtil) {
				checkInternetCheckItem((WinExperienceItemUtil)msg.obj);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * States 0, 2, 3 and 6 score 0 with a red mark, 1 scores full, 4 scores 0, and 5 and 7 score
	 * 15 with green marks. The preference key is updated before the switch, so it changes even for
	 * state 0 after mIsNewest, which returns early. Unknown states keep the display fields but the
	 * item is still re-set.
	 */
	private void setShouldUpdateItem(WinExperienceItemUtil item, int nDeviceVersionState) {
		item.nTitleRes = R.string.winexperience_shouldupdate_title;
		item.setPreferenceKey(nDeviceVersionState, 0);
		switch(nDeviceVersionState) {
		case 0: // 不是最新版本
			if(!mIsNewest){
				item.nOKButtonTextRes = R.string.winexperience_shouldupdate_gotoupdate_immediately;
				item.nCancelButtonTextRes = 0;
				item.isShowIgnoreButton = true;
				item.nInfoRes = R.string.winexperience_shouldupdate_info_needupdate;
				item.nEmotionRes = R.drawable.ic_winexperience_check_red;	
				item.nScore = 0;
			} else {
				return;
			}
			break;
		case 1: // 最新版本
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			item.nInfoRes = R.string.winexperience_shouldupdate_info_ok;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			item.nScore = item.getMaxScore();
			mIsNewest = true;
			break;
		case 2:
		case 3: // 检测超时或错误
			item.isShowIgnoreButton = true;
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_shouldupdate_info_timeout;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nScore = 0;
			break;
		case 4: // 升级包正在下载
			item.isShowIgnoreButton = false;
			item.hasIgnored = false;
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_shouldupdate_info_downloading;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			item.nScore = 0;
			break;
		case 7: // 升级包已下载
			item.isShowIgnoreButton = false;
			item.hasIgnored = false;
			item.nOKButtonTextRes = R.string.winexperience_shouldupdate_gotoupdate_immediately;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_shouldupdate_info_downloaded;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			item.nScore = 15;
			break;
		case 5: // 设备已开始升级
			item.isShowIgnoreButton = false;
			item.hasIgnored = false;
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_shouldupdate_info_update;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			item.nScore = 15;
			break;
		case 6: // 正在检测
			item.isShowIgnoreButton = false;
			item.hasIgnored = false;
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_info_wait;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nScore = 0;
			break;
		default:
			break;
		}
		setItem(item);
		// Every call that reaches this line releases the upgrade-flow guard, which is how the
		// upgrade callbacks that set a state end the flow.
		mInCheckSDCardInfoAndDoUpgrade = false;
	}

	/**
	 * A negative rate means waiting and 0 gives full score. Any other rate is scored by
	 * LossrateCtrl.getLossScore and mapped to a band: below 3 limited, below 9 normal, below 12
	 * good, otherwise near-perfect, or perfect when it equals the maximum. For example, a computed
	 * score of 10 shows the good text with a yellow mark and the FAQ button.
	 */
	private void setNetCheckItemExec(WinExperienceItemUtil item, int nLossRate) {
		Log.i(TAG, item.index.name() + "-lossrate:" + nLossRate);
		item.setPreferenceKey(nLossRate, 0);
		if(nLossRate < 0) {
			item.nInfoRes = R.string.winexperience_info_wait;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;	
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			item.nScore = 0;			
		}
		else if(nLossRate == 0) {
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			item.nInfoRes = R.string.winexperience_intranetcheck_info_lossscore_perfect;
			item.nScore = item.getMaxScore();
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
		}
		else {
			item.nScore = LossrateCtrl.getLossScore(nLossRate, 99, item.getMaxScore());
			item.nOKButtonTextRes = R.string.winexperience_intranetcheck_gotofaq;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = true;
			item.hasIgnored = false;
			if(item.nScore < 3) { // < 3
				item.nInfoRes = R.string.winexperience_intranetcheck_info_lossscore_limit;
				item.nEmotionRes = R.drawable.ic_winexperience_check_red;
				item.isShowIgnoreButton = false;
			}
			else if(item.nScore < 9) { // < 9
				item.nInfoRes = R.string.winexperience_intranetcheck_info_lossscore_normal;
				item.nEmotionRes = R.drawable.ic_winexperience_check_yellow;
			}
			else if(item.nScore < 12) { // < 12
				item.nInfoRes = R.string.winexperience_intranetcheck_info_lossscore_good;
				item.nEmotionRes = R.drawable.ic_winexperience_check_yellow;
			}
			else {
				item.nInfoRes = R.string.winexperience_intranetcheck_info_lossscore_pre_perfect;
				item.nOKButtonTextRes = 0;
				item.nEmotionRes = R.drawable.ic_winexperience_check_green;	
				if(item.nScore == item.getMaxScore()) {
					item.nInfoRes = R.string.winexperience_intranetcheck_info_lossscore_perfect;
					item.isShowIgnoreButton = false;
				}
			}
		}
		setItem(item);
	}

	private void setIntranetCheckItem(WinExperienceItemUtil item, int nLossRate) {
		item.nTitleRes = R.string.winexperience_intranetcheck_title;
		setNetCheckItemExec(item, nLossRate);
	}

	/**
	 * Takes the internet loss from a ping-only measurement and also stores the device's remote IP
	 * under a UID-based config key.
	 */
	protected void endCheckInternetLossRate(IntranetCheck intranetCheck) {
		int nMainLossRate = intranetCheck.getLossRateByOnlyPing();
		WinExperienceItemUtil item = getItem(WinExperienceItemId.INTERNET_CHECK);
		if(item != null) {
			setInternetCheckItem(item, nMainLossRate);
			mIsInternetChecking = false;
			item.saveItem(mHelper, mDeviceInfo.UID, nMainLossRate, 0);
			// 记录外网IP
			mHelper.saveConfig(mDeviceInfo.UID + "-remote ip:", mDeviceInfo.remoteIP);
			checkEndAndNotify();
		}
	}

	private void setInternetCheckItem(WinExperienceItemUtil item, int nLossRate) {
		item.nTitleRes = R.string.winexperience_internetcheck_title;
		setNetCheckItemExec(item, nLossRate);
	}

	/**
	 * P2P scores full, relay a fixed 10, and waiting and unknown score 0. A mode outside these
	 * four keeps the item's previous score and texts, but its preference key still changes and the
	 * item is re-set.
	 */
	private void setDeviceNetCheckItem(WinExperienceItemUtil item, RESPONSE_RESULT_MODE internetMode) {
		item.nTitleRes = R.string.winexperience_devicenetcheck_title;
		item.isShowIgnoreButton = true;
		item.setPreferenceKey(internetMode.getValue(), 0);
		switch(internetMode) {
		case RESPONSE_RESULT_MODE_P2P:
			item.nScore = item.getMaxScore();
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_devicenetcheck_info_p2p;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			item.isShowIgnoreButton = false;
			break;
		case RESPONSE_RESULT_MODE_RELAY: 
			item.nOKButtonTextRes = R.string.winexperience_devicenetcheck_gotofaq;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_devicenetcheck_info_relay;
			item.nEmotionRes = R.drawable.ic_winexperience_check_yellow;
			item.nScore = 10;
			break;
		case RESPONSE_RESULT_MODE_WAIT:
			item.nOKButtonTextRes = 0;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_info_wait;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;	
			item.isShowIgnoreButton = false;
			item.nScore = 0;
			break;
		case RESPONSE_RESULT_MODE_UNKNOWN: 
			item.nOKButtonTextRes = R.string.winexperience_devicenetcheck_gotofaq;
			item.nCancelButtonTextRes = 0;
			item.nInfoRes = R.string.winexperience_devicenetcheck_info_unknown;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.isShowIgnoreButton = false;
			item.nScore = 0;
			break;
		default:
			break;	
		}
		setItem(item);
	}

	/**
	 * The defaults at the top give a red, score-0 card with the FAQ button, so states 3, 4 and 5
	 * only change the text and button. Any state outside 1 to 8, including 0 and negatives, is
	 * treated as a usable card and scored from nTfTotal.
	 */
	private void setTfCardStateItem(WinExperienceItemUtil item, int nTfState,
			int nTfTotal) {
		item.nTitleRes = R.string.winexperience_tfcardstate_title;
		item.nScore = 0;
		item.nOKButtonTextRes = R.string.winexperience_tfcardstate_gotofaq;
		item.nEmotionRes = R.drawable.ic_winexperience_check_red;
		item.nCancelButtonTextRes = 0;
		item.isShowIgnoreButton = false;
		item.setPreferenceKey(nTfState, nTfTotal);
		switch(nTfState) {
		case 1: //速度慢
			item.nInfoRes = R.string.winexperience_tfcardstate_info_lowerspeed;
			item.nScore = 0;
			item.nOKButtonTextRes = R.string.winexperience_tfcardstate_format_immediately;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = true;
			break;
		case 2: //需要格式化提示
			item.nInfoRes = R.string.winexperience_tfcardstate_info_needformat;
			item.nScore = 0;
			item.nOKButtonTextRes = R.string.winexperience_tfcardstate_format_immediately;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			break;
		case 3: //需要格式化
			item.nOKButtonTextRes = R.string.winexperience_tfcardstate_format_immediately;
			item.nInfoRes = R.string.winexperience_tfcardstate_info_formatunuse;
			break;
		case 4: //未格式化
			item.nOKButtonTextRes = R.string.winexperience_tfcardstate_format_immediately;
			item.nInfoRes = R.string.winexperience_tfcardstate_info_lower;
			break;
		case 5://无卡
			item.nInfoRes = R.string.winexperience_tfcardstate_info_total_0;
			break;
		case 6: // 正在检测
			item.nInfoRes = R.string.winexperience_info_wait;
			item.nScore = 0;
			item.nOKButtonTextRes = 0;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			item.hasIgnored = false;
			break;
		case 7: // 正在格式化
			item.nInfoRes = R.string.winexperience_tfcardstate_format_wait;
			item.nScore = 0;
			item.nOKButtonTextRes = 0;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			break;
		case 8: // 检测超时
			item.nInfoRes = R.string.winexperience_tfcardstate_info_timeout;
			item.nScore = 0;
			item.nOKButtonTextRes = 0;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
			item.nCancelButtonTextRes = 0;
			item.isShowIgnoreButton = false;
			item.hasIgnored = false;
			break;
		default:
			item.nOKButtonTextRes = R.string.winexperience_tfcardstate_format_immediately;
			item.isShowIgnoreButton = false;
			// getTfTotalScore also adjusts the item's texts and mark as a side effect.
			item.nScore = getTfTotalScore(nTfTotal, item);
			break;
		}
		setItem(item);
	}

	/**
	 * Each threshold is twice the next lower one, and a total is scored by the first one it
	 * exceeds. For example, 0x900000 exceeds 0x800000 but not 0x1000000, so it scores 20 with a
	 * green mark. A total of 0 scores 0 with the FAQ button, and anything else not above 0x200000,
	 * negatives included, scores 5.
	 */
	private int getTfTotalScore(int nTfTotal, WinExperienceItemUtil item) {
		int nScore = 0;
		if(nTfTotal == 0) {// 无卡或0G
			item.nScore = 0;
			item.nOKButtonTextRes = R.string.winexperience_tfcardstate_gotofaq;
			item.nInfoRes = R.string.winexperience_tfcardstate_info_total_0;
			item.nEmotionRes = R.drawable.ic_winexperience_check_red;
		}
		else if(nTfTotal > 0x1000000) { // >32g
			item.nInfoRes = R.string.winexperience_tfcardstate_info_total_32g;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			item.isShowIgnoreButton = false;
			item.hasIgnored = false;
			nScore = 25;
		}
		else if(nTfTotal > 0x800000) { // >16g
			item.nInfoRes = R.string.winexperience_tfcardstate_info_total_16g;
			item.nEmotionRes = R.drawable.ic_winexperience_check_green;
			item.isShowIgnoreButton = true;
			item.hasIgnored = false;
			nScore = 20;
		}
		else if(nTfTotal > 0x400000) { // >8g
			item.nInfoRes = R.string.winexperience_tfcardstate_info_total_8g;
			item.nEmotionRes = R.drawable.ic_winexperience_check_yellow;
			item.isShowIgnoreButton = true;
			item.hasIgnored = false;
			nScore = 15;
		}
		else if(nTfTotal > 0x200000) { // >4g
			item.nInfoRes = R.string.winexperience_tfcardstate_info_total_4g;
			item.nEmotionRes = R.drawable.ic_winexperience_check_yellow;
			nScore = 10;
		}
		else { // <=4g
			item.nInfoRes = R.string.winexperience_tfcardstate_info_lower;
			item.nEmotionRes = R.drawable.ic_winexperience_check_yellow;
			nScore = 5;
		}
		return nScore;
	}

	private void getMsgAVIoctrlDeviceInfoRespData() {
	}
	
	/**
	 * Clamps into 0..nMaxScore: with a maximum of 25, -2 gives 0, 18 stays 18 and 30 gives 25.
	 */
	private int checkScoreLimit(int nScore, int nMaxScore) {
		int nRealScore = 0;
		if(nScore < 0) {
			nRealScore = 0;
		}
		else if(nScore <= nMaxScore) {
			nRealScore = nScore;
		}
		else {
			nRealScore = nMaxScore;
		}
		return nRealScore;
	}

	/**
	 * Called when DevicesManager notifies. The current record for this UID replaces mDeviceInfo,
	 * and the old object is kept when the manager no longer has the device.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (mDeviceInfo != null)
		{
			DeviceInfo tmpDeviceInfo = DevicesManager.getInstance().getDeviceByUid(mDeviceInfo.UID);
			if (tmpDeviceInfo != null)
			{
				mDeviceInfo = tmpDeviceInfo;
			}
		}
	}
	
	/**
	 * Acts only when nothing is checking: it cancels the run timeout and every per-item timeout,
	 * clears the map and sends the end state.
	 */
	private void checkEndAndNotify() {
		if(!isInChecking()) {
			if(mTimerTimeout != null) {
				mTimerTimeout.cancel();
				Log.i(TAG, "checkTimeout cancel");
			}

			// 去除超时线程
			Set<Entry<WinExperienceItemId, Timer>> setTimeout = mMapTimerTimeout.entrySet();
			for(Entry<WinExperienceItemId, Timer> timerEntry : setTimeout) {
				Timer timer = timerEntry.getValue();
				if(timer != null) {
					timer.cancel();
					Log.i(TAG, "checkItemTimeout end-checkEndAndNotify:" + timerEntry.getKey().toString());
				}
			}
			mMapTimerTimeout.clear();
			sendCheckEndNotify();
		}
	}

	/**
	 * Overriding setChanged turns every setItem into an immediate UID notification, so changes
	 * cannot be batched.
	 */
	@Override
	protected void setChanged() {
		super.setChanged();
		super.notifyObservers(mDeviceInfo.UID);
	}
	
	public static final String TAG = "WinExperienceIndexUtil";

	private void sendCheckStartNotify() {
		sendStateNotify(WinExperienceCheckingStateEnum.CHECKINGSTATE_START);
	}

	private void sendCheckEndNotify() {
		sendStateNotify(WinExperienceCheckingStateEnum.CHECKINGSTATE_END);
	}

	private void sendWaitingNotify() {
		sendStateNotify(WinExperienceCheckingStateEnum.CHECKINGSTATE_WAITING);
	}
	
	private void sendConnectedNotify() {
		sendStateNotify(WinExperienceCheckingStateEnum.CHECKINGSTATE_CONNECTED);
	}
	
	/**
	 * Uses super.setChanged so the override's UID notification is not sent along with the state.
	 */
	private void sendStateNotify(WinExperienceCheckingStateEnum stateEnum) {
		super.setChanged();
		super.notifyObservers(stateEnum);
	}
	
	/**
	 * Refused with a message while an update is downloading or under way (stored states 4 or 5).
	 * After confirmation, the TF item shows state 7, the format request goes out, and a stored
	 * download state is shown as outdated again.
	 */
	public void doFormatTfCard(final BaseActivity activity) {
		if(!checkIsInUpdateAndShowMessage()) {
			String strTitleString = activity.getString(R.string.format);
			String strMsg = activity.getString(R.string.winexperience_ensure_format_tfcard_info);
			activity.getHelper().showCustomDialog(activity.getSupportFragmentManager(),
					strTitleString, strMsg, new CustomDialogCallback() {
				@Override
				public void onPositiveButtonClicked(int requestCode) {
					WinExperienceItemUtil item = getItem(WinExperienceItemId.TFCARD_STATE);
					if(item != null) {
						setTfCardStateItem(item, 7, 9);
						AntsCameraGetDataHelper.formatTfCard(mAntsCamera);
						checkIsInDownloadUpgrade();
					}
				}
			});
		}
	}	
	
	/**
	 * A stored state of 4 or 7 is shown as 0 (outdated) and true is returned. Only
	 * setShouldUpdateItem is called here, not saveItem.
	 */
	protected boolean checkIsInDownloadUpgrade() {// 升级中下载升级信息无效
		boolean bInDownload = false;
		WinExperienceItemUtil itemShouldUpdate = getItem(WinExperienceItemId.SHOULD_UPDATE);
		if(itemShouldUpdate != null) {
			int nVlaue = itemShouldUpdate.getValueFromPreference(mHelper, mDeviceInfo.UID);
			switch(nVlaue) {
			case 4:
			case 7:
				setShouldUpdateItem(itemShouldUpdate, 0);
				bInDownload = true;
				break;
			default:
				break;
			}
		}
		return(bInDownload);
	}
	
	private boolean checkIsInUpdateAndShowMessage() {
		boolean bInUpdateing = false;
		
		WinExperienceItemUtil itemShouldUpdate = getItem(WinExperienceItemId.SHOULD_UPDATE);
		if(itemShouldUpdate != null) {
			int nVlaue = itemShouldUpdate.getValueFromPreference(mHelper, mDeviceInfo.UID);
			switch(nVlaue) {
			case 4:
			case 5:
				mHelper.showMessage(R.string.winexperience_format_tfcard_when_update_info);
				bInUpdateing = true;
				break;
			default:
				break;
			}
		}
		return(bInUpdateing);
	}
	
	/**
	 * Saves state 5 before showing it, so a later rebuild from preferences also sees the upgrade
	 * as started; showing it also releases the upgrade-flow guard.
	 */
	private void onUpgradeRebootPositiveButtonClicked(WinExperienceItemUtil item) {
		item.saveItem(mHelper, mDeviceInfo.UID, 5, 0);
		setShouldUpdateItem(item, 5);
	}
	
	/**
	 * Declining or dismissing the reboot dialog only releases the upgrade-flow guard; the item
	 * keeps its state.
	 */
	private void doUpgradeImmdeiately(final WinExperienceItemUtil item, DeviceVersionCtrl control) {
		control.doUpgradeImmediately(mAntsCamera, new onRebootCallback() {
			@Override
			public void onRebootPositiveButtonClicked(int requestCode) {
				onUpgradeRebootPositiveButtonClicked(item);
			}
			@Override
			public void onRebootNegativeButtonClicked(int requestCode) {
				mInCheckSDCardInfoAndDoUpgrade = false;
			}
			@Override
			public void onRebootCancelled(int requestCode) {
				mInCheckSDCardInfoAndDoUpgrade = false;
			}
		});
	}
	
	private boolean checkIsTfInFormatingAndShowMessage() {
		boolean bFormating = false;
		if(isTFInFormating()) {
			mHelper.showMessage(R.string.winexperience_shouldupdate_info_tf_formating);
			bFormating = true;
		}
		return(bFormating);
	}

	/**
	 * Reentry is blocked by mInCheckSDCardInfoAndDoUpgrade until a callback releases it. A stored
	 * state of 7 goes straight to the reboot-and-upgrade step. Otherwise the version controller
	 * checks the SD card: a confirmed upgrade saves and shows state 4, while card errors or a
	 * cancelled upgrade fall back to showing state 0.
	 */
	public void checkSDCardInfoAndDoUpgrade(final BaseActivity activity) {
		mProgressBar = new MyProgressBar(activity);
		if(activity != null && !mInCheckSDCardInfoAndDoUpgrade) {
			mInCheckSDCardInfoAndDoUpgrade = true;
			if(checkIsTfInFormatingAndShowMessage()) {
				mInCheckSDCardInfoAndDoUpgrade = false;
			}
			else {
				final WinExperienceItemUtil item = getItem(WinExperienceItemId.SHOULD_UPDATE);
				if(item != null) {
					mProgressBar.show();
					DeviceVersionCtrl control = DevicesVersionManager.get().getDeviceVersionCtrl(mAntsCamera, activity, mDeviceInfo.UID);

					int nUpdateState = item.getValueFromPreference(mHelper, mDeviceInfo.UID);
					if(nUpdateState == 7) {
						mProgressBar.dismiss();
						doUpgradeImmdeiately(item, control);
					}
					else {
						control.checkSDCardInfoAndDoUpgrade(mAntsCamera, mProgressBar, new onDoUpdateCallback() {
							@Override
							public void onGetTFCardFailed(int nResult) {
								setShouldUpdateItem(item, 0);
							}
							@Override
							public void onTFCardError() {
								setShouldUpdateItem(item, 0);
							}
							@Override
							public void onRebootPositiveButtonClicked(int requestCode) {
								onUpgradeRebootPositiveButtonClicked(item);
							}
							@Override
							public void onRebootNegativeButtonClicked(int requestCode) {
								mInCheckSDCardInfoAndDoUpgrade = false;
							}
							@Override
							public void onRebootCancelled(int requestCode) {
								mInCheckSDCardInfoAndDoUpgrade = false;
							}
							@Override
							public void onUpgradePositiveButtonClicked(
									int requestCode) {
								item.saveItem(mHelper, mDeviceInfo.UID, 4, 0);
								setShouldUpdateItem(item, 4);
							}
							@Override
							public void onUpgradeNegativeButtonClicked(int requestCode) {
								mInCheckSDCardInfoAndDoUpgrade = false;
							}
							@Override
							public void onUpgradeCancelled(int requestCode) {
								setShouldUpdateItem(item, 0);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * True only when the TF item's stored state is 7, the formatting state set by doFormatTfCard.
	 */
	private boolean isTFInFormating() {
		boolean isInWork = false;
		WinExperienceItemUtil item = getItem(WinExperienceItemId.TFCARD_STATE);
		if(item != null) {
			int nVlaue = item.getValueFromPreference(mHelper, mDeviceInfo.UID);
			switch(nVlaue) {
			case 7: // 正在格式化
				isInWork = true;
				break;
			default:
				break;
			}
		}
		return(isInWork);
	}

	/**
	 * Like doCheckItem without a check: an existing item is returned as is, and a missing one is
	 * created in its default display and added to the list.
	 */
	public WinExperienceItemUtil getInitedItem(WinExperienceItemId index) {
		WinExperienceItemUtil item = getItem(index);
		if(item == null) {
			item = new WinExperienceItemUtil(index);
			int nTitleRes = getTitleRes(index);
			item.nTitleRes = nTitleRes;
			initItem(item);
		}
		return(item);
	}
	
	public boolean isInConnecting() {
		return(mAntsCamera != null && !mAntsCamera.isConnected());
	}
	
	/**
	 * Reuses the camera and the retry helper across calls, but each call starts a new
	 * connectWithRetry. On connect, the two hooks run before the connected flag is set and the
	 * connected state is sent. Password refreshes write into mDeviceInfo.
	 */
	public void initAntsCamera() {
		if(mAntsCamera == null) {
			mAntsCamera = AntsCameraManage.getAntsCamera(mDeviceInfo.toP2PDevice());	
		}
		mIsConnectedForChecking = false;
		if(mAntsCameraRetryConnected == null) {
			mAntsCameraRetryConnected = new AntsCameraRetryConnected(mContext);
		}
		mAntsCameraRetryConnected.connectWithRetry(mAntsCamera, new AntsCameraRetryConnectedCallback() {
			@Override
			public void onRefreshPassword(String strPassword) {
				mDeviceInfo.viewPassword = strPassword;
			}
			@Override
			public void onReceiveErrorState(int nState) {
				mIsConnectedForChecking = false;
			}
			
			@Override
			public void onRefreshPasswordError(String strError) {
				mDeviceInfo.viewPassword = strError;
			}
			
			@Override
			public void onConnected() {
				checkTFCheckState();
				checkShouldUpdateCheckState();
				mIsConnectedForChecking = true;
				sendConnectedNotify();
			}});	
	}	
	
	/**
	 * Empty hook called on each connect; as a protected method it can be overridden.
	 */
	protected void checkTFCheckState() {
	}
	
	protected void checkShouldUpdateCheckState() {
	}
	
	/**
	 * Rebuilds all five items from stored results without a live check. Items with no stored
	 * result raise their flag in checkItemFromPreference, so resetCheck(false) clears those flags
	 * afterwards; the retry connection is then dropped and the sum returned.
	 */
	public int calculateScoreFromPreference() {
		Log.i(TAG, "ivSpeak-mAntsCamera-calculateScoreFromPreference:" + mDeviceInfo.UID);
		initAntsCamera();
		
		checkItemFromPreference(WinExperienceItemId.TFCARD_STATE);
		checkItemFromPreference(WinExperienceItemId.SHOULD_UPDATE);
		checkItemFromPreference(WinExperienceItemId.INTRANET_CHECK);
		checkItemFromPreference(WinExperienceItemId.INTERNET_CHECK);
		checkItemFromPreference(WinExperienceItemId.DEVICENET_CHECK);
		resetCheck(false);
		stopRetryConnect();
		return(calculateWinExperience());
	}
	
	/**
	 * Returns false after raising the item's check flag when it has no stored result yet. An
	 * ignored item is ignored again. SHOULD_UPDATE is skipped when a stored download state was
	 * just shown as outdated. Otherwise the stored value is applied, and a device-net value is
	 * also copied into the shared device record.
	 */
	private boolean checkItemFromPreference(WinExperienceItemId id) {
		boolean bChecked = true;
		WinExperienceItemUtil item = getInitedItem(id);
		item.getDefaultValue();
		// nTfTotal stays 9 for every item except TF card, where it carries the stored total.
		int nItemValue, nTfTotal = 9;
		nItemValue = item.getValueFromPreference(mHelper, mDeviceInfo.UID);
		if(id == WinExperienceItemId.TFCARD_STATE) {
			nTfTotal = item.getTfCardTotalValueFromPreference(mHelper, mDeviceInfo.UID);
			item.setTfCardStatePreferenceKey(nItemValue, nTfTotal);
		}
		if(item.hasIgnored) {
			ignoreItem(item.index);
		}
		else if(id != WinExperienceItemId.SHOULD_UPDATE || !checkIsInDownloadUpgrade()) {//升级中下载升级信息无效
			if(item.isPrefenceKeyDefaultValue()) {
				setItemCheckLable(id, true);
				bChecked = false;
			}
			else {
				setItemValueByValue(item, nItemValue, nTfTotal);
				if(id == WinExperienceItemId.DEVICENET_CHECK) {
					mDeviceInfo.internetMode = RESPONSE_RESULT_MODE.from(nItemValue);
					DevicesManager.getInstance().updateMyDeviceInfo(mDeviceInfo);
				}
			}
		}
		return(bChecked);
	}

	/**
	 * For TF, a negative stored total becomes 9 before scoring. When the state reaches capacity
	 * scoring, 9 is not above 0x200000 and so scores 5.
	 */
	private void setItemValueByValue(WinExperienceItemUtil item, int nItemValue, int nTfTotal) {
		switch(item.index) {
		case SHOULD_UPDATE:
			setShouldUpdateItem(item, nItemValue);
			break;
		case INTRANET_CHECK:
			setIntranetCheckItem(item, nItemValue);
			break;
		case INTERNET_CHECK:
			setInternetCheckItem(item, nItemValue);
			break;
		case DEVICENET_CHECK:
			setDeviceNetCheckItem(item, RESPONSE_RESULT_MODE.from(nItemValue));
			break;
		case TFCARD_STATE:
			if(nTfTotal < 0) {
				nTfTotal = 9;
			}
			setTfCardStateItem(item, nItemValue, nTfTotal);
			break;
		default:
			break;
		}
	}
	
	private boolean isNeedCheckWithDeviceInfoRespData() {
		return(mIsIntranetChecking || mIsTfStateChecking);
	}
	
	/**
	 * Stops play for camera type 1 and pauses other types, then resets nUseCount so stopCameraPlay
	 * skips until play starts again.
	 */
	public void checkAndStopPlayThenReconnect() {
		if(mAntsCamera.getCameraType() == 1) {
			mAntsCamera.stopPlay();
		}
		else {
			mAntsCamera.pause(true);
		}
		nUseCount = 1;
	}
	
	public enum WinExperienceCheckingStateEnum {
		CHECKINGSTATE_START,
		CHECKINGSTATE_END,
		CHECKINGSTATE_WAITING,
		CHECKINGSTATE_CONNECTED;
	}
	
	/**
	 * Chooses by the info text currently shown: nothing while checking, only the download state
	 * while downloading, only the upgraded check while an upgrade is under way, and otherwise
	 * both. In that last case a confirmed upgrade (state 1) wins over the download state saved
	 * just before it. Ignored items are left alone.
	 */
	public void setUpdateInfo() {
		WinExperienceItemUtil item = getItem(WinExperienceItemId.SHOULD_UPDATE);
		if(item != null && !item.hasIgnored) {
			String strUID = mDeviceInfo.UID;
			DeviceVersionCtrl control = DevicesVersionManager.get().getDeviceVersionCtrl(mAntsCamera, mActivity, strUID);
			switch(item.nInfoRes) {
			case R.string.winexperience_info_wait:					
				break;
			case R.string.winexperience_shouldupdate_info_downloading:
				saveUpdateDownloadingState(item, strUID, control);
				break;
			case R.string.winexperience_shouldupdate_info_update:
				saveUpgradedStateByUpdating(item, strUID, control);
				break;
			default:
				saveUpdateDownloadingState(item, strUID, control);
				saveUpgradedState(item, strUID, control);
				break;
			}
		}
	}
	
	/**
	 * Downloading saves and shows 4, and downloaded saves and shows 7. Otherwise only a query
	 * result of 0 is saved and shown, with the controller's update state reset to 0; other results
	 * keep what the version callback already set.
	 */
	private void saveUpdateDownloadingStateWithCheck(WinExperienceItemUtil item, String strUID, DeviceVersionCtrl control, int nUpdateState) {
		if(control.isUpdateDownloading()) {
			item.saveItem(mHelper, strUID, 4, 0);
			setShouldUpdateItem(item, 4);
		}
		else if(control.isUpdateDownloaded()) {
			item.saveItem(mHelper, strUID, 7, 0);
			setShouldUpdateItem(item, 7);
		}
		else {
			if(nUpdateState == 0) {
				item.saveItem(mHelper, strUID, 0, 0);
				setShouldUpdateItem(item, 0);
				control.setDeviceUpdateState(0);
			}
		}
	}
	
	/**
	 * Unlike the checked variant, falls back to saving and showing 0 whenever no download is
	 * active or finished.
	 */
	private void saveUpdateDownloadingState(WinExperienceItemUtil item, String strUID, DeviceVersionCtrl control) {
		if(control.isUpdateDownloading()) {
			item.saveItem(mHelper, strUID, 4, 0);
			setShouldUpdateItem(item, 4);
		}
		else if(control.isUpdateDownloaded()) {
			item.saveItem(mHelper, strUID, 7, 0);
			setShouldUpdateItem(item, 7);
		}
		else {
			item.saveItem(mHelper, strUID, 0, 0);
			setShouldUpdateItem(item, 0);
		}
	}
	
	private void saveUpgradedState(WinExperienceItemUtil item, String strUID, DeviceVersionCtrl control) {
		if(control.isUpgraded()) {
			item.saveItem(mHelper, strUID, 1, 0);
			setShouldUpdateItem(item, 1);
		}
	}
	
	/**
	 * Also counts an initialised update as done, so state 1 replaces the upgrade-started display.
	 */
	private void saveUpgradedStateByUpdating(WinExperienceItemUtil item, String strUID, DeviceVersionCtrl control) {
		if(control.isUpgraded() || control.isUpdateInited()) {
			item.saveItem(mHelper, strUID, 1, 0);
			setShouldUpdateItem(item, 1);
		}
	}

	/**
	 * While the camera exists but is not connected, returns false with a message. It also starts a
	 * new connect attempt if none has succeeded since the last attempt or error.
	 */
	public boolean checkConnectStateAndShowMessage() {
		boolean bConnected = true;
		if(isInConnecting()) {
			if(!mIsConnectedForChecking) {
				initAntsCamera();
			}
			mHelper.showMessage(R.string.winexperience_cannot_check_in_connecting);
			bConnected = false;
		}
		return(bConnected);
	}

	/**
	 * Reads the UID from the camera rather than mDeviceInfo; only a stored downloading state 4 is
	 * reset to 0.
	 */
	public void cancelGetDownloadProgress() {
		WinExperienceItemUtil item = getItem(WinExperienceItemId.SHOULD_UPDATE);
		if(item != null) {
			String strUID = mAntsCamera.getUID();
			if(item.getValueFromPreference(mHelper, strUID) == 4) {
				item.saveItem(mHelper, strUID, 0, 0);
				setShouldUpdateItem(item, 0);
			}
		}
	}

	/**
	 * Builds items from preferences only when the list is empty. Unlike
	 * calculateScoreFromPreference, it keeps the flags raised for items with no stored result and
	 * keeps the connection open.
	 */
	public void checkInited() {
		if(mLsWinExperienceItem == null || mLsWinExperienceItem.size() == 0) {
			initAntsCamera();

			checkItemFromPreference(WinExperienceItemId.TFCARD_STATE);
			checkItemFromPreference(WinExperienceItemId.SHOULD_UPDATE);
			checkItemFromPreference(WinExperienceItemId.INTRANET_CHECK);
			checkItemFromPreference(WinExperienceItemId.INTERNET_CHECK);
			checkItemFromPreference(WinExperienceItemId.DEVICENET_CHECK);
		}
	}
	
	public boolean ismIsNewest() {
		return mIsNewest;
	}

	public void setmIsNewest(boolean mIsNewest) {
		this.mIsNewest = mIsNewest;
	}


}
