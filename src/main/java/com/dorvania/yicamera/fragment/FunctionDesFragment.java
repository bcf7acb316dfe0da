/*
 * Shows one feature's description page: a title text that collapses to three lines with an expand
 * toggle, an animated GIF, and a list of the user's cameras showing each camera's state for that
 * feature. The host passes the full device list through setStatusList. filterList narrows it to
 * the devices that qualify for the current feature type and fills in some status fields, and the
 * adapter draws each row from filteredList and getItemStatus. Tapping a row's status text goes
 * through onClick, which opens a player, settings, alarm or cloud page, or asks the host listener
 * to refresh that item. Results that come back with request code 9000 trigger a new query or a
 * host refresh for the matching device.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.AppSettings;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.FunctionStatusInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.view.DotsLoadingView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.ArrayList;
import java.util.List;

/**
 * functionType, read from the arguments, drives every switch in this class: it picks which devices
 * are listed, which status field a row shows, what a tap does and which events are reported. Cases
 * 0 to 7 must stay in step across filterList, getItemStatus, onClick, reloadNeedStatus and
 * onActivityResult.
 */
public class FunctionDesFragment extends BaseFragment {
    /**
     * Host callback that refreshes one item. It may be null, and every use checks for that.
     */
    private OnItemRefreshListener statusListener;
    /**
     * Full device list from the host. setStatusList swaps in the host's list object itself, so the
     * status fields filterList writes land on the same FunctionStatusInfo objects the host holds.
     */
    private List<FunctionStatusInfo> allStatusList = new ArrayList<>();
    /**
     * Subset of allStatusList shown by the adapter. Adapter positions index straight into it, so
     * it is rebuilt in place rather than replaced.
     */
    private List<FunctionStatusInfo> filteredList = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Index into the title and GIF resource arrays as well as the switch selector, so it must be a
     * valid index for both arrays.
     */
    private int functionType;
    private ItemClickAdapter adapter;
    /**
     * Obtained in onViewCreated and recycled in onDestroyView, once for each created view.
     */
    private TypedArray gifTypedArray;
    /**
     * Number of title lines shown while the description is collapsed; the expand toggle compares
     * the current line count against it.
     */
    private final int maxCollapsedLines = 3;
    /**
     * Starts true and is updated by setUserVisibleHint. It only decides whether the filterList
     * call in onViewCreated reports a show event.
     */
    private boolean userVisible = true;
    private TextView tvSupport;

