/*
 * Runs one batch that switches the video of every owned, online camera on (when going out) or off
 * (when going home), chosen by the "is_go_home" extra, and shows each camera's progress in a list.
 * refreshDeviceList picks the cameras, gives each a switchState and starts the batch. Each command
 * answer updates that row and goes to showSwitchResult, which counts answers against the batch
 * size and shows the final screen. Cameras that fail collect in failedDevices, which the retry
 * button resends. A timer shows a hint toast about 30 seconds in if any camera is still switching.
 */
package com.dorvania.yicamera.activity.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.SwitchDeviceListAdapter;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.db.DevicesManager;
import com.bumptech.glide.Glide;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.CameraCommandHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraSwitchActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {

	private ImageView statusImage;
	private TextView hintText;
	private RecyclerView recyclerView;
	private TextView retryButton;

	private SwitchDeviceListAdapter deviceAdapter;
	private LinearLayoutManager layoutManager;

	/**
	 * devices is the list the adapter shows; failedDevices holds cameras whose command failed,
	 * controls whether the retry button is visible, and is the list a retry resends.
	 */
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private List<DeviceInfo> failedDevices = new ArrayList<DeviceInfo>();

	private boolean goHome;
	/**
	 * Number of answers counted in the current batch; refreshDeviceList and onClick reset it to 0
	 * before each batch starts.
	 */
	int completedCount = 0;
	/**
	 * Set by the retry button and not cleared here, so every later batch that ends with failures
	 * also shows the retry_fail toast.
	 */
	private boolean retrying = false;

	private Timer timer = new Timer();
	/**
	 * Lowered once per tick from 30: the tick that sees 0 is the 31st, about 30 seconds after
	 * start, and it cancels the timer.
	 */
	private int countdown = 30;

	TimerTask countdownTask = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					// The runnable is posted to the UI thread and can run after onDestroy has
					// nulled the timer, so the null check keeps it from cancelling a null timer.
					if (countdown < 1 && timer != null) {
						timer.cancel();
						// The loop breaks at the first camera still switching, so at most one
						// toast appears however many cameras are stuck.
						for (DeviceInfo deviceInfo : devices) {
							if (deviceInfo.switchState == 0) {
								Toast.makeText(CameraSwitchActivity.this, R.string.switch_hint, Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
					countdown--;
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_switch);
		setTitle(R.string.my_camera);
		goHome = getIntent().getBooleanExtra("is_go_home", false);
		statusImage = (ImageView) findView(R.id.iv_hint);
		hintText = (TextView) findView(R.id.tv_hint);
		recyclerView = (RecyclerView) findView(com.syvolin.alertui.R.id.recyclerView);
		retryButton = (TextView) findView(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		if (goHome) {
			Glide.with(this).asGif().load(R.drawable.ic_switch_go_home).into(statusImage);
		} else {
			Glide.with(this).asGif().load(R.drawable.ic_switch_go_out).into(statusImage);
		}
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		deviceAdapter = new SwitchDeviceListAdapter();
		deviceAdapter.setOnItemClickListener(this);
		// This must come after the adapter is created, because refreshDeviceList passes the device
		// list to deviceAdapter and starts the commands.
		refreshDeviceList();
		recyclerView.setAdapter(deviceAdapter);
		// First tick at once, then one tick every 1000 ms.
		timer.schedule(countdownTask, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	@Override
	public void onItemClick(View v, int position) {
		DeviceInfo deviceInfo = deviceAdapter.getDevice(position);
		// Only failed rows react to a tap; other states ignore it.
		if (deviceInfo.switchState == 2) {
			deviceInfo.switchState = 0;
			deviceAdapter.notifyItemChanged(position);
			if (goHome) {
				// A deviceNum of 0 makes showSwitchResult return at once, so a single-row resend
				// never counts toward, or ends, the batch.
				setVideoEnabled(false, 0, deviceInfo);
			} else {
				setVideoEnabled(true, 0, deviceInfo);
			}
		}
	}

	/**
	 * Counts finished devices, whether they succeeded, failed or were skipped, and updates the
	 * screen once the count reaches deviceNum. For example, with 3 cameras where 1 is offline, the
	 * offline one counts at once and the third call finishes the batch. An answer that comes after
	 * the screen is destroyed is ignored.
	 */
	private void showSwitchResult(int deviceNum, String resultDesc) {
		if (deviceNum == 0 || isDestroyed()) {
			return;
		}
		completedCount++;
		if (completedCount == deviceNum) {
			hintText.setText(resultDesc);
			if (failedDevices != null && !failedDevices.isEmpty()) {
				retryButton.setVisibility(View.VISIBLE);
				retryButton.setBackgroundResource(R.drawable.shape_radius50_blue);
				retryButton.setClickable(true);
				if (retrying) {
					Toast.makeText(this, R.string.retry_fail, Toast.LENGTH_SHORT).show();
				}
			}
			if (goHome) {
				Glide.with(this).load(R.drawable.ic_go_home_sucess).into(statusImage);
			} else {
				Glide.with(this).load(R.drawable.ic_go_out_sucess).into(statusImage);
			}
			StatisticHelper.reportYiEventDuration(this, YiEvent.SwitchSceneloadingtime, System.currentTimeMillis() - enterTime);
		}
	}

	/**
	 * Sends one video on/off command through the camera opened for this device. Success and error
	 * both set the row's state and report one answer to showSwitchResult, so each camera in a
	 * batch adds exactly one to completedCount.
	 */
	private void setVideoEnabled(boolean enabled, final int deviceNum, final DeviceInfo deviceInfo) {
		CameraCommandHelper helper = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice()).getCommandHelper();
		helper.doOpenOrCloseVideo(enabled, new CameraCommandHelper.OnCommandResponse() {
			public void onSuccess(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp smsgavioctrldeviceinforesp) {
				deviceInfo.switchState = 1;
				deviceAdapter.notifyItemChanged(devices.indexOf(deviceInfo));
				// A camera that succeeds on retry leaves the failed list, and the retry button
				// hides once no failures remain.
				if (failedDevices != null && failedDevices.contains(deviceInfo)) {
					failedDevices.remove(deviceInfo);
					if (failedDevices == null || failedDevices.isEmpty()) {
						retryButton.setVisibility(View.GONE);
					}
				}
				if (goHome) {
					showSwitchResult(deviceNum, getResources().getString(R.string.change_go_home_sucess));
				} else {
					showSwitchResult(deviceNum, getResources().getString(R.string.change_go_out_sucess));
				}
			}

			@Override
			public void onError(int error) {
				deviceInfo.switchState = 2;
				// Shared cameras (shareType 1) never go into the retry list, and contains() stops
				// a camera that fails twice from being added twice.
				if (deviceInfo.shareType != 1 && !failedDevices.contains(deviceInfo)) {
					failedDevices.add(deviceInfo);
				}
				deviceAdapter.notifyItemChanged(devices.indexOf(deviceInfo));
				if (goHome) {
					showSwitchResult(deviceNum, getResources().getString(R.string.change_go_home_sucess));
				} else {
					showSwitchResult(deviceNum, getResources().getString(R.string.change_go_out_sucess));
				}
			}

			@Override
			public void onResult(Object o) {
				// A generic result is treated as success, and the object is cast to the
				// device-info response.
				onSuccess((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) o);
			}
		});
	}

	public void refreshDeviceList() {
		List<DeviceInfo> deviceInfoList = DevicesManager.getInstance().getDeviceList();
		List<DeviceInfo> cameraList = new ArrayList<>();
		if (deviceInfoList != null && deviceInfoList.size() > 0) {
			for (DeviceInfo info : deviceInfoList) {
				// Only devices of type 0 take part. Shared or offline ones start as skipped (3)
				// and are counted at once when the batch runs.
				if (info.deviceType() == 0) {
					// switch state: 0 switching, 1 done, 2 failed, 3 skipped
					if (info.shareType == 1 || !info.online) {
						info.switchState = 3;
					} else {
						info.switchState = 0;
					}
					cameraList.add(info);
				}
			}
		}
		devices = cameraList;
		// Sorting relies on DeviceInfo's own ordering, and the list is sorted before the adapter
		// receives it.
		Collections.sort(devices);
		deviceAdapter.setDevices(devices);
		// The count and failures reset before any command is sent, so answers from this batch are
		// counted from zero.
		completedCount = 0;
		failedDevices.clear();

		if (goHome) {
			hintText.setText(getResources().getString((R.string.change_go_home)));
			switchAllToGoHome(devices);
		} else {
			hintText.setText(getResources().getString((R.string.change_go_out)));
			switchAllToGoOut(devices);
		}
	}

	/**
	 * Every entry counts toward devices.size(). Skipped cameras report right away, and the others
	 * report when their command answers. An empty list sends nothing, so the result screen is
	 * never reached.
	 */
	public void switchAllToGoOut(List<DeviceInfo> devices) {
		for (DeviceInfo deviceInfo : devices) {
			if (deviceInfo.shareType != 1 && deviceInfo.online) {
				setVideoEnabled(true, devices.size(), deviceInfo);
			} else {
				showSwitchResult(devices.size(), getResources().getString(R.string.change_go_out_sucess));
			}
		}
	}

	public void switchAllToGoHome(List<DeviceInfo> devices) {
		for (DeviceInfo deviceInfo : devices) {
			if (deviceInfo.shareType != 1 && deviceInfo.online) {
				setVideoEnabled(false, devices.size(), deviceInfo);
			} else {
				showSwitchResult(devices.size(), getResources().getString(R.string.change_go_home_sucess));
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The retry button is the only view given this listener, so every click here is a retry.
		StatisticHelper.reportYiEvent(this, YiEvent.SwitchSceneRetryClick);
		retrying = true;
		if (goHome) {
			Glide.with(this).asGif().load(R.drawable.ic_switch_go_home).into(statusImage);
		} else {
			Glide.with(this).asGif().load(R.drawable.ic_switch_go_out).into(statusImage);
		}
		retryButton.setBackgroundResource(R.drawable.shape_radius50_black20);
		retryButton.setClickable(false);
		// Failed rows are shown as switching again. Rows in other states keep their state.
		for (DeviceInfo deviceInfo : devices) {
			if (deviceInfo.switchState == 2) {
				deviceInfo.switchState = 0;
			}
		}
		deviceAdapter.setDevices(devices);
		completedCount = 0;
		if (goHome) {
			hintText.setText(getResources().getString(R.string.change_go_home));
			// The batch size is now the number of failed cameras. For example, with 5 cameras and
			// 2 failures, 2 commands go out and the second answer ends the batch.
			switchAllToGoHome(failedDevices);
		} else {
			hintText.setText(getResources().getString(R.string.change_go_out));
			switchAllToGoOut(failedDevices);
		}
	}

	@Override
	public void onNavigationIconClick(View view) {
		super.onNavigationIconClick(view);
		StatisticHelper.reportYiEvent(this, YiEvent.SwitchSceneReturnClick);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pageDuration is not declared in this class and comes from the activity it extends.
		StatisticHelper.reportYiEventDuration(this, YiEvent.SwitchSceneStaytime, pageDuration);
	}
}
