/*
 * Runs a network check on a camera and shows the result as a report. onCreate looks up the device
 * by the "uid" extra, opens and connects the camera, sends the check request, and then wires the
 * views and a list adapter. The shared commandResponse callback stops the spinner and parses the
 * returned text into an ID and per-address packet counts. It then grades the overall delivery
 * ratio and shows either the list or a failure image. On error it shows the failure together with
 * the error code.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.IpSegment;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.RotatingAnimationView;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class CameraNetworkMonitoringActivity extends SimpleBarRootActivity {
    private static final String TAG = "CameraNetworkMonitoringActivity";
    /**
     * Backing list that the adapter reads on every call; it is replaced as a whole when results
     * arrive.
     */
    private List<IpSegment> networkMonitorInfoList;
    private TextView networkState, networkMonitoring, networkMonitoringId, networkMonitoringFailText;
    private RotatingAnimationView rotatingAnimationView;
    private BaseRecyclerAdapter adapter;
    private AntsCamera mAntsCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_network_monitoring);
        setTitle(R.string.cameraSetting_networkTestReport);
        // The title bar, baseline and title text are recoloured from shared colour resources, with
        // a white back icon to match.
        titleBar.setBackgroundColor(getResources().getColor(R.color.color_61ADFD));
        setBaseLineColor(getResources().getColor(R.color.color_61ADFD));
        setTitleTextColor(getResources().getColor(R.color.white));
        setNavigationIcon(R.drawable.icon_back_white);

        String uid = getIntent().getStringExtra("uid");
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(uid);

        if (device == null) {
            AntsLog.e(TAG, "null device info ,return directly");
            finish();
            return;
        }

        // The field initialiser of commandResponse has already run by this point, so the callback
        // can be passed here.
        mAntsCamera = AntsCameraManagerProxy.openCamera(device.toP2PDevice());
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().getNetworkCheck(commandResponse);

        networkState = (TextView) findView(R.id.networkState);
        networkMonitoring = (TextView) findView(R.id.networkMonitoring);
        networkMonitoringId = (TextView) findView(R.id.networkMonitoringId);
        rotatingAnimationView = (RotatingAnimationView) findView(R.id.rotatingView);
        networkMonitoringFailText = (TextView) findView(R.id.networkMonitoringFailText);
        TextView reportPrompt = (TextView) findView(R.id.reportPrompt);
        // The region decides which report prompt text is shown.
        if (RegionConfig.isChinaCountry()) {
            reportPrompt.setText(R.string.cameraSetting_network_detectionReport);
        } else {
            reportPrompt.setText(R.string.camera_setting_camera_network_monitoring_detail_report_prompt2);
        }

        networkMonitorInfoList = new ArrayList<>();
        // The adapter reads networkMonitorInfoList through the field, not through a captured copy,
        // so reassigning the field and calling notifyDataSetChanged is enough to show the new
        // rows.
        adapter = new BaseRecyclerAdapter(R.layout.item_camera_network_monitoring) {
            @Override
            public int getItemCount() {
                return networkMonitorInfoList.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder viewHolder, int position) {
                IpSegment ipSegment = networkMonitorInfoList.get(position);
                // The sent count comes from endValue and the received count from startValue; the
                // same pairing is used for the totals in the rate.
                String sentPacket = String.format(getString(R.string.camera_setting_camera_network_monitoring_sent_packet), ipSegment.endValue);
                String receivedPacket = String.format(getString(R.string.camera_setting_camera_network_monitoring_received_packet), ipSegment.startValue);

                // Rows are numbered from 1, e.g. position 0 shows "1.".
                viewHolder.getTextView(R.id.networkSn).setText(position + 1 + ".");
                viewHolder.getTextView(R.id.networkIpPort).setText(ipSegment.ip);
                viewHolder.getTextView(R.id.networkSentPacket).setText(sentPacket);
                viewHolder.getTextView(R.id.networkReceivedPacket).setText(receivedPacket);
            }
        };
        RecyclerView networkRecyclerView = (RecyclerView) findView(R.id.networkRecyclerView);
        networkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        networkRecyclerView.setAdapter(adapter);
    }

    private CameraCommandHelper.OnCommandResponse<String> commandResponse = new CameraCommandHelper.OnCommandResponse<String>() {
        @Override
        public void onResult(String result) {
            AntsLog.d(TAG, "TNP getNetworkCheck:" + result);
            // A reply that arrives after the screen has started finishing is dropped, so no views
            // of a closing activity are touched.
            if (isFinishing()) {
                return;
            }

            rotatingAnimationView.stopSpin();
            // parseIpRules splits the reply into an ID (first) and a list of segments (second).
            Pair<String, List<IpSegment>> pair = IpSegment.parseIpRules(result);
            String id = pair.first;
            List<IpSegment> ipSegmentList = pair.second;

            // Results count only when both an ID and at least one segment are present; otherwise
            // the failure image is shown.
            if (!TextUtils.isEmpty(id) && ipSegmentList.size() > 0) {
                int totalEndValue = 0, totalStartValue = 0;
                for (int i = 0; i < ipSegmentList.size(); i++) {
                    IpSegment ipSegment = ipSegmentList.get(i);
                    totalEndValue += ipSegment.endValue;
                    totalStartValue += ipSegment.startValue;
                }

                // With a sent total of 0 no ratio is computed and the state label is left
                // untouched, while the ID and list still show.
                if (totalEndValue > 0) {
                    networkState.setVisibility(View.VISIBLE);
                    // Example: sent 20 and 20 with received 19 and 18 gives 37 / 40 = 0.925, which
                    // is graded good. 0.95 and above is excellent, from 0.80 is good, from 0.60 is
                    // middle, and anything lower is poor.
                    double rate = totalStartValue * 1.0d / totalEndValue;
                    AntsLog.d(TAG, "getRate : " + rate);
                    if (rate >= 0.95) {
                        networkState.setText(R.string.camera_setting_camera_network_monitoring_excellet);
                    } else if (rate >= 0.80 && rate < 0.95) {
                        networkState.setText(R.string.camera_setting_camera_network_monitoring_good);
                    } else if (rate >= 0.60 && rate < 0.80) {
                        networkState.setText(R.string.camera_setting_camera_network_monitoring_middle);
                    } else {
                        networkState.setText(R.string.camera_setting_camera_network_monitoring_poor);
                    }
                }
                findView(R.id.networkDataLayout).setVisibility(View.VISIBLE);
                networkMonitoringId.setText("ID:" + id);
                networkMonitorInfoList = ipSegmentList;
                adapter.notifyDataSetChanged();
            } else {
                findView(R.id.networkMonitorFailImg).setVisibility(View.VISIBLE);
            }
            // The in-progress text is hidden in both outcomes.
            networkMonitoring.setVisibility(View.GONE);
        }

        @Override
        public void onError(int error) {
            if (isFinishing()) {
                return;
            }

            rotatingAnimationView.stopSpin();
            findView(R.id.networkMonitorFailImg).setVisibility(View.VISIBLE);
            networkMonitoring.setVisibility(View.GONE);
            networkMonitoringFailText.setVisibility(View.VISIBLE);
            // The failure text embeds the numeric error code through the format string.
            networkMonitoringFailText.setText(String.format(getString(R.string.cameraSetting_nestwork_testingFailed), error));
        }
    };
}
