/*
 * Lets the user filter the stored camera list by nickname and act on the matching device cards,
 * while keeping a search history that persists between visits. onCreate loads the history JSON
 * from preferences, takes a snapshot of all devices, builds the views and restores the history
 * chips; typing then drives searchDevices, which refills matchedDevices and switches panels
 * through updateSearchState. The adapter shares the matchedDevices list, so searches refill it in
 * place rather than replacing it. Card callbacks either open another screen or post a bus event
 * and finish. The history is written back in onStop and the cloud account subscription is disposed
 * in onDestroy.
 */
package com.dorvania.yicamera.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity;
import com.dorvania.yicamera.activity.camera.connection.ActivateCloudGuideActivity;
import com.dorvania.yicamera.adapter.DeviceCardAdapter;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.CloudFreeInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.event.model.CloudAccountEvent;
import com.dorvania.yicamera.bus.event.DeviceCloudEvent;
import com.dorvania.yicamera.bus.event.DeviceSelectedEvent;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.FlowLayoutV2;
import com.dorvania.yicamera.view.CameraListDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.base.RxBus;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener,
		ItemClickAdapter.OnItemClickListener, DeviceCardAdapter.OnCardActionListener {
	private EditText searchInput;
	private ImageView clearInputButton;
	private TextView cancelButton;
	private FlowLayoutV2 historyFlowLayout;
	private TextView noDeviceText;
	private ImageView noHistoryImage;
	private ImageView clearHistoryButton;
	private RelativeLayout searchStateLayout;
	private RecyclerView deviceRecyclerView;
	/**
	 * Replaced by a new list in onCreate before initViews passes it to the adapter; after that
	 * searchDevices only clears and refills it, so the adapter keeps seeing the same list.
	 */
	private List<DeviceInfo> matchedDevices = new LinkedList<>();
	private PopupWindow cloudGuidePopup;
	/**
	 * Set on each showCloudActivateGuide call so the popup's activate listener, created only once,
	 * reads the uid of the latest device.
	 */
	private CloudFreeInfo guideInfo;
	/**
	 * Created in restoreHistoryItems and reused for every history chip added later, so it must
	 * exist before addSearchHistory runs.
	 */
	private LinearLayout.LayoutParams historyItemParams;
	private LinearLayout historyContainer;
    private LinearLayout searchResultLayout;
    /**
     * Snapshot taken once in onCreate; devices added or removed elsewhere while this screen is
     * open are not searched.
     */
    private List<DeviceInfo> allDevices;
    private DeviceCardAdapter deviceAdapter;

    private List<String> searchHistory = new LinkedList<>();

	private String cloudAccount;
	/**
	 * Stays false until the first CloudAccountEvent arrives; the adapter receives it together with
	 * cloudAccount.
	 */
	private boolean cloudReady;
	Disposable cloudSubscription;

	private void subscribeCloudEvents() {
		// Handles each account event on the main thread and pushes the current matches with the
		// new cloud state back into the adapter.
		cloudSubscription = RxBus.getInstance()
				.toObservable(CloudAccountEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<CloudAccountEvent>() {
					@Override
					public void accept(CloudAccountEvent event) throws Exception {
						cloudAccount = event.getAccount();
						cloudReady = true;
						deviceAdapter.setDevices(matchedDevices, cloudReady, cloudAccount);
					}
				});
	}

	private void unsubscribeCloudEvents() {
		// Disposes only a live subscription, so a second call or a call before subscribing does
		// nothing.
		if (cloudSubscription != null && !cloudSubscription.isDisposed()) {
			cloudSubscription.dispose();
		}
	}

	public void initViews(){
		searchInput = findViewById(R.id.devices_search);
		clearInputButton = findViewById(R.id.input_clear);
		cancelButton = findViewById(R.id.cancel);
		historyFlowLayout = findViewById(R.id.search_history);
		noDeviceText = findViewById(R.id.search_nodevice);
		noHistoryImage = findViewById(R.id.search_nohistory);
		clearHistoryButton = findViewById(R.id.search_history_clear);
		searchStateLayout = findViewById(R.id.ll_search_state);
		deviceRecyclerView = findViewById(R.id.device_recyclerview);
		historyContainer = findViewById(R.id.ll_search_history);
		searchResultLayout = findViewById(R.id.ll_search_result);

        deviceAdapter = new DeviceCardAdapter(this, false);
		CameraListDivider decoration = new CameraListDivider(getResources().getColor(R.color.line_color));
		deviceRecyclerView.addItemDecoration(decoration);
		deviceAdapter.setOnCardActionListener((DeviceCardAdapter.OnCardActionListener) this);
		deviceAdapter.setOnItemClickListener((ItemClickAdapter.OnItemClickListener) this);
		// The adapter holds this list reference. A CloudAccountEvent that arrives later passes
		// cloudReady and cloudAccount on again.
		deviceAdapter.setDevices(matchedDevices, cloudReady, cloudAccount);
        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		clearInputButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		clearHistoryButton.setOnClickListener(this);

		historyFlowLayout.setOnItemClickListener(new FlowLayoutV2.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				// Setting the text also fires the TextWatcher below, which searches with the same
				// trimmed text before the direct call here.
				final String item = ((TextView) view).getText().toString().trim();
				searchInput.setText(item);
				searchInput.setSelection(item.length());
				clearInputButton.setVisibility(View.VISIBLE);
				searchDevices(item);
			}
		});
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release of Enter counts, so one press does not add the same entry
				// twice on key down and key up.
				if(keyCode == KeyEvent.KEYCODE_ENTER &&
						event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String item = ((EditText)v).getText().toString().trim();
					// Enter only records the query in history; the matching itself already
					// happened in the TextWatcher as the user typed.
					if (!TextUtils.isEmpty(item)) {
						addSearchHistory(item, false);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// Enter itself.
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					clearInputButton.setVisibility(View.VISIBLE);
					searchDevices(s.toString().trim());
				} else {
					clearInputButton.setVisibility(View.INVISIBLE);
					// An emptied box shows the no-history image when the history is empty,
					// otherwise the history chips, e.g. size 0 gives state 1 and size 2 gives
					// state 3.
					updateSearchState(searchHistory.size() == 0 ? 1 : 3);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	// 0: no matching device, 1: no history, 2: search results, 3: search history
	public void updateSearchState(int value) {
		// States 0 and 1 share the placeholder layout and hide both lists; states 2 and 3 hide the
		// placeholder and show exactly one of the result list or the history panel.
		if (value <= 1) {
			searchStateLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);

			switch (value) {
				case 0:
					noDeviceText.setVisibility(View.VISIBLE);
					noHistoryImage.setVisibility(View.GONE);
					break;
				case 1:
					noDeviceText.setVisibility(View.GONE);
					noHistoryImage.setVisibility(View.VISIBLE);
					break;
			}
		} else {
            searchStateLayout.setVisibility(View.GONE);

            switch (value) {
                case 2:
                    searchResultLayout.setVisibility(View.VISIBLE);
                    historyContainer.setVisibility(View.GONE);
                    break;
                case 3:
                    searchResultLayout.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                    break;
            }
		}
	}

	@Override
	public void showCloudActivateGuide(final CloudFreeInfo info) {
		guideInfo = info;
		// The popup and its listeners are built on the first call only; later calls just refresh
		// the two texts and show it again.
		if(cloudGuidePopup == null){
			View guideLayout = getLayoutInflater().inflate(R.layout.pop_activate_cloud_guide, null);
			guideLayout.findViewById(R.id.toActivate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(SearchDeviceActivity.this, ActivateCloudGuideActivity.class);
					intent.putExtra("uid", guideInfo.uid);
					startActivity(intent);
					cloudGuidePopup.dismiss();
				}
			});
			guideLayout.findViewById(R.id.closePopWindow).setOnClickListener(this);
			cloudGuidePopup = new PopupWindow(guideLayout,ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			cloudGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Undoes the 0.5 dimming applied when the popup is shown, whether it closes by
					// the close button, the activate button or losing focus.
					getHelper().setWindowAlpha(1f,true);
				}
			});
		}

		View view = cloudGuidePopup.getContentView();
		TextView serviceType = (TextView) view.findViewById(R.id.activateServiceType);
		TextView serviceDeadLine = (TextView) view.findViewById(R.id.serviceDeadLine);
		String keepDays = String.format(getString(R.string.cloud_my_cloud_activated_free), CloudManager.getServiceTimeText(SearchDeviceActivity.this, info.serviceTime));
		String deadLine = getString(R.string.cloud_my_cloud_activated_deadline)+ TimeUtils.formatDate(info.expireTime);
		serviceType.setText(keepDays);
		serviceDeadLine.setText(deadLine);

		// Focusable lets a touch outside or the back key dismiss the popup, which then restores
		// the window alpha.
		cloudGuidePopup.setFocusable(true);
		cloudGuidePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0,0);
		getHelper().setWindowAlpha(0.5f,true);
	}

	@Override
	public void onMessageClick(DeviceInfo deviceInfo, int position) {
		StatisticHelper.reportClickEvent(SearchDeviceActivity.this, StatisticHelper.ClickEvent.CAMERA_LIST_MESSAGE);
		// Hands the chosen device to whichever screen listens for DeviceSelectedEvent, then closes
		// the search.
		RxBus.getInstance().post(new DeviceSelectedEvent(deviceInfo));
		finish();
	}

	public void searchDevices(String input) {
		// An empty query returns early and leaves the previous matches untouched.
		if (TextUtils.isEmpty(input)) {
			return;
		}

		matchedDevices.clear();
		for (DeviceInfo deviceInfo : allDevices) {
            // Case-insensitive substring match on the nickname, e.g. input "door" matches "Front
            // Door" but not "Garage".
            if (deviceInfo.nickName.toLowerCase().contains(input.toLowerCase())) {
                matchedDevices.add(deviceInfo);
            }
        }

		int state = 2;
		// With no matches the adapter is not notified; state 0 hides the result list anyway.
		if (matchedDevices.size() == 0) {
			state = 0;
		} else {
            deviceAdapter.notifyDataSetChanged();
        }

		updateSearchState(state);
	}

	public void addHistoryItemView(String item, LinearLayout.LayoutParams lp) {
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView mChildView = (TextView) inflater.inflate(R.layout.item_search_history, historyFlowLayout, false);
		mChildView.setText(item);
		historyFlowLayout.addView(mChildView, lp);
	}

	/**
	 * A null list writes nothing; otherwise the whole list is stored as one JSON array string
	 * under fileName.
	 */
	public void saveSearchHistory(String fileName, List<String> searchHistory) {
		if (searchHistory == null) {
			return;
		}
		Gson gson = new Gson();
		String json = gson.toJson(searchHistory);
		PreferenceHelper.getInstance().putString(fileName, json);
	}

	public void addSearchHistory(String item, boolean isDelAll) {
		// With isDelAll the item is ignored and both the stored list and the chip views are
		// emptied together, keeping them in step.
		if (isDelAll) {
			searchHistory.clear();
			historyFlowLayout.removeAllViews();
			return;
		}

		if (TextUtils.isEmpty(item)) {
            return;
        }

		int i = 0;
		// Linear scan for an equal entry; i reaching the size means the item is new, so duplicates
		// are never added and new items go to the end.
		for (; i < searchHistory.size(); i++) {
			if (item.equals(searchHistory.get(i))) {
				break;
			}
		}
		if (i == searchHistory.size()) {
			searchHistory.add(item);
			addHistoryItemView(item, historyItemParams);
		}
	}

	public void restoreHistoryItems() {
		historyItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are converted from dp so chip spacing stays the same on any screen density.
		historyItemParams.leftMargin = DensityUtil.dp2px(15.0F);
		historyItemParams.topMargin = DensityUtil.dp2px(13.0F);
		for (int i = 0; i < searchHistory.size(); i++) {
			addHistoryItemView(searchHistory.get(i), historyItemParams);
		}
	}

	@Override
	public void onRemoveClick(DeviceInfo deviceInfo, int position) {

	}

	@Override
	public void onSettingClick(DeviceInfo deviceInfo, int position) {
		StatisticHelper.reportClickEvent(SearchDeviceActivity.this, StatisticHelper.ClickEvent.CAMERA_LIST_SETTING);
		Intent intent = new Intent();
		intent.putExtra("uid", deviceInfo.UID);

		Class<?> cls;
		// shareType 1 opens the shared-device settings; any other value opens the owner settings
		// and asks for a PIN code.
		if (deviceInfo.shareType == 1) {
			cls = CameraSharedSettingActivity.class;
		} else {
			intent.putExtra("is_need_pin_code", true);
			cls = CameraSettingActivity.class;
		}

		intent.setClass(this, cls);
		startActivity(intent);
	}

	@Override
	public void onCloudClick(DeviceInfo deviceInfo, int position) {
		DeviceCloudInfo ysCamCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.UID);
		FreeCloudInfo freeCloudInfo = CloudManager.getInstance().getFreeCloudInfo(deviceInfo.UID);

		// A bound device with active service hands off to the cloud view through DeviceCloudEvent
		// and closes this screen.
		if (ysCamCloudInfo != null && ysCamCloudInfo.isInService() && ysCamCloudInfo.hasBind()) {
			RxBus.getInstance().post(new DeviceCloudEvent(deviceInfo));
			finish();
			return;
		}

		// An eligible free plan is activated in place and the screen stays open.
		if (freeCloudInfo != null && freeCloudInfo.shouldActive()) {
			CloudManager.getInstance().activateFreeCloud(deviceInfo.UID, deviceInfo.nickName);
			return;
		}

		// Without any cloud orders, a device with cloud info or with the cloud badge hidden also
		// hands off through the event; every other case opens cloud management.
		if (ysCamCloudInfo != null || !deviceInfo.isShowCloud ) {
			if(!CloudManager.getInstance().hasCloudOrders()){
				RxBus.getInstance().post(new DeviceCloudEvent(deviceInfo));
				finish();
				return;
			}
		}
		startActivity(new Intent(getBaseContext(), CloudManagementActivity.class));
	}

	@Override
	public void onTimelapseClick(DeviceInfo deviceInfo, int position) {
		//延时摄影
		if (deviceInfo.shareType == 0) {
			// Tab index 3 asks the player to open on its bottom tab for timelapse; only shareType
			// 0 gets this, other share types see a no-permission message.
			Intent intent = new Intent(this, CameraPlayerV2Activity.class);
			intent.putExtra("bottom_tab_show_index", 3);
			intent.putExtra("uid", deviceInfo.UID);
			startActivity(intent);
		} else {
			getHelper().showMessage(R.string.camera_player_timelapsed_no_right);
		}
		StatisticHelper.onEvent(this, YiEvent.Timelapsephotography);
	}

	@Override
	public void onShareClick(DeviceInfo deviceInfo, int position) {
		Intent intent = new Intent(this, DeviceShareActivity.class);
		intent.putExtra("uid", deviceInfo.UID);
		startActivity(intent);

		StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.CAMERA_LIST_SHARE);
		// The extra share statistic is sent only for a device with no shares yet and only when
		// statistics are enabled in ConfigStore.
		if (deviceInfo.shareCount == 0 && ConfigStore.isStatisticEnabled()) {
			StatisticHelper.reportShareClick(this, StatisticHelper.ShareClickEvent.SHARE);
		}
	}

	@Override
	public void onDetailClick(DeviceInfo deviceInfo, int position) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				StatisticHelper.onEvent(this, YiEvent.SearchCameraCancelClick);
				finish();
				break;
			case R.id.input_clear:
				// Clearing the text fires the TextWatcher, which hides the clear button and shows
				// the history or no-history state.
				searchInput.getText().clear();
				break;
			case R.id.closePopWindow:
				cloudGuidePopup.dismiss();
				break;
			case R.id.search_history_clear:
				getHelper().showConfirmDialog(R.string.search_delete_history, new DialogClickListener() {
					@Override
					public void onDialogLeftBtnClick(DialogView dialogView) {}

					@Override
					public void onDialogRightBtnClick(DialogView dialogView) {
						// Passing true clears the history list and chips; state 1 then shows the
						// no-history image.
						addSearchHistory(null, true);
						updateSearchState(1);
						StatisticHelper.onEvent(SearchDeviceActivity.this, YiEvent.SearchCameraResetClick);

					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_search);

		// History saved by onStop under the same key is read back here before the views are built,
		// so restoreHistoryItems can draw the chips.
		String json = PreferenceHelper.getInstance().getString("USER_SEARCH_HISTORY");
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<String>>(){}.getType();
			List<String> items = gson.fromJson(json, type);
			searchHistory.addAll(items);
		}

		// Subscribed before initViews creates the adapter; the consumer runs on the main thread.
		subscribeCloudEvents();
		allDevices = DevicesManager.getInstance().getDeviceList();
		matchedDevices = new LinkedList<>();
		initViews();
		restoreHistoryItems();
		// Only an empty history forces state 1 at start.
		if (searchHistory.size() == 0) {
		    updateSearchState(1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unsubscribeCloudEvents();
	}

	@Override
	public void onItemClick(View view, int position) {
		final DeviceInfo device = (DeviceInfo) deviceAdapter.getItem(position);
		// Online devices open the V2 player when they use it or support timelapse, otherwise the
		// older player; offline devices get a dialog.
		if (device.online) {
			Intent intent;
			if (device.useV2Player() || device.supportsTimelapse()) {
				intent = new Intent(this, CameraPlayerV2Activity.class);
			} else {
				intent = new Intent(this, CameraPlayerActivity.class);
			}
			StatisticHelper.reportDeviceCardClick(SearchDeviceActivity.this, StatisticHelper.DeviceCardState.ONLINE);
			intent.putExtra("uid", device.UID);
			startActivity(intent);
		} else {
			StatisticHelper.reportDeviceCardClick(SearchDeviceActivity.this, StatisticHelper.DeviceCardState.OFFLINE);
			getHelper().showDialog(R.string.camera_not_connection, R.string.camera_remove, R.string.camera_refresh, true, new DialogClickListener() {
				@Override
				public void onDialogLeftBtnClick(DialogView dialogView) {
					Intent intent;
					if (device.shareType == 0) {
						intent = new Intent(SearchDeviceActivity.this, CameraSettingActivity.class);
					} else {
						intent = new Intent(SearchDeviceActivity.this, CameraSharedSettingActivity.class);
					}
					intent.putExtra("uid", device.UID);
					intent.putExtra("fromOfflineDialog", true);
					startActivity(intent);

					StatisticHelper.reportClickEvent(SearchDeviceActivity.this, StatisticHelper.ClickEvent.OFFLINE_DELETE);
				}

				@Override
				public void onDialogRightBtnClick(DialogView dialogView) {}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saved on every stop, so entries added during this visit persist even if the activity is
		// later destroyed without another save.
		saveSearchHistory("USER_SEARCH_HISTORY", searchHistory);
	}
}
