/*
 * Settings screen for one camera: it looks up the device by the "uid" extra, reads the camera's
 * state over its command channel, and reads the alert and pin-code settings from the HTTP API.
 * onCreate connects the camera and requests device info and the firmware version unless the
 * camera's cached info already has them. handleDeviceInfo and handleDeviceVersion then decide
 * which sections to show and may call setAlarmInfo. Row clicks and switch changes both end in
 * onSwitchChanged, which sends camera commands, posts alertSwitch to the server or opens the
 * pin-code screen. Results from the alarm and pin-code screens return through onActivityResult,
 * and a 20-second fallback handles replies that never arrive.
 */
package com.dorvania.yicamera.activity.cameraSetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.config.YiConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.http.v2.HttpClientFactory;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

/**
 * Passes itself as the listener for every zjSwitch and for the clickable rows, so taps and toggles
 * reach onClick or onSwitchChanged.
 */
public class CameraSettingActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {

	private static final String TAG = "CameraSettingActivity";

	/**
	 * Identifiers paired in showLoading and dismissLoading calls, one per kind of pending request,
	 * so each reply clears only its own loading state.
	 */
	private static final int GET_DEVICEINFO_ID = 1;
	private static final int GET_VERSION_ID = 2;
	private static final int SET_ALARM_ID = 3;
	private static final int GET_ALARM_ID = 4;
	private static final int GET_PINCODE = 5;
	private static final int DELETE_DEVICE = 6;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: the alarm codes lead
	 * to a server update, and the pin-code codes adjust swPincode and its setting row.
	 */
	public static final int ALARM_TIME_REQUEST_CODE = 2001;
	public static final int ALARM_VIDEO_REQUEST_CODE = 2002;
	public static final int PINCODE_SET_REQUEST_CODE = 1001;
	public static final int PINCODE_RESET_REQUEST_CODE = 1002;
	public static final int PINCODE_CLEAR_REQUEST_CODE = 1003;

	/**
	 * Starts empty and is replaced by the server reply in setAlarmInfo. onSwitchChanged and
	 * onActivityResult edit it, and it is always sent whole to setAlertSwitch. In mFlag, "0" means
	 * off, "1" means full-time and "2" means a start-end window.
	 */
	private AlertSwitchInfo alertSwitch = new AlertSwitchInfo();
	/**
	 * Assigned only when the screen is not opened from the offline dialog, and swPincode only
	 * inside checkPinCode, so they may stay null; sendSettingStats checks for this.
	 */
	private zjSwitch swLive;
	private zjSwitch swAlarm;
	private zjSwitch swMotionDetect;
	private zjSwitch swPincode;

	/**
	 * Copied from the device-info reply and passed as extras to the SD card screen.
	 */
	private int sdTotalSize, sdFreeSize;
	private DeviceInfo mDevice;

	private TextView tvAlarmTime;

