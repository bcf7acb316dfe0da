/*
 * Detail screen for a gateway device found by the uid extra. It lists the gateway's sub-devices
 * with their online state and signal level, and labels the gateway online or offline. It first
 * uses the stored flag, then on every resume opens a camera connection and asks the device itself.
 * Tapping a camera sub-device opens the player when it is online; other sub-devices open a
 * KamiH5Activity detail page. The settings menu forwards the same intent to
 * GatewaySettingActivity.
 */
package com.dorvania.yicamera.activity.n10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.kami_h5.KamiH5Activity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.view.RecyclerViewDivider;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.CameraCommandHelper;

import java.util.List;

public class GatewayDetailsActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {

  private TextView gatewayNameText;

  private RecyclerView subDeviceList;
  private TextView emptyText;

  private String uid;
  private DeviceInfo deviceInfo;

  /**
   * Taken once from the gateway's DeviceInfo in onCreate; the adapter and click handler index into
   * it by position.
   */
  private List<DeviceInfo> subDevices;

  /**
   * Binds each sub-device row: nickname, device icon on the left, and a signal icon whose drawable
   * level encodes strength.
   */
  private ItemClickAdapter subDeviceAdapter = new ItemClickAdapter(R.layout.item_gateway_sub_device) {
    @Override public void bindItem(ItemClickAdapter.ViewHolder holder, int position) {
      DeviceInfo subDeviceInfo = subDevices.get(position);
      TextView nameText = holder.getTextView(R.id.tvSubDeviceName);
      nameText.setText(subDeviceInfo.nickName);
      nameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(GatewayDetailsActivity.this, subDeviceInfo.getDeviceIconRes()), null, null, null);
      // Online rows are marked selected and use the device's signal level. Offline rows are
      // unselected with level 0, so a recycled row never keeps an old level.
      if (subDeviceInfo.online) {
        holder.getTextView(R.id.tvSubDeviceName).setSelected(true);
        ImageView imageView = holder.getImageView(R.id.ivSignal);
        imageView.getDrawable().setLevel(subDeviceInfo.getSignalLevel());
      } else {
        holder.getTextView(R.id.tvSubDeviceName).setSelected(false);
        ImageView imageView = holder.getImageView(R.id.ivSignal);
        imageView.getDrawable().setLevel(0);
      }
    }

    // Returns 0 when the list is null, so binding is never attempted before subDevices exists.
    @Override public int getItemCount() {
      if (subDevices == null || subDevices.isEmpty()) {
        return 0;
      }
      return subDevices.size();
    }
  };

  private void setupEmptyHandler() {
  }

  /**
   * The selected state and the online/offline string are switched together so the label's styling
   * matches its text.
   */
  private void updateOnlineStatus(boolean online) {
    if (online) {
      gatewayNameText.setSelected(true);
      gatewayNameText.setText(R.string.system_tag_online);
    } else {
      gatewayNameText.setSelected(false);
      gatewayNameText.setText(R.string.system_tag_offline);
    }
  }

  private void updateEmptyView() {
    if (subDevices == null || subDevices.isEmpty()) {
      emptyText.setVisibility(View.VISIBLE);
      subDeviceList.setVisibility(View.GONE);
    } else {
      emptyText.setVisibility(View.GONE);
      subDeviceList.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The camera is opened through the proxy, its listener is registered and a connection is started
   * before the online-status command is sent. A non-null reply sets the label, with online
   * counting only when the value is 1. A null reply or an error leaves the label as it was.
   */
  private void refreshOnlineStatus() {
    AntsCameraTnp camera = (AntsCameraTnp) AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
    camera.registerCameraListener();
    camera.connectWithUpdateNonce();
    camera.getCommandHelper().getOnlineStatus(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp>() {
      @Override public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp result) {
        if (result != null) {
          updateOnlineStatus(result.online == 1);
        }
      }

      @Override public void onError(int errorId) {
      }
    });
  }

  /**
   * Online devices open CameraPlayerV2Activity by uid without a PIN prompt; offline devices show
   * the no-connection dialog. Each branch reports the matching card state to StatisticHelper.
   */
  public void onDeviceClick(DeviceInfo deviceInfo) {
    if (deviceInfo.online) {
      final Intent intent;
      intent = new Intent(GatewayDetailsActivity.this, CameraPlayerV2Activity.class);
      intent.putExtra("is_need_pin_code", false);
      intent.putExtra("uid", deviceInfo.UID);
      startActivity(intent);
      StatisticHelper.reportDeviceCardClick(GatewayDetailsActivity.this, StatisticHelper.DeviceCardState.ONLINE);
    } else {
      StatisticHelper.reportDeviceCardClick(GatewayDetailsActivity.this, StatisticHelper.DeviceCardState.OFFLINE);
      getHelper().showConfirmDialog(R.string.camera_hint_noConnection, new DialogClickListener() {
        @Override
        public void onDialogLeftBtnClick(DialogView dialog) {
        }

        @Override
        public void onDialogRightBtnClick(DialogView dialog) {
        }
      });
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gateway_detail);
    addMenu(R.id.setting, R.drawable.ic_setting_black_normal);
    uid = getIntent().getStringExtra("uid");
    deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
    // An unknown uid ends the screen before any view or adapter is set up.
    if (deviceInfo == null) {
      finish();
      return;
    }
    subDevices = deviceInfo.getSubDevices();
    gatewayNameText = (TextView) findView(R.id.tvGatewayName);
    emptyText = (TextView) findView(R.id.tvEmpty);
    subDeviceList = (RecyclerView) findView(R.id.rvSubDevices);
    subDeviceAdapter.setOnItemClickListener(this);
    subDeviceList.setAdapter(subDeviceAdapter);
    subDeviceList.setLayoutManager(new LinearLayoutManager(this));
    subDeviceList.setHasFixedSize(true);
    subDeviceList.addItemDecoration(new RecyclerViewDivider(getResources().getColor(R.color.line_color)));
    // The adapter was attached before the list was assigned, so it is notified here, then the
    // empty view is toggled to match.
    subDeviceAdapter.notifyDataSetChanged();
    updateEmptyView();
    // The stored flag gives an immediate label; refreshOnlineStatus in onResume replaces it once
    // the device answers.
    updateOnlineStatus(deviceInfo.online);
    setupEmptyHandler();

    StatisticHelper.reportYiEvent(getApplicationContext(), YiEvent.Kami_hub);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override public void onItemClick(View view, int pos) {
    DeviceInfo deviceInfo = subDevices.get(pos);
    // Camera sub-devices go through the online check in onDeviceClick; any other type opens the H5
    // detail page for that device.
    if (deviceInfo.isCamera() ) {
      onDeviceClick(deviceInfo);
    } else {
      KamiH5Activity.Companion.launch(this, deviceInfo, KamiH5Activity.Companion.getPageDetail());
    }
  }

  @Override public void onMenuItemClick(View view) {
    switch (view.getId()) {
      case R.id.setting:
        // The launching intent is reused with a new target class, so the uid extra reaches the
        // settings screen unchanged.
        Intent intent = getIntent();
        intent.setClass(this, GatewaySettingActivity.class);
        startActivity(intent);
        break;
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Skips title and status refresh when the device was not found, since both need deviceInfo.
    if (deviceInfo != null) {
      setTitle(deviceInfo.nickName);
      refreshOnlineStatus();
    }
  }
}
