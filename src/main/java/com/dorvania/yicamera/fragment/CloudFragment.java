/*
 * Shows the user's cloud-service devices in a RecyclerView and reloads them through
 * CloudOrderRepository when the fragment resumes while visible, or when refresh is called. The
 * loaded entries are kept in the devices list. The anonymous adapter reads that list one position
 * behind, because adapter position 0 is a spacer row. Each device row combines the loaded entry
 * with the local DeviceInfo for the same uid to show its name, service state, end time, renew
 * action and mask. Tapping a row opens the device's cloud screen. Outside the China server, two
 * extra entries open subscription management and an introduction web page.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.activity.cloud.CloudMyActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.CloudDeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.CameraListDivider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvania.yicamera.activity.cloud.CloudInternationalSubscriptionManagerActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudFragment extends BaseFragment implements View.OnClickListener, ItemClickAdapter.OnItemClickListener {
    private View rootView;
    private boolean titleHidden;
    private ItemClickAdapter deviceAdapter;
    /**
     * Filled only by the loadDevices callback; adapter position p reads devices.get(p - 1).
     */
    private List<CloudDeviceInfo> devices = new ArrayList<>();
    /**
     * Both permissions must be granted before a row loads the device's image file from local
     * storage.
     */
    private String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Set before a request and cleared at the start of its callback, so a refresh that arrives
     * while a load is pending is simply dropped.
     */
    private boolean loading;

    /**
     * Maps serviceState to a label resource: 1 gives the "used" string, 0 gives a region-dependent
     * "no service" string, and any other value (2, -1, ...) falls through to the "using" string.
     */
    private int getServiceStateStringId(int serviceState) {
        int stringId;
        switch (serviceState) {
            case 1:
                stringId = R.string.cloud_order_service_used;
                break;
            case 0:
                stringId = RegionConfig.isChinaServer() ? R.string.cloud_order_service_no_data : R.string.cloud_international_subscription_no_subscription;
                break;
            default:
                stringId = R.string.cloud_order_service_using;
                break;
        }
        return stringId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView cloudNoDeviceText = (TextView) findView(R.id.cloudNoDeviceText);
        RecyclerView deviceList = (RecyclerView) findView(R.id.deviceList);
        deviceAdapter = new ItemClickAdapter(R.layout.item_cloud_device_choose) {
            @Override
            public void bindItem(ViewHolder viewHolder, int position) {
                // Only content rows (type 2) are bound; the spacer built in onCreateViewHolder has
                // nothing to fill.
                if (getItemViewType(position) == 2) {
                    // Shifted by one for the spacer row: adapter position 1 shows devices.get(0).
                    final CloudDeviceInfo deviceInfo = devices.get(position - 1);
                    // Can be null when the uid has no local record; then the end-time block stays
                    // hidden and the mask overlay keeps whatever visibility the holder had.
                    final DeviceInfo deviceInfoEx = DevicesManager.getInstance().getDeviceByUid(deviceInfo.uid);
                    String deviceName = CloudOrderRepository.getCameraName(getContext(), deviceInfo.uid, deviceInfo.model);
                    viewHolder.getTextView(R.id.deviceName).setText(deviceName);
                    viewHolder.getTextView(R.id.deviceState).setText(getString(R.string.cloud_order_service_current_state) + getString(getServiceStateStringId(deviceInfo.serviceState)));
                    final TextView tvEndTime = viewHolder.getTextView(R.id.tv_endtime);
                    final TextView tvRenew = viewHolder.getTextView(R.id.tv_renew);
                    final View bottomLayout = viewHolder.getView(R.id.layout_bottom);
                    // Reset to hidden first, so a recycled holder doesn't keep the previous row's
                    // visibility.
                    bottomLayout.setVisibility(View.GONE);
                    // A masked device (maskFlag 1) never shows the end-time and renew block.
                    if (deviceInfoEx != null && deviceInfoEx.maskFlag != 1) {
                        int step = TimeUtils.daysBetween(System.currentTimeMillis(), deviceInfoEx.cloudEndTime);
                        // Highlights a started subscription whose step is between 1 and 7. A step
                        // of 3 gives orange text. A step of 0, 8 or any negative value falls
                        // through to the service-state check.
                        if (step <= 7 && deviceInfoEx.cloudStartTime != 0 && step > 0) {
                            tvEndTime.setTextColor(getResources().getColor(R.color.color_FF9238));
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else if (deviceInfo.serviceState == 1) {
                            tvEndTime.setTextColor(getResources().getColor(R.color.color_7F000000));
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }

                        // Text and renew listener are set even when the block stays hidden, so
                        // they are ready whatever branch ran above.
                        tvEndTime.setText(TimeUtils.formatDate(deviceInfoEx.cloudEndTime));
                        tvRenew.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatisticHelper.onEvent(getContext(), YiEvent.CloudListBuyAgainClick);
                                // Uses the uid captured as final when this row was bound, so each
                                // holder's button renews the device it currently shows.
                                CloudManager.getInstance().openRenewPage(null, deviceInfo.uid);
                            }
                        });
                    }

                    // The device picture is used only when the file exists and storage permissions
                    // are granted; in every other case the default picture is shown.
                    if (new File(deviceInfo.imagePath).exists() && PermissionUtil.hasPermissions(getContext(), storagePermissions)) {
                        ImageView deviceIcon = viewHolder.getImageView(R.id.deviceIcon);
                        // Disk and memory caches are both off, so a file rewritten at the same
                        // path is read again. A half-size thumbnail shows first, and the default
                        // picture replaces it on error.
                        Glide.with(CloudFragment.this).asDrawable().load(deviceInfo.imagePath).thumbnail(0.5F).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_camera_pic_def).centerCrop()).into(deviceIcon);
                    } else {
                        viewHolder.getImageView(R.id.deviceIcon).setImageResource(R.drawable.img_camera_pic_def);
                    }
                    // With no local record, the overlay keeps the holder's previous visibility.
                    if (deviceInfoEx != null) {
                        if (deviceInfoEx.maskFlag == 1) {
                            viewHolder.getImageView(R.id.deviceIconMask).setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.getImageView(R.id.deviceIconMask).setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Position 0 is a spacer header, the device rows follow it
            public int getItemViewType(int position) {
                return position == 0 ? 1 : 2;
            }

            // Returns 0 for an empty list, so no spacer shows either; otherwise the count is size
            // + 1. Each call also toggles the empty-state text, so it tracks the list whenever the
            // RecyclerView asks for the count.
            public int getItemCount() {
                int itemConut = 0;
                if (devices.size() == 0) {
                    cloudNoDeviceText.setVisibility(View.VISIBLE);
                } else {
                    cloudNoDeviceText.setVisibility(View.GONE);
                    itemConut = devices.size() + 1;
                }
                return itemConut;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder vh;
                // The spacer is built in code as a full-width, 10dp-high view with the window
                // background, instead of inflating the row layout.
                if (viewType == 1) {
                    View titleView = new View(getContext());
                    titleView.setBackgroundResource(R.color.windowBackground);
                    titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(10.0F)));
                    vh = new ViewHolder(titleView);
                } else {
                    vh = super.onCreateViewHolder(parent, viewType);
                }
                return vh;
            }
        };
        deviceAdapter.setOnItemClickListener(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        int color = getResources().getColor(R.color.line_color);
        deviceList.addItemDecoration(new CameraListDivider(color));
        // The management and introduction entries are shown and wired only outside the China
        // server, so onClick receives their clicks only there.
        if (!RegionConfig.isChinaServer()) {
            findView(R.id.managerLayout).setVisibility(View.VISIBLE);
            findView(R.id.myDeviceManager).setOnClickListener(this);
            findView(R.id.myCloudIntroduce).setOnClickListener(this);
        }
        // Applies a hideTitleLayout call that was made before this view existed.
        if (titleHidden) {
            findView(R.id.titleLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the reload; a visible one reloads on every resume.
        if (!isHidden()) {
            refresh();
        }
    }

    private void loadDevices() {
        if (!loading) {
            loading = true;
            showLoading();
            CloudOrderRepository.loadCloudDevices(new CloudOrderRepository.ResultCallback<List<CloudDeviceInfo>>() {
                @Override
                public void onResult(boolean success, int what, List<CloudDeviceInfo> body) {
                    loading = false;
                    // The callback may arrive after the fragment has left its activity; the result
                    // is then dropped, but loading has already been reset.
                    if (getActivity() != null) {
                        dismissLoading();
                        // Replaces the list rather than merging it, so devices missing from the
                        // new result disappear.
                        devices.clear();
                        if (body.size() > 0) {
                            devices.addAll(body);
                        }
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Works both before and after the view exists. The flag lets onViewCreated hide the title
     * later, and the direct lookup hides it now when rootView is set.
     */
    public void hideTitleLayout() {
        titleHidden = true;
        if (rootView != null) {
            View titleLayout = rootView.findViewById(R.id.titleLayout);
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps on the spacer (type 1) are ignored.
        int state = deviceAdapter.getItemViewType(position);
        if (state == 2) {
            CloudDeviceInfo deviceInfo = devices.get(position - 1);
            Intent intent = new Intent(getActivity(), CloudMyActivity.class);
            intent.putExtra("uid", deviceInfo.uid);
            intent.putExtra("model", deviceInfo.model);
            intent.putExtra("is_need_pin_code", true);
            startActivity(intent);
        }
    }

    public void refresh() {
        loadDevices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myDeviceManager:
                StatisticHelper.reportClickSubscribeManager((Context) getActivity());
                startActivity(new Intent(getActivity(), CloudInternationalSubscriptionManagerActivity.class));
                break;
            case R.id.myCloudIntroduce:
                StatisticHelper.reportClickCloudIntroduce((Context) getActivity());
                // Language-tagged default page. The fixed international page below replaces it
                // whenever the check is not on the China server.
                String path = "http://www.camera-vendor.example/home/mobile/cloud.html?lang=" + AppConfig.AppLanguage;
                if (!RegionConfig.isChinaServer()) {
                    path = "https://www.camera-vendor-intl.example/CloudApp";
                }
                Intent intent = new Intent(getActivity(), CloudInternationalWebActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("INTENT_FROM", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