	/**
	 * handleDeviceVersion shows the alarm section in China only when the firmware version compares
	 * strictly greater than this string.
	 */
	private final String DEVICE_VERSION="1.8.5.1E_201504101745";
	private final String REVERSE_DEVICE_VERSION="1.8.5.1I_201506291725";
	/**
	 * Outside China, a device-info interface_version of at least this value shows the alarm,
	 * reverse and SD card sections.
	 */
	private final byte DEVICE_INTERFACE_VERSION_TW=2;
	private AntsCamera mAntsCamera;
	/**
	 * Firmware version, taken from the cached camera info or from doGetCameraVersion; if it is
	 * still empty after 20 seconds, the fallback runs.
	 */
	private String currentVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_setting);
		setTitle(R.string.camera_setting);

		// 通过uid 进行设备查询.
		String uid = getIntent().getStringExtra("uid");
		// mDevice is read by almost every method below for its UID, DID, nickname, pin code and
		// cached status fields.
		mDevice = DevicesManager.getInstance().findDeviceByUID(uid);
		mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
		// The camera is connected before any command-helper request is made on it.
		mAntsCamera.connect();


		// 删除设备的点击
		Button btnCameraRemove = (Button) findView(R.id.btnCameraRemove);
		btnCameraRemove.setOnClickListener(this);
		// When opened from the offline dialog, no switches are wired and no requests are sent:
		// handleDeviceInfo(null) shows the failure layout straight away, so only the remove button
		// works.
		boolean fromOfflineDialog = getIntent().getBooleanExtra("fromOfflineDialog", false);
		if (fromOfflineDialog) {
			handleDeviceInfo(null);
		} else {
			// 摄像机电源，设置开关
			LabelLayout llLive = (LabelLayout) findView(R.id.llLive);
			swLive = (zjSwitch) llLive.getIndicatorView();
			swLive.setOnSwitchChangedListener(this);
			llLive.setOnClickListener(this);
			// 移动检测开关
			LabelLayout llMotionDetect = (LabelLayout) findView(R.id.llMotionDetect);
			swMotionDetect = (zjSwitch) llMotionDetect.getIndicatorView();
			swMotionDetect.setOnSwitchChangedListener(this);
			llMotionDetect.setOnClickListener(this);
			// 报警开关
			LabelLayout llAlarm = (LabelLayout) findView(R.id.llAlarm);
			swAlarm = (zjSwitch) llAlarm.getIndicatorView();
			swAlarm.setOnSwitchChangedListener(this);
			llAlarm.setOnClickListener(this);
			findView(R.id.llAlarmTime).setOnClickListener(this);
			findView(R.id.llAlarmSetting).setOnClickListener(this);

			LabelLayout llCameraSetting = (LabelLayout) findView(R.id.llCameraSetting);
			llCameraSetting.setOnClickListener(this);

			// A stored "NEED_UPDATE"+UID flag puts the new-version badge on the basic-settings
			// row.
			boolean needUpdate = getHelper().getConfig("NEED_UPDATE" + mDevice.UID, false);
			if (needUpdate)
				((TextView) llCameraSetting.getDescriptionView()).setBackgroundResource(R.drawable.ic_version_new);

			// Reuses device info already cached on the camera, so no request or loading state is
			// needed.
			if(mAntsCamera.getCameraInfo().deviceInfo!=null){
				handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
			}else{
				// 获取设备的信息
				showLoading(GET_DEVICEINFO_ID);
				// On error the user sees a connection message, and handleDeviceInfo(null) hides
				// the live and device-info sections.
				mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
					@Override
					public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
						dismissLoading(GET_DEVICEINFO_ID);
						AntsLog.d(TAG, "get device info return success.");
						handleDeviceInfo(result);
					}

					@Override
					public void onError(int errorCode) {
						dismissLoading(GET_DEVICEINFO_ID);
						AntsLog.d(TAG, "get device info return error:" + errorCode);
						getHelper().showMessage(R.string.failed_to_connect_camera);
						handleDeviceInfo(null);
					}
				});
			}


			// A cached version skips the request; handleDeviceVersion runs at once.
			if(!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)){
				currentVersion = mAntsCamera.getCameraInfo().firmwareVersion;
				handleDeviceVersion();
			}else{
				// 获取设备版本,然后设置告警设置是否可见. China only功能.
				showLoading(GET_VERSION_ID);
				// The reply is also stored in the camera's info, so a later visit takes the cached
				// branch. On error, handleDeviceVersion runs with an empty version and changes
				// nothing.
				mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
					@Override
					public void onResult(String version) {
						AntsLog.i(TAG, "doGetCameraVersion-onResult:" + version);
						currentVersion = version;
						mAntsCamera.getCameraInfo().firmwareVersion = version;
						handleDeviceVersion();
						dismissLoading(GET_VERSION_ID);
					}

					@Override
					public void onError(int error) {
						dismissLoading(GET_VERSION_ID);
						AntsLog.i(TAG, "doGetCameraVersion-onError:" + error);
						handleDeviceVersion();
					}
				});
			}


			//check if support pin code
			if (YiConfig.isChina && (HttpClientFactory.getHttpClientType() == 1))
				checkPinCode();
			else if (!YiConfig.isChina)
				checkPinCode();

			// Runs after 20 * 1000 ms. If device info is still missing, the failure layout is
			// shown. If only the version is missing, every loading state is cleared and
			// handleDeviceVersion runs, which shows nothing for an empty version.
			doInUI(new Runnable() {
				@Override
				public void run() {
					// fallback when the device info or version takes too long to arrive
					if (mAntsCamera.getCameraInfo().deviceInfo == null) {
						handleDeviceInfo(null);
					} else if (TextUtils.isEmpty(currentVersion)) {
						dismissAllLoading();
						handleDeviceVersion();
					}
				}
			}, 20 * 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done on every resume, so a name changed in CameraChangeNameActivity appears on return.
		LabelLayout llCameraName = (LabelLayout) findView(R.id.llCameraName);
		llCameraName.setOnClickListener(this);
		TextView tvCameraName = (TextView) llCameraName.getDescriptionView();
		tvCameraName.setText(mDevice.nickName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Settings statistics are sent once, when the screen is destroyed.
		sendSettingStats();
	}

	private void sendSettingStats() {
		StatisticHelper.CameraSettingParam param = new StatisticHelper.CameraSettingParam();
		// Sends nothing when a switch or the device info is missing, as in the offline-dialog path
		// where the switches are never assigned.
		if (swLive == null || swPincode == null || swMotionDetect == null ||
				mAntsCamera == null || mAntsCamera.getCameraInfo()== null ||
				mAntsCamera.getCameraInfo().deviceInfo==null) {
			return;
		}
		param.isPowerOn = swLive.isChecked();
		param.isPincodeOn = swPincode.isChecked();
		// close_light of 1 means the light is off; any reverse_mode other than 0 counts as
		// rotated.
		param.isLightOn = mAntsCamera.getCameraInfo().deviceInfo.close_light != 1;
		param.isRotateOn = mAntsCamera.getCameraInfo().deviceInfo.reverse_mode != 0;
		param.isAlertOn = swAlarm.isChecked();
		param.isVideoAlertOn = "1".equals(alertSwitch.mIsVideo);
		param.isWechatAlertOn = alertSwitch.mIsWeixin;

		// The motion row is visible only for SD statuses 0, 1 and 4 (see setSDstatus), so its
		// visibility stands for having a usable card.
		View llmotion=findViewById(R.id.llMotionDetect);
		if(llmotion.getVisibility()==View.VISIBLE){
			param.hasSDCard=true;
			param.isMotionDetectOn = swMotionDetect.isChecked();
		}
		StatisticHelper.onExitCameraSettingEvent(this, param);
	}


	@Override
	public void onClick(View v) {
		// Reuses the launch intent, so its extras, such as "uid" and "fromOfflineDialog", are
		// carried to each child screen.
		Intent intent = getIntent();
		switch (v.getId()) {
			case R.id.llLive:
				// 设置摄像机上下电
				onSwitchChanged(swLive, !swLive.isChecked());
				swLive.setChecked(!swLive.isChecked());
				break;
			case R.id.llCameraName:
				// 修改摄像机的名字
				intent.setClass(this, CameraChangeNameActivity.class);
				startActivity(intent);
				break;
			case R.id.llCameraSetting:
				// 摄像机的基础设置
				intent.setClass(this, CameraSettingBaseActivity.class);
				intent.putExtra("uid", mDevice.UID);
				startActivity(intent);
				break;
			case R.id.llPincode:
				//保护密码，开关
				onSwitchChanged(swPincode, !swPincode.isChecked());
				swPincode.setChecked(!swPincode.isChecked());
				break;
			case R.id.llPincodeSetting:
				//保护密码, 修改密码
				gotoPincodeActivity(0x01);
				break;
			case R.id.llAlarm:
				//Alarm push 开关
				onSwitchChanged(swAlarm, !swAlarm.isChecked());
				swAlarm.setChecked(!swAlarm.isChecked());
				break;
			case R.id.llAlarmSetting:
				//Alarm alarm视频信息，微信
				intent.setClass(this, CameraAlarmNotifyActivity.class);
				intent.putExtra("is_video", alertSwitch.mIsVideo);
				intent.putExtra("uid", mDevice.UID);
				startActivityForResult(intent, ALARM_VIDEO_REQUEST_CODE);
				break;
			case R.id.llAlarmTime:
				//Alarm时间信息
				intent.setClass(this, CameraAlarmTimeSettingActivity.class);
				intent.putExtra("flag", alertSwitch.mFlag);
				intent.putExtra("start", alertSwitch.mStart);
				intent.putExtra("end", alertSwitch.mEnd);
				startActivityForResult(intent, ALARM_TIME_REQUEST_CODE);
				break;
			case R.id.llMotionDetect:
				// 移动检测
				onSwitchChanged(swMotionDetect, !swMotionDetect.isChecked());
				break;
			case R.id.llSDcard:
				// SD Card 的信息
				intent.setClass(this, CameraSDCardSettingActivity.class);
				intent.putExtra("sdTotalSize", sdTotalSize);
				intent.putExtra("sdFreeSize", sdFreeSize);
				startActivity(intent);
				break;
			case R.id.btnCameraRemove:
				// 删除摄像机
				doDeleteDevice();
				break;

			default:
				break;
		}
	}

	@Override
	public void onSwitchChanged(zjSwitch obj, boolean status) {
		// Turning the alarm off sets flag "0". Turning it on restores the flag and window saved
		// under DID keys by onActivityResult, or defaults of "1", 9 and 19. The whole alertSwitch
		// is then posted, and the time text is refreshed on success.
		if (obj == swAlarm) {
			findView(R.id.llAlarmSetting).setVisibility(status ? View.VISIBLE : View.GONE);
			findView(R.id.llAlarmTime).setVisibility(status ? View.VISIBLE : View.GONE);

			if (!status) {
				alertSwitch.mFlag = "0";
			} else {
				alertSwitch.mFlag = PreferenceHelper.getInstance().getString(mDevice.DID + "ALARM_FLAG", "1");
				alertSwitch.mStart = PreferenceHelper.getInstance().getInt(mDevice.DID + "ALARM_START_TIME", 9);
				alertSwitch.mEnd = PreferenceHelper.getInstance().getInt(mDevice.DID + "ALARM_END_TIME", 19);
			}

			//set to server
			showLoading(SET_ALARM_ID);
			HttpClientFactory.getHttpClientApi().setAlertSwitch(mDevice.DID,
					UserManager.getInstance().getUser().getUserAccount(), alertSwitch, new HttpClientCallback<Void>() {
						@Override
						public void onSuccess(int code, Void result) {
							dismissLoading(SET_ALARM_ID);
							setAlarmTime();
						}

						@Override
						public void onFailure(int code, Bundle errorInfo) {
							dismissLoading(SET_ALARM_ID);
						}
					});
		} else if (obj == swLive) {
			// The command reply is ignored; the device-info section follows status straight away,
			// and an on/off event is recorded.
			mAntsCamera.getCommandHelper().doOpenOrCloseVideo(status, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
				@Override
				public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {

				}

				@Override
				public void onError(int error) {

				}
			});
			onCameraOpen(status);
			StatisticHelper.onCameraOnOffEvent(this, status);
		} else if (obj == swMotionDetect) {
			mAntsCamera.getCommandHelper().setMotionRecord(status, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
				@Override
				public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp obj) {

				}

				@Override
				public void onError(int errorCode) {

				}
			});
			swMotionDetect.setChecked(status);
		} else if (obj == swPincode) {
			// The switch is not changed here. On means set (0x00) and off means clear (0x02);
			// onActivityResult reverts the switch if that screen is cancelled.
			if (status) {
				gotoPincodeActivity(0x00);
			} else {
				gotoPincodeActivity(0x02);
			}
		}
	}

	private void onCameraOpen(boolean isOpen) {
		findView(R.id.llDeviceInfo).setVisibility(isOpen ? View.VISIBLE : View.GONE);
	}

	/**
	 * Get device info result.handle the result of device info.
	 * such as alarm / motion sensor / sd cards etc.
	 *
	 * @param deviceInfo
	 */
	private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
		// Null covers the offline path, a failed request and the timeout: it clears all loading
		// states and hides the live and device-info sections in favour of the failure text.
		if (deviceInfo == null) {
			dismissAllLoading();
			findView(R.id.llLive).setVisibility(View.GONE);
			findView(R.id.llDeviceInfo).setVisibility(View.GONE);
			findViewById(R.id.tvGetCameraInfoFail).setVisibility(View.VISIBLE);
		} else {
			//set status:live/motion
			swLive.setChecked(deviceInfo.close_camera != 1);
			mDevice.isLiveOn = swLive.isChecked();
			onCameraOpen(swLive.isChecked());
			swMotionDetect.setChecked(deviceInfo.record_mode != 1);
			mDevice.isMotionDetect = swMotionDetect.isChecked();
			mDevice.sdStatus = deviceInfo.tfstat;
			sdTotalSize = deviceInfo.total;
			sdFreeSize = deviceInfo.free;
			setSDstatus();
			AntsLog.d(TAG, "device interface version:" + deviceInfo.interface_version);

			// Outside China, the interface version gates the optional sections. For example, 1 < 2
			// hides them, while 2 shows them and loads the alarm info. In China,
			// handleDeviceVersion controls the alarm section instead.
			if (!YiConfig.isChina) {
				boolean isshow = deviceInfo.interface_version >= DEVICE_INTERFACE_VERSION_TW;
				//for foreign.
				if(isshow){
					setAlarmInfo();
				}
				findViewById(R.id.llAlarmLayout).setVisibility(isshow ? View.VISIBLE : View.GONE);
				findViewById(R.id.llReverse).setVisibility(isshow ? View.VISIBLE : View.GONE);
				findViewById(R.id.llSDCardLayout).setVisibility(isshow ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void handleDeviceVersion() {
		// China only, and only for a known version. A version equal to DEVICE_VERSION compares as
		// 0 and leaves the alarm section as it is.
		if (YiConfig.isChina && !TextUtils.isEmpty(currentVersion)) {
			if (CameraUtil.compareVersion(currentVersion, DEVICE_VERSION) > 0) {//judge current version is after specified version.
				findView(R.id.llAlarmLayout).setVisibility(View.VISIBLE);
				setAlarmInfo();
			}
		}
	}


	/**
	 * according the sdstatus to set the icon and text view.
	 */
	private void setSDstatus() {
		LabelLayout llSDcard = (LabelLayout) findView(R.id.llSDcard);
		llSDcard.setOnClickListener(this);
		TextView tvSDCard = (TextView) llSDcard.getDescriptionView();
		// Re-enabled on every call, before status 5 may disable it again.
		llSDcard.setEnabled(true);
		int visible = View.GONE;
		// Statuses 0, 1 and 4 show the motion row; 2 and 3 hide it; 5 also disables the row and
		// hides its indicator. Any other value keeps the row hidden and the text unchanged.
		switch (mDevice.sdStatus) {
			case 0:
				visible = View.VISIBLE;
				tvSDCard.setText(R.string.sdcard_normal);
				break;
			case 1:
				visible = View.VISIBLE;
				tvSDCard.setText(R.string.sdcard_slow);
				break;
			case 2:
				tvSDCard.setText(R.string.sdcard_need_format);
				break;
			case 3:
				tvSDCard.setText(R.string.sdcard_format_fail);
				break;
			case 4:
				visible = View.VISIBLE;
				tvSDCard.setText(R.string.sdcard_small);
				break;
			case 5:
				tvSDCard.setText(R.string.sdcard_not_find);
				llSDcard.setEnabled(false);
				llSDcard.getIndicatorView().setVisibility(View.GONE);
				break;
		}
		findViewById(R.id.llMotionDetect).setVisibility(visible);
	}

	/**
	 * get the alarm setting from server.
	 */
	private void setAlarmInfo() {
		// Called from handleDeviceInfo outside China or from handleDeviceVersion in China, and it
		// replaces alertSwitch with the server's copy.
		showLoading(GET_ALARM_ID);
		HttpClientFactory.getHttpClientApi().getAlertSwitch(mDevice.DID,
				UserManager.getInstance().getUser().getUserAccount(), new HttpClientCallback<AlertSwitchInfo>() {
					@Override
					public void onSuccess(int code, AlertSwitchInfo result) {
						dismissLoading(GET_ALARM_ID);
						alertSwitch = result;

						// Only flags "1" and "2" count as on; any other value leaves the alarm
						// switch and its rows off.
						boolean isOpen = result.mFlag.equals("1") || result.mFlag.equals("2");
						swAlarm.setChecked(isOpen);
						findView(R.id.llAlarmSetting).setVisibility(isOpen ? View.VISIBLE : View.GONE);
						LabelLayout llAlarmTime = (LabelLayout) findView(R.id.llAlarmTime);
						llAlarmTime.setVisibility(isOpen ? View.VISIBLE : View.GONE);
						// tvAlarmTime is assigned here; setAlarmTime also looks it up when this
						// server reply has not set it.
						tvAlarmTime = (TextView) llAlarmTime.getDescriptionView();
						setAlarmTime();
					}

					@Override
					public void onFailure(int errorCode, Bundle errorInfo) {
						dismissLoading(GET_ALARM_ID);
						swAlarm.setChecked(false);
					}

				});
	}

	/**
	 * Flag "1" shows the full-time text and resets the window to 8 and 18. Flag "2" joins both
	 * hours through AntsUtil.getAlarmTime with "-", for example getAlarmTime(9) + "-" +
	 * getAlarmTime(19). Any other flag leaves the text unchanged.
	 */
	private void setAlarmTime() {
		if (tvAlarmTime == null) {
			tvAlarmTime = (TextView) ((LabelLayout) findView(R.id.llAlarmTime)).getDescriptionView();
		}
		if ("1".equals(alertSwitch.mFlag)) {
			tvAlarmTime.setText(getString(R.string.full_time_alarm));
			// start,end设为默认
			alertSwitch.mStart = 8;
			alertSwitch.mEnd = 18;
		} else if ("2".equals(alertSwitch.mFlag)) {
			String time = AntsUtil.getAlarmTime(alertSwitch.mStart) + "-" + AntsUtil.getAlarmTime(alertSwitch.mEnd);
			tvAlarmTime.setText(time);
		}
	}

	/**
	 * 设置保护密码
	 */
	private void checkPinCode() {
		// Called from onCreate outside China, or in China only when the HTTP client type is 1. It
		// wires the pin-code rows and asks the server whether a pin is set.
		final View pincodeLayout = findView(R.id.llPincodeLayout);
		LabelLayout llPincode = (LabelLayout) findView(R.id.llPincode);
		final View llPincodeSetting = findView(R.id.llPincodeSetting);
		llPincodeSetting.setOnClickListener(this);
		llPincode.setOnClickListener(this);
		swPincode = (zjSwitch) llPincode.getIndicatorView();
		swPincode.setOnSwitchChangedListener(this);

		// A pin stored locally shows the section with the switch on before the server answers.
		if (!TextUtils.isEmpty(mDevice.pinCode)) {
			pincodeLayout.setVisibility(View.VISIBLE);
			swPincode.setChecked(true);
			llPincodeSetting.setVisibility(View.VISIBLE);
		}

		// 检查是否有pin码.
		showLoading(GET_PINCODE);
		// The Boolean reply is true when no pin is set. In that case the switch goes off and the
		// change-pin row is hidden; otherwise both show.
		HttpClientFactory.getHttpClientApi().checkPincode(UserManager.getInstance().getUser().getUserAccount(), mDevice.DID,
				"", new HttpClientCallback<Boolean>() {
					@Override
					public void onSuccess(int code, Boolean isNull) {
						pincodeLayout.setVisibility(View.VISIBLE);
						dismissLoading(GET_PINCODE);
						swPincode.setChecked(!isNull);
						llPincodeSetting.setVisibility(isNull ? View.GONE : View.VISIBLE);
					}

					@Override
					public void onFailure(int errorCode, Bundle errorInfo) {
						// On failure the section stays visible only if a local pin exists.
						if (TextUtils.isEmpty(mDevice.pinCode)) {
							pincodeLayout.setVisibility(View.GONE);
						}
						dismissLoading(GET_PINCODE);
					}
				});
	}

	/**
	 * 0x00 sets, 0x01 resets and 0x02 clears a pin, each with its own request code; any other
	 * value starts nothing.
	 */
	private void gotoPincodeActivity(int pinType) {
		AntsLog.d("pincode", "pinType:" + pinType);
		Intent pswIntent = new Intent(this, CameraPincodeSettingActivity.class);
		pswIntent.putExtra("uid", mDevice.UID);
		if (pinType == 0x00) {
			pswIntent.putExtra("pinType", "setPincode");
			startActivityForResult(pswIntent, PINCODE_SET_REQUEST_CODE);
		} else if (pinType == 0x01) {
			pswIntent.putExtra("pinType", "resetPincode");
			startActivityForResult(pswIntent, PINCODE_RESET_REQUEST_CODE);
		} else if (pinType == 0x02) {
			pswIntent.putExtra("pinType", "clearPincode");
			startActivityForResult(pswIntent, PINCODE_CLEAR_REQUEST_CODE);
		}
	}

	/**
	 * delete the current device.
	 */
	private void doDeleteDevice() {
		// Removal starts only after the dialog's right button is pressed, and it records whether
		// the screen came from the offline dialog.
		getHelper().showDialog(R.string.sure_to_delete_device, new SimpleDialogClickListener.SimpleListener() {
			@Override
			public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
				startDeleteMyDevice();
				boolean isFromOffline = getIntent().getBooleanExtra("fromOfflineDialog", false);
				StatisticHelper.onDeleteDeviceEvent(CameraSettingActivity.this, isFromOffline);
			}
		});
	}

	private void startDeleteMyDevice() {
		showLoading(DELETE_DEVICE);
		// On success the camera is stopped and disconnected, its inversion setting is removed, and
		// MainActivity is brought forward with CLEAR_TOP and SINGLE_TOP before this screen
		// finishes. On failure, control falls through to the failure message.
		DevicesManager.getInstance().removeDevice(mDevice, new DevicesManager.DeviceManagerCallback<Void>() {
			@Override
			public void handleCallBack(boolean isSucceed, int status, Void data) {
				dismissLoading(DELETE_DEVICE);
				// 如果删除成功,则UI操作
				if (isSucceed) {
					mAntsCamera.stopPlay();
					mAntsCamera.disconnect();

					getHelper().removeConfig(mDevice.UID + "CAMERA_IS_INVERSION");
					getHelper().showMessage(R.string.success_to_delete_device);
					// 成功后,跳转到主活动的界面
					Intent intent = new Intent(CameraSettingActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					CameraSettingActivity.this.finish();
					return;
				} else {
					AntsLog.d(TAG, "unbind device fail");
				}
				getHelper().showMessage(R.string.failed_to_remove_device);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Alarm screens count only with RESULT_OK. A time result sets the flag and window
		// (defaults 8 and 18), and a video result sets the video and "is_weixin" values. Either
		// way alertSwitch is posted, and on success the flag and window are saved under DID keys,
		// which onSwitchChanged restores when the alarm is turned back on.
		if ((requestCode == ALARM_TIME_REQUEST_CODE || requestCode == ALARM_VIDEO_REQUEST_CODE)
				&& resultCode == RESULT_OK) {
			if (requestCode == ALARM_TIME_REQUEST_CODE) {
				alertSwitch.mFlag = intent.getStringExtra("flag");
				alertSwitch.mStart = intent.getIntExtra("start", 8);
				alertSwitch.mEnd = intent.getIntExtra("end", 18);
				setAlarmTime();
			} else if (requestCode == ALARM_VIDEO_REQUEST_CODE) {
				alertSwitch.mIsVideo = intent.getStringExtra("is_video");
				alertSwitch.mIsWeixin = intent.getStringExtra("is_weixin");
			}
			showLoading(SET_ALARM_ID);
			HttpClientFactory.getHttpClientApi().setAlertSwitch(mDevice.DID,
					UserManager.getInstance().getUser().getUserAccount(), alertSwitch, new HttpClientCallback<Void>() {
						@Override
						public void onSuccess(int code, Void result) {
							dismissLoading(SET_ALARM_ID);
							SharedPreferences.Editor editor = PreferenceHelper.getInstance().getEditor();
							editor.putString(mDevice.DID + "ALARM_FLAG", alertSwitch.mFlag);
							editor.putInt(mDevice.DID + "ALARM_START_TIME", alertSwitch.mStart);
							editor.putInt(mDevice.DID + "ALARM_END_TIME", alertSwitch.mEnd);
							editor.commit();
						}

						@Override
						public void onFailure(int errorCode, Bundle errorInfo) {
							dismissLoading(SET_ALARM_ID);
						}
					});
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled set turns the switch back off, and a cancelled clear turns it back on; a
			// cancelled reset changes nothing.
			if (requestCode == PINCODE_SET_REQUEST_CODE) {
				swPincode.setChecked(false);
			} else if (requestCode == PINCODE_CLEAR_REQUEST_CODE) {
				swPincode.setChecked(true);
			}
		} else if (resultCode == RESULT_OK) {
			// A confirmed set shows the change-pin row, and a confirmed clear hides it.
			View view = findView(R.id.llPincodeSetting);
			if (requestCode == PINCODE_SET_REQUEST_CODE) {
				view.setVisibility(View.VISIBLE);
			} else if (requestCode == PINCODE_CLEAR_REQUEST_CODE) {
				view.setVisibility(View.GONE);
			}
		}
	}


}
