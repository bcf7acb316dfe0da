/*
 * Shows one camera's experience score and its list of check items, driven by a
 * WinExperienceIndexUtil that WinExperienceIndexManager shares per device. The device comes from
 * the intent. The activity observes both that util and the device's version controller. Their
 * update callbacks only post message codes to mHandler, which rotates or stops the score circle,
 * recomputes and stores the score, or refreshes the list. Back and destroy stop the device info
 * requests and end the check, and destroy also removes the observers and bus subscription
 * registered in onCreate and init.
 */
package com.dorvania.winexperience;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.version.DeviceVersionCtrl;
import com.dorvania.version.DevicesVersionManager;
import com.dorvania.yicamera.R;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

public class WinExperienceIndexActivity extends BaseTitleBarActivity implements Observer
{
	/**
	 * Message codes for mHandler; update turns observer callbacks into these.
	 */
	public static final int SCORE_UPDATED = 100;
	public static final int SCORE_STARTROTATE = 200;
	public static final int SCORE_STOPROTATE = 300;
	public static final int SHOW_WAITINGMESSAGE = 400;
	public static final int VERSIONCTRL_UPDATED = 500;
	public static final int RESET_RECHECKMESSAGE = 600;
	
	private RotateScoreLayout rslScore = null;
	private ListView lvWinExperienceDetail = null;
	private TextView tvWaitingMsg = null;
	private WinExperienceDetailAdapter mAdapter = null;
	
	private WinExperienceIndexUtil mSeiUtil = null;
	private DeviceVersionCtrl mDeviceVersionCtrl = null;
	private DeviceInfo mDeviceInfo = null;
	/**
	 * Set when the user starts a recheck and saved across recreation, so that on return a finished
	 * check stops the circle.
	 */
	private boolean mIsInRechecking = false;
	/**
	 * Once set, a later stop message stops the circle without recomputing the score.
	 */
	private boolean mIsPrepareBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AntsApplication.bus.register(this);