    /**
     * The argument key written here is the one onViewCreated reads, so the fragment needs to be
     * created through this method, or getArguments() returns null there.
     */
    public static FunctionDesFragment newInstance(int type) {
        FunctionDesFragment fragment = new FunctionDesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("function_des_id", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only type 5 needs live status from the server. For it, each online device in filteredList is
     * queried, and offline devices keep whatever alarmStatus they already had. It walks
     * filteredList, so it has to run after filterList.
     */
    private void reloadNeedStatus() {
        switch (functionType) {
            case 5:
                for (FunctionStatusInfo functionStatus : filteredList) {
                    if (functionStatus.deviceInfo.online) {
                        queryStatus(functionStatus);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The uid extra lets onActivityResult find the device again, and request code 9000 is the code
     * onActivityResult checks for. The index is passed to the player unchanged as the tab extra.
     */
    private void startPlayerForResult(Intent intent, String uid, int index) {
        intent.setClass(getActivity(), CameraPlayerV2Activity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("bottom_tab_show_index", index);
        startActivityForResult(intent, 9000);
    }


    /**
     * When isCameraSetting is true, activityClass is ignored and camera settings open instead,
     * which is why callers pass null in that case. Request code 9000 routes the result back like
     * the player does.
     */
    private void startPinActivityForResult(Intent intent, String uid, boolean isCameraSetting, Class<?> activityClass) {
        intent.putExtra("is_need_pin_code", true);
        intent.putExtra("uid", uid);
        if (isCameraSetting) {
            intent.setClass(getActivity(), CameraSettingActivity.class);
        } else {
            intent.setClass(getActivity(), activityClass);
        }
        startActivityForResult(intent, 9000);
    }

    /**
     * A device whose cloud plan is in service goes to the user's cloud orders; any other goes to
     * the cloud purchase page for it (the page offers what the user's region sells). The intent
     * passed in is not used.
     */
    private void openCloudPage(DeviceInfo device, Intent intent) {
        // Uses the same check as the BOUGHT/NOT_BUY status that filterList sets, so a row labelled
        // bought opens the service page.
        if (hasCloudPlan(device)) {
            CloudManager.getInstance().openService(null, device.UID);
            return;
        }
        CloudManager.getInstance().openCloudPurchase(null, device.UID);
    }

    /** Whether the device's cloud plan is bought: in service and bound to it. */
    private static boolean hasCloudPlan(DeviceInfo device) {
        // A device with no cloud info known to CloudManager counts as having no plan.
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(device.UID);
        return cloudInfo != null && cloudInfo.isInService() && cloudInfo.hasBind();
    }

    /**
     * Fetches the device's alert switches from the server and maps the motion alert switch to
     * alarmStatus. Either outcome redraws the whole list.
     */
    private void queryStatus(FunctionStatusInfo f) {
        // The client is chosen by the device's model flag, and the request is keyed by the device
        // DID and the signed-in user's account. Both callbacks mutate the shared item and redraw
        // every row.
        HttpClientFactory.getClient(f.deviceInfo.isH18OrM20Mi()).getAlertSwitch(f.deviceInfo.DID, UserManager.getInstance().getUser().getUserAccount(), new ResultCallback<AlertSwitchInfo>() {
            @Override
            public void onResult(int errorCode, Bundle headers) {
                // A failed query leaves the row showing the reload state, and tapping it for type
                // 5 queries again.
                f.alarmStatus = FunctionStatusInfo.Status.NEED_RELOAD;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResult(int code, AlertSwitchInfo obj) {
                // Only the exact string "1" counts as opened; any other flag value, null included,
                // is treated as closed.
                boolean isOpened = "1".equals(obj.mFlag);
                f.alarmStatus = isOpened ? FunctionStatusInfo.Status.OPENED : FunctionStatusInfo.Status.CLOSED;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds filteredList from allStatusList for the current type. Types 0 and 4 also write a
     * BOUGHT or NOT_BUY status onto each kept item before it is drawn. With needStatistic true,
     * one show event is reported, but only when at least one device qualifies.
     */
    private void filterList(boolean needStatistic) {
        // With no list at all the earlier filtered list, count text and adapter are left as they were.
        if (allStatusList == null) {
            return;
        }
        // Clearing first keeps repeated calls from setStatusList from adding duplicates.
        filteredList.clear();
        switch (functionType) {
            case 0:
                for (FunctionStatusInfo f : allStatusList) {
                    // Type 0 lists devices only while the app-wide cloud flag is on. With it off
                    // the list stays empty and the counter reads 0 of the total.
                    if (AppSettings.aiCloudEnabled && f.deviceInfo.isSupportCloudDevice()) {
                        if (hasCloudPlan(f.deviceInfo)) {
                            f.cloudStatus = FunctionStatusInfo.Status.BOUGHT;
                        } else {
                            f.cloudStatus = FunctionStatusInfo.Status.NOT_BUY;
                        }
                        filteredList.add(f);
                    }

                }
                if (needStatistic && !filteredList.isEmpty()) {
                    StatisticHelper.reportYiEvent(getActivity(), YiEvent.YiAICloudOpenShow);
                }
                break;
            case 1:
                for (FunctionStatusInfo f : allStatusList) {
                    // Type 1 keeps a device that meets either of the two conditions.
                    if (f.deviceInfo.isSupportHuman_detect() || f.deviceInfo.isIot()) {
                        filteredList.add(f);
                    }
                }
                if (needStatistic && !filteredList.isEmpty()) {
                    StatisticHelper.reportYiEvent(getActivity(), YiEvent.HumanDetectCauseShow);
                }
                break;
            case 2:
                for (FunctionStatusInfo f : allStatusList) {
                    if (f.deviceInfo.isIot()) {
                        filteredList.add(f);
                    }
                }
                if (needStatistic && !filteredList.isEmpty()) {
                    StatisticHelper.reportYiEvent(getActivity(), YiEvent.TimesLapseCanUseShow);
                }
                break;
            case 3:
                for (FunctionStatusInfo f : allStatusList) {
                    if (f.deviceInfo.isIot()) {
                        filteredList.add(f);
                    }
                }
                if (needStatistic && !filteredList.isEmpty()) {
                    StatisticHelper.reportYiEvent(getActivity(), YiEvent.VoiceCommandCanUseShow);
                }
                break;
            case 4:
                for (FunctionStatusInfo f : allStatusList) {
                    // Type 4 keeps every device and only labels it by whether it has a cloud plan.
                    if (hasCloudPlan(f.deviceInfo)) {
                        f.sdCardStatus = FunctionStatusInfo.Status.BOUGHT;
                    } else {
                        f.sdCardStatus = FunctionStatusInfo.Status.NOT_BUY;
                    }
                    filteredList.add(f);
                }
                if (needStatistic && !filteredList.isEmpty()) {
                    StatisticHelper.reportYiEvent(getActivity(), YiEvent.AICloudSearchOpenShow);
                }
                break;
            case 5:
                for (FunctionStatusInfo f : allStatusList) {
                    // Type 5 drops battery-powered devices and keeps the rest.
                    if (!f.deviceInfo.poweredByBattery()) {
                        filteredList.add(f);
                    }
                }
                if (needStatistic && !filteredList.isEmpty()) {
                    StatisticHelper.reportYiEvent(getActivity(), YiEvent.MovDetectOpenShow);
                }
                break;
            // Type 6 uses the same filter as type 7 but reports no show event.
            case 6:
                for (FunctionStatusInfo f : allStatusList) {
                    if (f.deviceInfo.isHeadMachine()) {
                        filteredList.add(f);
                    }
                }
                break;
            case 7:
                for (FunctionStatusInfo f : allStatusList) {
                    if (f.deviceInfo.isHeadMachine()) {
                        filteredList.add(f);
                    }
                }
                if (needStatistic && !filteredList.isEmpty()) {
                    StatisticHelper.reportYiEvent(getActivity(), YiEvent.MovTrackUseShow);
                }
                break;
            default:
                break;
        }
        // The resource is formatted with the kept count and the total, for example 3 and 5 when
        // three of five devices qualify. The result is parsed as HTML, so markup in the resource
        // is rendered.
        tvSupport.setText(Html.fromHtml(String.format(getString(R.string.ai_menu_item_support), filteredList.size(), allStatusList.size())));
        tvSupport.setVisibility(View.VISIBLE);
        // The adapter reads filteredList directly, so this single notify redraws the rows after
        // the rebuild.
        adapter.notifyDataSetChanged();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_function, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gifTypedArray != null) {
            // The next onViewCreated obtains a fresh array, so releasing this one here keeps one
            // array per view.
            gifTypedArray.recycle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        functionType = getArguments().getInt("function_des_id");
        // Title and GIF both come from resource arrays indexed by functionType.
        String[] titleTexts = getResources().getStringArray(R.array.function_des_string_res);
        gifTypedArray = getResources().obtainTypedArray(R.array.function_des_gif_res);

        tvSupport = findView(R.id.tvSupport);

        ImageView ivExpand = findView(R.id.ivExpand);
        TextView tvDes = findView(R.id.tvDes);
        tvDes.setText(titleTexts[functionType]);
        // The line count is only known after layout, so the check runs in a posted Runnable. Text
        // of three lines or fewer is never capped, and its toggle stays hidden.
        tvDes.post(new Runnable() {
            @Override
            public void run() {
                if (tvDes.getLineCount() > maxCollapsedLines) {
                    tvDes.setMaxLines(maxCollapsedLines);
                    ivExpand.setVisibility(View.VISIBLE);
                }
            }
        });
        ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle relies on the line count being capped by the current max lines. For a
                // six-line text, the collapsed state reports 3, so a tap expands it; the expanded
                // state reports 6, so the next tap collapses it.
                if (tvDes.getLineCount() <= maxCollapsedLines) {
                    ivExpand.setImageResource(R.drawable.ic_function_shrink);
                    tvDes.setMaxLines(100);
                } else {
                    ivExpand.setImageResource(R.drawable.ic_function_expand);
                    tvDes.setMaxLines(maxCollapsedLines);
                }
            }
        });
        ImageView ivMore = findView(R.id.ivMore);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // no action on click
            }
        });
        ImageView ivDes = findView(R.id.ivDes);
        // The GIF is looked up at the same index as the title, with ai_gif_cloud used when that
        // entry has no resource. Disk and memory caching are both off, and the placeholder shows
        // until the GIF is decoded.
        Glide.with(this).asGif().load(Integer.valueOf(gifTypedArray.getResourceId(functionType, R.drawable.ai_gif_cloud))).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.img_camera_pic_def)).into(ivDes);

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows bind from filteredList and getItemStatus at draw time, so changing a status field
        // and then calling notifyDataSetChanged is enough to update a row.
        adapter = new ItemClickAdapter(R.layout.item_function_status) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                final FunctionStatusInfo f = filteredList.get(position);
                holder.getTextView(R.id.tvCameraName).setText(f.deviceInfo.nickName);
                DotsLoadingView dotsLoadingView = (DotsLoadingView) holder.getView(R.id.dotsLoadingView);
                // Each case sets the dots, text, colour, enabled state and right icon, because
                // recycled holders keep the last row's values. Grey, disabled states (CAN_USE,
                // OPENED, BOUGHT, OFF_LINE) hide the icon; teal, enabled states show an arrow or
                // the reload icon.
                switch (getItemStatus(position)) {
                    case CAN_USE:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_can_use);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_999999));
                        holder.getTextView(R.id.tvStatus).setEnabled(false);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setVisibility(View.INVISIBLE);
                        break;
                    case TO_USE:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_to_use);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_00BAAD));
                        holder.getTextView(R.id.tvStatus).setEnabled(true);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setImageResource(R.drawable.ic_fw_more);
                        holder.getImageView(R.id.ivRight).setVisibility(View.VISIBLE);
                        break;
                    case CLOSED:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_closed);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_00BAAD));
                        holder.getTextView(R.id.tvStatus).setEnabled(true);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setImageResource(R.drawable.ic_fw_more);
                        holder.getImageView(R.id.ivRight).setVisibility(View.VISIBLE);
                        break;
                    case OPENED:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_opened);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_999999));
                        holder.getTextView(R.id.tvStatus).setEnabled(false);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setVisibility(View.INVISIBLE);
                        break;
                    case BOUGHT:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_bought);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_999999));
                        holder.getTextView(R.id.tvStatus).setEnabled(false);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setVisibility(View.INVISIBLE);
                        break;
                    case NOT_BUY:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_not_buy);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_00BAAD));
                        holder.getTextView(R.id.tvStatus).setEnabled(true);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setImageResource(R.drawable.ic_fw_more);
                        holder.getImageView(R.id.ivRight).setVisibility(View.VISIBLE);
                        break;
                    // LOADING leaves the old text in place but hides it and shows only the
                    // animated dots.
                    case LOADING:
                        dotsLoadingView.setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_00BAAD));
                        holder.getTextView(R.id.tvStatus).setEnabled(true);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.GONE);
                        holder.getImageView(R.id.ivRight).setVisibility(View.INVISIBLE);
                        break;
                    // NEED_RELOAD swaps the arrow for the reload icon, which marks the row as
                    // tappable to retry.
                    case NEED_RELOAD:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_need_reload);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_00BAAD));
                        holder.getTextView(R.id.tvStatus).setEnabled(true);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setImageResource(R.drawable.ic_function_need_reload);
                        holder.getImageView(R.id.ivRight).setVisibility(View.VISIBLE);
                        break;
                    case TALK_MODE_PHONE:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.talk_mode_phone);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_00BAAD));
                        holder.getTextView(R.id.tvStatus).setEnabled(true);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setImageResource(R.drawable.ic_fw_more);
                        holder.getImageView(R.id.ivRight).setVisibility(View.VISIBLE);
                        break;
                    case TALK_MODE_SPEAK:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.talk_mode_speak);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_00BAAD));
                        holder.getTextView(R.id.tvStatus).setEnabled(true);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setImageResource(R.drawable.ic_fw_more);
                        holder.getImageView(R.id.ivRight).setVisibility(View.VISIBLE);
                        break;
                    case OFF_LINE:
                        dotsLoadingView.setVisibility(View.GONE);
                        holder.getTextView(R.id.tvStatus).setText(R.string.function_status_off_line);
                        holder.getTextView(R.id.tvStatus).setTextColor(getResources().getColor(R.color.color_999999));
                        holder.getTextView(R.id.tvStatus).setEnabled(false);
                        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivRight).setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                // The listener is set for every state. Text views disabled above do not deliver
                // clicks, so only the teal states react. The position is the one captured when the
                // row was bound.
                holder.getTextView(R.id.tvStatus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FunctionDesFragment.this.onClick(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return filteredList.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The first filter reports a show event only when the visibility hint is true. The status
        // reload follows so that it walks the list just built.
        filterList(userVisible);
        reloadNeedStatus();
    }

    /**
     * Maps the feature type to the one status field a row shows, and must agree with the fields
     * onClick tests. An unknown type yields LOADING, so the row shows only the dots.
     */
    private FunctionStatusInfo.Status getItemStatus(int position) {
        FunctionStatusInfo f = filteredList.get(position);
        FunctionStatusInfo.Status status = FunctionStatusInfo.Status.LOADING;
        switch (functionType) {
            case 0:
                status = f.cloudStatus;
                break;
            case 1:
                status = f.nightVisionStatus;
                break;
            case 2:
                status = f.wifiStatus;
                break;
            case 3:
                status = f.talkStatus;
                break;
            case 4:
                status = f.sdCardStatus;
                break;
            case 5:
                status = f.alarmStatus;
                break;
            case 6:
                status = f.recordStatus;
                break;
            case 7:
                status = f.batteryStatus;
                break;
            default:
                break;
        }
        return status;
    }

    private void onClick(int position) {
        // Reads filteredList at the position bound earlier, so the list must not have shrunk since
        // that row was drawn.
        final FunctionStatusInfo f = filteredList.get(position);
        Intent intent = new Intent();
        switch (functionType) {
            case 0:
                // The intent is created for every type but only handed on to the player or the pin
                // screen.
                openCloudPage(f.deviceInfo, intent);
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.YiAICloudOpenClick);
                break;
            case 1:
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.HumanDetectUseClick);
                // Type 1 opens camera settings with a pin prompt when nightVisionStatus is CLOSED
                // or talkStatus is TO_USE. On NEED_RELOAD it asks the host to refresh, and any
                // other status does nothing beyond the reported click.
                if (f.nightVisionStatus == FunctionStatusInfo.Status.CLOSED || f.talkStatus == FunctionStatusInfo.Status.TO_USE) {
                    startPinActivityForResult(intent, f.deviceInfo.UID, true, null);
                } else if (f.nightVisionStatus == FunctionStatusInfo.Status.NEED_RELOAD) {
                    if (statusListener != null) {
                        statusListener.refreshItem(f, functionType);
                    }
                }
                break;
            case 2:
                // Type 2 opens the player on tab index 3 regardless of status.
                startPlayerForResult(intent, f.deviceInfo.UID, 3);
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.TimesLapseToUseClick);
                break;
            case 3:
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.VoiceCommandUseClick);
                // Type 3 opens camera settings on CLOSED or TO_USE and hands NEED_RELOAD to the
                // host.
                if (f.talkStatus == FunctionStatusInfo.Status.CLOSED || f.talkStatus == FunctionStatusInfo.Status.TO_USE) {
                    startPinActivityForResult(intent, f.deviceInfo.UID, true, null);
                } else if (f.talkStatus == FunctionStatusInfo.Status.NEED_RELOAD) {
                    if (statusListener != null) {
                        statusListener.refreshItem(f, functionType);
                    }
                }
                break;
            case 4:
                openCloudPage(f.deviceInfo, intent);
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.AICloudSearchOpenClick);
                break;
            case 5:
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.MovDetectOpenedClick);
                if (f.alarmStatus == FunctionStatusInfo.Status.CLOSED) {
                    // IoT devices go to camera settings; all other devices go to the alarm
                    // notification screen. Both ask for the pin.
                    startPinActivityForResult(intent, f.deviceInfo.UID, f.deviceInfo.isIot(), CameraAlarmNotifyActivity.class);
                } else if (f.alarmStatus == FunctionStatusInfo.Status.NEED_RELOAD) {
                    // Type 5 retries by itself instead of asking the host: it shows LOADING at
                    // once, and the query's callback redraws with the outcome.
                    f.alarmStatus = FunctionStatusInfo.Status.LOADING;
                    adapter.notifyDataSetChanged();
                    queryStatus(f);
                }
                break;
            case 6:
                // Types 6 and 7 open the player on tab index 2 when their status is CLOSED or
                // talkStatus is TO_USE.
                if (f.recordStatus == FunctionStatusInfo.Status.CLOSED || f.talkStatus == FunctionStatusInfo.Status.TO_USE) {
                    startPlayerForResult(intent, f.deviceInfo.UID, 2);
                } else if (f.recordStatus == FunctionStatusInfo.Status.NEED_RELOAD) {
                    if (statusListener != null) {
                        statusListener.refreshItem(f, functionType);
                    }
                }
                break;
            case 7:
                StatisticHelper.reportYiEvent(getActivity(), YiEvent.MovTrackUseClick);
                if (f.batteryStatus == FunctionStatusInfo.Status.CLOSED || f.talkStatus == FunctionStatusInfo.Status.TO_USE) {
                    startPlayerForResult(intent, f.deviceInfo.UID, 2);
                } else if (f.batteryStatus == FunctionStatusInfo.Status.NEED_RELOAD) {
                    if (statusListener != null) {
                        statusListener.refreshItem(f, functionType);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null clears it.
     */
    public void setOnItemRefreshListener(OnItemRefreshListener listener) {
        statusListener = listener;
    }

    /**
     * Before the fragment is added, the list is only stored, and onViewCreated filters it later.
     * Once added, the list is filtered at once without reporting a show event.
     */
    public void setStatusList(ArrayList<FunctionStatusInfo> list) {
        allStatusList = list;
        if (isAdded()) {
            filterList(false);
            reloadNeedStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on results for request code 9000 that carry a uid. A result with no data or an
        // empty uid changes nothing.
        if (requestCode == 9000 && data != null) {
            String uid = data.getStringExtra("uid");
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            for (FunctionStatusInfo f : filteredList) {
                // Matches by UID against filteredList only, so a device hidden by the filter is
                // not refreshed.
                if (f.deviceInfo.UID.equals(uid)) {
                    switch (functionType) {
                        case 5:
                            // Type 5 queries the server again itself; every other type leaves the
                            // refresh to the host listener.
                            queryStatus(f);
                            break;
                        default:
                            if (statusListener != null) {
                                statusListener.refreshItem(f, functionType);
                            }
                            break;
                    }
                    // Stops after the first device with a matching UID.
                    break;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored only. It matters only if it is set before onViewCreated runs the first
        // filterList.
        userVisible = isVisibleToUser;
    }

    /**
     * Host callback that asks for one item's status to be fetched again; page carries the
     * fragment's functionType so the host knows which field to update.
     */
    public interface OnItemRefreshListener {
        void refreshItem(FunctionStatusInfo status, int page);
    }
}