		setContentView(R.layout.activity_win_experience_index);
		setUpLeftBackButton();
		setTitle(R.string.winexperience_activity_title);
		init();
	}

	protected void resetRecheckMessage() 
	{
		// Clears the connect state on the score view, then resumes rotating if the check is still
		// running.
		rslScore.setConnectState(0);
		if (mSeiUtil.isInChecking())
			rslScore.startRotateCircle();
	}
	
	@Override
	public void setUpLeftBackButton() 
	{
		View ivLeft = findViewById(R.id.ivLeft);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
	}

	protected void showWaitingMessage() 
	{
		// The message shows for the length of the animation and is hidden when it ends; INVISIBLE
		// keeps its space in the layout.
		Animation animShowWaiting = AnimationUtils.loadAnimation(this, R.anim.winexperence_waiting_show_go);
		animShowWaiting.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				tvWaitingMsg.setVisibility(View.INVISIBLE);
			}
		});
		
		tvWaitingMsg.setVisibility(View.VISIBLE);
		tvWaitingMsg.startAnimation(animShowWaiting);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		mSeiUtil.initAntsCamera();
		
		CheckScoreAndRotateState();
	}

	@Override
	public void onBackPressed() 
	{
		// The flag is set and the stop message carries a non-null object, so the handler only
		// stops the circle and does not store a score while leaving.
		mIsPrepareBack = true;
		mSeiUtil.stopRequestMsgAVIoctrlDeviceInfoRespDate();
		mSeiUtil.terminateCheck(false, true);
		Message msg = mHandler.obtainMessage(SCORE_STOPROTATE, Boolean.valueOf(true));
		msg.sendToTarget();
		mDeviceVersionCtrl.cancelGetDownloadProgress();
		super.onBackPressed();
	}

	@Subscribe
	public void onEvent(Object object)
	{
		// Compared by reference, so only that exact constant object closes the screen.
		if (object == Constants.REBOOT_CAMERA)
		{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mSeiUtil.checkAndStopPlayThenReconnect();
		mSeiUtil.stopRequestMsgAVIoctrlDeviceInfoRespDate();
		mDeviceVersionCtrl.cancelGetDownloadProgress();
		mSeiUtil.deleteObserver(this);
		mDeviceVersionCtrl.deleteObserver(this);
		AntsApplication.bus.unregister(this);
	}

	private void init()
	{
		// Without a device in the intent, or if the manager returns no util, init stops early and
		// sets up no views, observers or adapter.
		mDeviceInfo = (DeviceInfo) this.getIntent().getSerializableExtra("device");
		if (mDeviceInfo == null)
			return;
		
		// The util is reused per device UID, so a check started earlier keeps its state here.
		mSeiUtil = WinExperienceIndexManager.get().getWinExperienceIndexUtil(this, mDeviceInfo, getHelper());
		if (mSeiUtil == null)
			return;
		
		mSeiUtil.setActivity(this);
		mSeiUtil.addObserver(this);
		mSeiUtil.startRequestMsgAVIoctrlDeviceInfoRespDate();
		mSeiUtil.checkInited();
		
		mDeviceVersionCtrl = DevicesVersionManager.get().getDeviceVersionCtrl(mSeiUtil.getCamera(), this, mDeviceInfo.UID);
		mDeviceVersionCtrl.addObserver(this);
		
		rslScore = (RotateScoreLayout) findViewById(R.id.srslScore);
		rslScore.setOnRecheckClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onClickRecheckButton();
			}
		});
		rslScore.setScore(mSeiUtil.calculateWinExperience());
		
		lvWinExperienceDetail = (ListView) findViewById(R.id.lvWinExperienceDetail);
		mAdapter = new WinExperienceDetailAdapter(this, mSeiUtil);
		lvWinExperienceDetail.setAdapter(mAdapter);
		
		// Reflects a check already in progress; the connecting state takes precedence over
		// checking.
		if (mSeiUtil.isInConnecting())
			rslScore.setConnectState(2);
		else if (mSeiUtil.isInChecking())
			rslScore.startRotateCircle();
		
		tvWaitingMsg = (TextView) findViewById(R.id.tvWaitingMsg);
	}
	
	protected void onClickRecheckButton() 
	{
		// A recheck starts only if the connection check passes, and the newest flag is cleared
		// before it begins.
		if (mSeiUtil.checkConnectStateAndShowMessage())
		{
			mIsInRechecking = true;
			rslScore.startRotateCircle();
			mSeiUtil.setmIsNewest(false);
			mSeiUtil.checkAndCalculateWinExperience(true);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Only the recheck flag and the device are saved.
		outState.putBoolean("isInRechecking", mIsInRechecking);
		outState.putSerializable("mDeviceInfo", mDeviceInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}
	
	@SuppressWarnings("unchecked")
	private void restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
			return;
		
		mIsInRechecking = savedInstanceState.getBoolean("isInRechecking", false);
		mDeviceInfo = (DeviceInfo) savedInstanceState.getSerializable("mDeviceInfo");
		
		CheckScoreAndRotateState();
	}

	/**
	 * If a recheck was started and the check has since ended, posts a stop. With no object
	 * attached and no back pending, that stop also refreshes the score.
	 */
	private void CheckScoreAndRotateState()
	{
		if (mIsInRechecking && !mSeiUtil.isInChecking())
			mHandler.sendEmptyMessage(SCORE_STOPROTATE);
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// Each case only posts a message, so every view change runs in mHandler.
		if (observable instanceof DeviceVersionCtrl)
		{
			mHandler.sendEmptyMessage(VERSIONCTRL_UPDATED);
		}
		else if (data != null && data instanceof WinExperienceIndexUtil.WinExperienceCheckingStateEnum)
		{
			WinExperienceIndexUtil.WinExperienceCheckingStateEnum state = (WinExperienceIndexUtil.WinExperienceCheckingStateEnum) data;
			switch (state)
			{
				case CHECKINGSTATE_WAITING:
					mHandler.sendEmptyMessage(SHOW_WAITINGMESSAGE);
					break;
				case CHECKINGSTATE_CONNECTED:
					mHandler.sendEmptyMessage(RESET_RECHECKMESSAGE);
					break;
				case CHECKINGSTATE_START:
					mHandler.sendEmptyMessage(SCORE_STARTROTATE);
					break;
				case CHECKINGSTATE_END:
					mHandler.sendEmptyMessage(SCORE_STOPROTATE);
					break;
			}
		}
		else if (data instanceof String)
		{
			String strUID = (String) data;
			// Score updates carry a device UID, and only one equal to this screen's device
			// refreshes the score.
			if (strUID.compareTo(mDeviceInfo.UID) == 0)
				mHandler.sendEmptyMessage(SCORE_UPDATED);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{ 
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// A stop that carries an object, such as the one sent from onBackPressed, or any
				// stop after back was pressed, only stops the circle.
				case SCORE_STOPROTATE:
					rslScore.stopRotateCircle();
					if (msg.obj != null || mIsPrepareBack)
						break;
					// otherwise go on to refresh the score
				case SCORE_UPDATED:
					int nScore = mSeiUtil.calculateWinExperience();
					if (mDeviceInfo != null)
					{
						// The new score is also written into the device record through
						// DevicesManager.
						mDeviceInfo.nScore = nScore;
						DevicesManager.getInstance().updateMyDeviceInfo(mDeviceInfo);
					}
					
					rslScore.setScoreAndStartAnimation(nScore);
					mAdapter.notifyDataSetChanged();
					
					break;
				case VERSIONCTRL_UPDATED:
					// The util reloads its update info before the adapter rebinds the rows.
					mSeiUtil.setUpdateInfo();
					mAdapter.notifyDataSetChanged();
					
					break;
				case SCORE_STARTROTATE:
					rslScore.startRotateCircle();
					break;
				case RESET_RECHECKMESSAGE:
					resetRecheckMessage();
					break;
				case SHOW_WAITINGMESSAGE:
					showWaitingMessage();
					break;
			}
			super.handleMessage(msg);
		}
    };
    
}
