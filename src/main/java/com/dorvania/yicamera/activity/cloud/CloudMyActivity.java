/*
 * Shows and controls one camera's cloud video service: on each resume it loads the service state
 * from CloudOrderRepository, fills the labels for the shared-device, active, expired or
 * never-bought case, and fetches the free-offer card (China server only) and a matching order. The
 * toggles send enable and mode changes to the server and set themselves back if the call fails.
 * The buy label goes to a purchase, product or subscription screen depending on server region,
 * service state and, for some cameras, a firmware check. The device uid comes from the "uid"
 * extra, and the caller gets back the service description text when the screen closes.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.CloudFreeInfo;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.CloudInfo;
import com.dorvania.yicamera.bean.CloudStatusInfo;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Screen for one camera's cloud service. Most labels are rewritten by updateCloudInfo after each
 * load, so onCreate only sets region-specific defaults and the no-cloud state.
 */
public class CloudMyActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private String deviceUid;
    /**
     * Last CloudInfo from the server; stays null until the first successful load, and
     * openCloudWebPage does nothing while it is null.
     */
    private CloudInfo cloudState;
    private LabelLayout enterMyCloudLayout;
    private LabelLayout cloudSwitchLayout;
    private LabelLayout cloudModeLayout;
    private LabelLayout buyCloudLayout;
    private LabelLayout videoDownloadLayout;
    private LabelLayout peopleStatisticsLayout;
    private TextView enterDescriptionText;
    private TextView enterSubtitleText;
    private TextView buyDescriptionText;
    private TextView buySubtitleText;
    private zjSwitch cloudSwitch;
    private zjSwitch cloudModeSwitch;
    /**
     * Server flag copied in updateCloudInfo; updateCloudSwitch shows the mode row only when this
     * is true.
     */
    private boolean isCloudOpen;
    private DeviceInfo deviceInfo;
    private boolean isAvailableForCloud;
    /**
     * Set only in onCreate, and only when the device is known and its shareType is 0; otherwise
     * buy and switch controls stay disabled.
     */
    private boolean isNoService;
    private TextView uploadVideoText;
    private TextView expireDateText;
    private TextView switchSubtitleText;
    private CloudFreeInfo freeChargeInfo;
    /**
     * Start and end of the current service in milliseconds, set from each CloudInfo and passed to
     * the subscription screen by goToPurchase.
     */
    private long serviceEndTime = 0L;
    private long serviceStartTime = 0L;
    /**
     * Day count from now to the service end, set only when the service has both times; the buy
     * click needs more than 7 of these days to open the subscription page.
     */
    private int remainingDays;
    /**
     * First order from loadCloudOrder that covers this device and has status 2; null until found.
     */
    private CloudOrderInfo latestOrder;
    private TextView privilegeText, cloudEntryText;
    private String cameraName;
    private View topLayout;
    // true until a still valid cloud service has been loaded
    private boolean noActiveService = true;

    /**
     * Grays out the switch, download and statistics rows and shows the "not bought" texts. The buy
     * row stays usable only when isAvailableForCloud is set. Used as the first state in onCreate
     * and when the server reports no start or end time.
     */
    private void showNoCloudState() {
        updateCloudSwitch(false);
        buyCloudLayout.setLayoutEnable(isAvailableForCloud);
        if (isAvailableForCloud) {
            buyDescriptionText.setTextColor(getResources().getColor(R.color.color_FF9238));
        }
        cloudSwitchLayout.setLayoutEnable(false);
        videoDownloadLayout.setLayoutEnable(false);
        peopleStatisticsLayout.setLayoutEnable(false);
        // The cloud entry is grayed only for a known device whose isShowCloud is false, so an
        // unknown device keeps the entry usable.
        if (deviceInfo != null && !deviceInfo.isShowCloud) {
            cloudEntryText.setEnabled(false);
            cloudEntryText.setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(this, R.drawable.my_cloud_gray), null, null);
        }
        uploadVideoText.setText(getString(R.string.no_cloud_video));
        expireDateText.setText(getString(R.string.not_buy_cloud));
    }

    /**
     * Shows the reminder panel only when rDays is 7, 3, 1 or 0. The service must be longer than
     * two days, and the panel must not have been closed earlier the same day. The close time is
     * stored per device under "CLOUD_SHOWN_DAYS" plus the uid.
     */
    private void showExpireReminder(long endTime, long startTime) {
        long now = System.currentTimeMillis();
        int rDays = TimeUtils.daysBetween(System.currentTimeMillis(), endTime);
        // Example: end in 3 days, service 30 days long, no stored time gives rDays 3, tDays 30 and
        // lastShownTime 0, so the panel is shown.
        if (rDays == 7 || rDays == 3 || rDays == 1 || rDays == 0) {
            long lastShownTime = getHelper().getLong("CLOUD_SHOWN_DAYS" + deviceUid, 0L);
            int tDays = TimeUtils.daysBetween(startTime, endTime);
            // show at most once a day, and only for services longer than two days
            if (tDays > 2 && (lastShownTime == 0 || TimeUtils.daysBetween(lastShownTime, now) > 0)) {
                findView(R.id.llCloudExpireReminder).setVisibility(View.VISIBLE);
            } else {
                // Leaves early so the panel text and close handler are not set when the panel was
                // held back.
                return;
            }
        }
        // The message gets the day count and the formatted end date.
        String date = TimeUtils.formatDate(endTime);
        TextView popMessage = (TextView) findView(R.id.popMessage);
        popMessage.setText(String.format(getString(R.string.cloud_my_cloud_expire_reminder), rDays, date));
        ImageView ivPopClose = (ImageView) findViewById(R.id.ivPopClose);
        ivPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.llCloudExpireReminder).setVisibility(View.GONE);
                // Stores the time captured when the reminder was built, not the click time, as the
                // last shown day.
                getHelper().putLong("CLOUD_SHOWN_DAYS" + deviceUid, now);
            }
        });
    }

    /**
     * Builds the storage and upload texts, switching to the hour forms at 60 minutes. Example:
     * recordMinute 135 fills the hour string with 2 and 15, and recordMinute 45 uses the minute
     * string with 45.
     */
    private void showUploadSubtitle(long recordMinute, long uploadVideoTime, int days) {
        String enterSubtitle, uploadVideoSubtitle;
        if (recordMinute < 60) {
            enterSubtitle = String.format(getString(R.string.cloud_my_cloud_subtitle), days, recordMinute);
        } else {
            enterSubtitle = String.format(getString(R.string.cloud_my_cloud_subtitle_hour), days, recordMinute / 60, recordMinute % 60);
        }

        if (uploadVideoTime < 60) {
            uploadVideoSubtitle = String.format(getString(R.string.cloud_my_cloud_upload_video), uploadVideoTime);
        } else {
            uploadVideoSubtitle = String.format(getString(R.string.cloud_my_cloud_upload_video_hour), uploadVideoTime / 60, uploadVideoTime % 60);
        }
        // On the China server the enter row carries the storage text, or a watch hint for a shared
        // device, and the upload row carries the upload text. Elsewhere the upload row shows the
        // storage text and the enter subtitle is hidden.
        if (RegionConfig.isChinaServer()) {
            if (deviceInfo != null && !deviceInfo.isMyDevice()) {
                enterSubtitleText.setText(R.string.camera_list_watch_cloud);
            } else {
                enterSubtitleText.setText(enterSubtitle);
            }
            uploadVideoText.setText(uploadVideoSubtitle);
            enterSubtitleText.setVisibility(View.VISIBLE);
        } else {
            uploadVideoText.setText(enterSubtitle);
            enterSubtitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one CloudInfo to the screen in three cases. A device the user does not own only gets
     * download access and the in-use text, with the buy row hidden. A service with both start and
     * end times is shown as active or expired. Anything else falls back to showNoCloudState. The
     * matching DeviceInfo is also synced and saved.
     */
    private void updateCloudInfo(CloudInfo cloudInfo) {
        cloudState = cloudInfo;
        int days = cloudInfo.days;
        isCloudOpen = cloudInfo.cloudOpen;
        syncDeviceCloudInfo(cloudInfo);
        serviceStartTime = cloudInfo.startTime;
        serviceEndTime = cloudInfo.endTime;
        long recordMinute = cloudInfo.recordMinutes;
        long uploadVideoTime = cloudInfo.uploadMinutes;
        if (deviceInfo != null && !deviceInfo.isMyDevice()) {
            videoDownloadLayout.setLayoutEnable(true);
            enterDescriptionText.setText(R.string.cloud_order_service_using);
            buyCloudLayout.setVisibility(View.GONE);
            showUploadSubtitle(recordMinute, uploadVideoTime, days);
        } else if (cloudInfo.startTime != 0 && cloudInfo.endTime != 0) {
            buyCloudLayout.setLayoutEnable(isAvailableForCloud);
            remainingDays = TimeUtils.daysBetween(System.currentTimeMillis(), cloudInfo.endTime);
            // A service still counts as active on its last millisecond, so noActiveService is
            // cleared before goToPurchase picks the subscription page.
            if (cloudInfo.endTime >= System.currentTimeMillis()) {
                noActiveService = false;
                // Without purchase rights the switch is shown off whatever the server says, and
                // the mode switch is not updated.
                if (!isAvailableForCloud) {
                    updateCloudSwitch(false);
                } else {
                    updateCloudSwitch(cloudInfo.cloudSwitchOn);
                    cloudModeSwitch.setChecked(cloudInfo.cloudModeOn);
                }
                enterDescriptionText.setText(R.string.cloud_order_service_using);
                switchSubtitleText.setText(R.string.cloud_my_cloud_service_switch_subtitle);
                cloudSwitchLayout.setLayoutEnable(isAvailableForCloud);
                if (deviceInfo != null && deviceInfo.isShowCloud) {
                    peopleStatisticsLayout.setLayoutEnable(true);
                } else {
                    peopleStatisticsLayout.setLayoutEnable(false);
                }

                String dueDate;
                expireDateText.setTextColor(getResources().getColor(R.color.black60));
                uploadVideoText.setTextColor(getResources().getColor(R.color.black60));
                buySubtitleText.setTextColor(getResources().getColor(R.color.labellayout_subtitle_text_bg));
                dueDate = String.format(getString(R.string.cloud_my_cloud_due_date), remainingDays);
                expireDateText.setText(dueDate);
                showUploadSubtitle(recordMinute, uploadVideoTime, days);
                // The China server shows the validity range on the buy row. Other regions show the
                // reminder and choose texts by serviceType (1 or 2) and autoRenew; other
                // serviceType values keep the earlier buy texts.
                if (RegionConfig.isChinaServer()) {
                    buyDescriptionText.setText(R.string.cloud_order_service_using);
                    buyDescriptionText.setTextColor(getResources().getColor(R.color.labellayout_subtitle_text_bg));
                    dueDate = TimeUtils.formatDateRange(cloudInfo.startTime, cloudInfo.endTime);
                    buySubtitleText.setText(getString(R.string.cloud_my_cloud_buy_validaty) + dueDate);
                } else {
                    // The reminder counts down to the next payment time, not to the service end.
                    showExpireReminder(cloudInfo.nextPaymentTime, cloudInfo.startTime);
                    if (cloudInfo.serviceType == 1) {
                        buyDescriptionText.setText(R.string.cloud_international_subscription_service_card_state_using);
                        String serviceEndTime = TimeUtils.formatDateTime(cloudInfo.endTime);
                        buySubtitleText.setText(getString(R.string.cloud_payment_order_service_end_time) + serviceEndTime);
                    } else if (cloudInfo.serviceType == 2) {
                        if (!cloudInfo.autoRenew) {
                            buyDescriptionText.setText(R.string.cloud_international_subscription_in_subscription);
                            String payTime = TimeUtils.formatDate(cloudInfo.nextPaymentTime);
                            buySubtitleText.setText(getString(R.string.cloud_international_subscription_order_next_payment_time) + payTime);
                        } else {
                            buyDescriptionText.setText(R.string.cloud_international_subscription_to_subscription);
                            String serviceEndTime = TimeUtils.formatDateTime(cloudInfo.endTime);
                            buySubtitleText.setText(getString(R.string.cloud_international_subscription_order_end_time) + serviceEndTime);
                        }
                    }
                }
                // With fewer than 7 days left, the due date is drawn from an HTML string and the
                // buy row switches to the buy-again prompt. This overrides the region texts set
                // just above.
                if (remainingDays < 7) {
                    expireDateText.setText(Html.fromHtml(String.format(getResources().getString(R.string.cloud_my_cloud_due_date_red), remainingDays)));
                    buyDescriptionText.setText(R.string.order_center_cloud_buy_again);
                    buyDescriptionText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                    // The subtitle colour changes only while the subtitle view is enabled, so a
                    // disabled buy row keeps its disabled look.
                    if (buySubtitleText.isEnabled()) {
                        buySubtitleText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                    }
                }
            } else {
                noActiveService = true;
                updateCloudSwitch(false);
                cloudSwitchLayout.setLayoutEnable(false);
                peopleStatisticsLayout.setLayoutEnable(false);
                // Adds the stored-video days to remainingDays to get how long recordings stay
                // visible. Example: days 7 and remainingDays -3 give 4, which shows the overdue
                // text with 4; days 7 and remainingDays -10 give -3, which shows the no-video
                // text.
                int criticalDays = days + remainingDays;
                enterSubtitleText.setVisibility(View.VISIBLE);
                if (RegionConfig.isChinaServer()) {
                    buyDescriptionText.setText(R.string.cloud_order_service_used);
                } else {
                    buyDescriptionText.setText(R.string.cloud_international_subscription_to_subscription);
                }
                if (criticalDays < 0) {
                    enterSubtitleText.setText(R.string.cloud_my_cloud_subtitle_no_video);
                } else {
                    String enterSubtitle = String.format(getString(R.string.cloud_my_cloud_subtitle_overdue), criticalDays);
                    enterSubtitleText.setText(enterSubtitle);
                }

                enterDescriptionText.setText(R.string.cloud_order_service_used);
                switchSubtitleText.setText(R.string.cloud_my_cloud_service_switch_subtitle2);
                expireDateText.setText(R.string.cloud_my_cloud_expire);
                uploadVideoText.setText(R.string.cloud_my_cloud_stop_upload);
                expireDateText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                uploadVideoText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                // Replaces the region-specific buy description set a few lines above.
                buyDescriptionText.setText(R.string.order_center_cloud_buy_renew);
                buyDescriptionText.setTextColor(getResources().getColor(R.color.color_FF9238));
                buySubtitleText.setText(R.string.cloud_my_cloud_buy_expire);
                if (buySubtitleText.isEnabled()) {
                    buySubtitleText.setTextColor(getResources().getColor(R.color.color_FF9238));
                }
            }
            // Download stays reachable for both active and expired services so stored clips can
            // still be fetched.
            videoDownloadLayout.setLayoutEnable(true);
            if (!isAvailableForCloud && RegionConfig.isChinaServer()) {
                buyCloudLayout.setLayoutEnable(false);
            }
            // Outside China the due date shows only for auto-renewing services.
            if (RegionConfig.isChinaServer() || cloudInfo.autoRenew) {
                expireDateText.setVisibility(View.VISIBLE);
            } else {
                expireDateText.setVisibility(View.GONE);
            }
        } else {
            showNoCloudState();
            if (isAvailableForCloud) {
                buySubtitleText.setTextColor(getResources().getColor(R.color.color_FF9238));
            }
        }
    }

    /**
     * Sets the main switch and shows the mode row and top layout only off the China server, when
     * the switch is on and the server reports cloudOpen. onCreate must call this after
     * cloudModeLayout and topLayout are assigned.
     */
    private void updateCloudSwitch(boolean isChecked) {
        cloudSwitch.setChecked(isChecked);
        int visible = View.GONE;
        if (!RegionConfig.isChinaServer() && isChecked && isCloudOpen) {
            visible = View.VISIBLE;
        }
        cloudModeLayout.setVisibility(visible);
        topLayout.setVisibility(visible);
    }

    /**
     * Sends the switch and mode pair to the server behind a loading view. Success keeps the switch
     * at the requested value and failure sets it back. In both cases the camera is then asked to
     * resync from the server.
     */
    private void requestCloudSwitch(final boolean enable, final boolean cloudMode) {
        showLoading();
        CloudOrderRepository.setCloudEnabled(deviceUid, enable, cloudMode, new CloudOrderRepository.ResultCallback<Void>() {
            @Override
            public void onResult(boolean success, int errorCode, Void data) {
                dismissLoading();
                if (success) {
                    updateCloudSwitch(enable);
                } else {
                    updateCloudSwitch(!enable);
                }
                deviceInfo.triggerCameraSyncFromServer();
            }
        });
    }

    /**
     * Finds the first order whose device list has this uid and whose status is 2, and keeps it for
     * the buy click. It also closes the loading view opened in onResume.
     */
    private void loadCloudOrder() {
        CloudOrderRepository.queryOrders("", false, new CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>() {
            @Override
            public void onResult(boolean success, int errorCode, List<CloudOrderInfo> data) {
                dismissLoading();
                if (success && data != null && !data.isEmpty()) {
                    for (CloudOrderInfo orderInfo : data) {
                        if (orderInfo.deviceIds.contains(deviceUid)
                                && orderInfo.status == 2) {
                            latestOrder = orderInfo;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies start, end and stored-video days into the cached DeviceInfo. Only when a value
     * changed does it recompute isShowCloud and save the device, so repeat loads with the same
     * data do not write to the database.
     */
    private void syncDeviceCloudInfo(CloudInfo cloudInfo) {
        if (deviceInfo == null) {
            return;
        }
        boolean changed = false;
        if (deviceInfo.cloudStartTime != cloudInfo.startTime) {
            deviceInfo.cloudStartTime = cloudInfo.startTime;
            changed = true;
        }
        if (deviceInfo.cloudEndTime != cloudInfo.endTime) {
            deviceInfo.cloudEndTime = cloudInfo.endTime;
            changed = true;
        }
        if (deviceInfo.maxVideoActiveDays != cloudInfo.days) {
            deviceInfo.maxVideoActiveDays = cloudInfo.days;
            changed = true;
        }
        if (changed) {
            int expireDate = TimeUtils.daysBetween(System.currentTimeMillis(), deviceInfo.cloudEndTime);
            // The entry stays visible while end-day offset plus stored days is at least zero.
            // Example: ended 5 days ago with 7 stored days gives -5 + 7 = 2, which is still shown.
            deviceInfo.updateShowCloudState((expireDate + deviceInfo.maxVideoActiveDays) >= 0);
            DevicesDbManager.getInstance().saveDevice(deviceInfo);
        }
    }

    /**
     * China-only path for turning cloud on. It first asks for the cloud status, and a conflict
     * with code 1 shows an alert and sets the switch back instead of sending the change. A failed
     * status query also sets the switch back.
     */
    private void requestCloudEnable(final boolean enable) {
        showLoading(1);
        CloudOrderRepository.queryCloudStatus(deviceUid, new CloudOrderRepository.ResultCallback<CloudStatusInfo>() {
            @Override
            public void onResult(boolean success, int code, CloudStatusInfo cloudStatusInfo) {
                dismissLoading(1);
                if (!success) {
                    cloudSwitch.setChecked(!enable);
                } else if (cloudStatusInfo != null && cloudStatusInfo.conflict != null && cloudStatusInfo.conflict.code == 1) {
                    getHelper().showAlert(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt, R.string.ok, null);
                    cloudSwitch.setChecked(!enable);
                } else {
                    requestCloudSwitch(enable, cloudModeSwitch.isChecked());
                }
            }
        });
    }

    /**
     * Gets the CloudInfo and, only on success, applies it and then loads the free offer. A failure
     * disables the buy row.
     */
    private void loadCloudInfo() {
        CloudOrderRepository.queryCloudInfo(deviceUid, new CloudOrderRepository.ResultCallback<CloudInfo>() {
            @Override
            public void onResult(boolean success, int errorCode, CloudInfo data) {
                if (success) {
                    updateCloudInfo(data);
                    loadFreeChargeInfo();
                } else {
                    buyCloudLayout.setLayoutEnable(false);
                    buySubtitleText.setTextColor(getResources().getColor(R.color.labellayout_subtitle_text_bg));
                }
            }
        });
    }

    /**
     * China server only. Shows the free-offer card for the first entry whose expireTime is still
     * in the future and stops there; entries already expired are skipped.
     */
    private void loadFreeChargeInfo() {
        if (!RegionConfig.isChinaServer()) {
            return;
        }
        CloudOrderRepository.queryFreeCharge(deviceUid, new CloudOrderRepository.ResultCallback<List<CloudFreeInfo>>() {
            @Override
            public void onResult(boolean success, int errorCode, List<CloudFreeInfo> data) {
                if (success) {
                    Iterator<CloudFreeInfo> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        CloudFreeInfo chargeInfo = iterator.next();
                        if (chargeInfo.expireTime > System.currentTimeMillis()) {
                            freeChargeInfo = chargeInfo;
                            TextView expireTimeText = (TextView) findView(R.id.expireTimeText);
                            TextView serviceTimeText = (TextView) findView(R.id.serviceTimeText);
                            String expireTimeP1 = CloudMyActivity.this.getString(R.string.cloud_my_cloud_activated_deadline);
                            String expireTimeP2 = TimeUtils.formatDateTime(chargeInfo.expireTime);
                            String serviceTimeP1 = CloudMyActivity.this.getString(R.string.cloud_my_cloud_activated_free);
                            String serviceTimeP2 = CloudManager.getServiceTimeText(CloudMyActivity.this, chargeInfo.serviceTime);
                            int days = TimeUtils.daysBetween(System.currentTimeMillis(), chargeInfo.expireTime);
                            // Offers that end within 30 days get the warning colour on their
                            // deadline text.
                            if (days < 30) {
                                expireTimeText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                            }
                            expireTimeText.setText(expireTimeP1 + expireTimeP2);
                            serviceTimeText.setText(String.format(serviceTimeP1, serviceTimeP2));
                            findView(R.id.freeChargeLayout).setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    // Only error code 51016 clears the device's cached free list and hides the
                    // card. Other failures leave the card as it was.
                    if (errorCode == 51016) {
                        if (deviceInfo != null) {
                            deviceInfo.cloudFreeInfoList = null;
                        }
                        findView(R.id.freeChargeLayout).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * The China server opens the shared purchase flow. Other regions open product selection when
     * there is no active service, or the subscription page with the service times otherwise. Both
     * reuse this screen's intent, so its extras such as "uid" go along.
     */
    private void goToPurchase() {
        if (RegionConfig.isChinaServer()) {
            CloudManager.getInstance().openCloudPurchase(null, deviceUid);
        } else {
            if (noActiveService) {
                Intent intent = getIntent();
                intent.setClass(CloudMyActivity.this, CloudInternationalChooseProductActivity.class);
                startActivity(intent);
            } else {
                Intent intent = getIntent();
                intent.setClass(CloudMyActivity.this, CloudInternationalSubscriptionCloudActivity.class);
                intent.putExtra("CLOUD_SERVICE_END_TIME", serviceEndTime);
                intent.putExtra("CLOUD_SERVICE_START_TIME", serviceStartTime);
                startActivity(intent);
            }
        }
        StatisticHelper.reportEventResult(this, "PurchaseAgain", "Click");
    }

    /**
     * Firmware check before buying for H18 devices on the China server. A failed request or any
     * code other than 20000 still goes to purchase. Code 20000 with unsupported firmware shows a
     * dialog and stops there.
     */
    private void checkCloudSupport() {
        HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).checkDeviceUpdate(
                deviceInfo.productId,
                deviceInfo.model,
                deviceInfo.firmwareVersion,
                "",
                "",
                "",
                "",
                new ResultCallback<DeviceUpdateInfo>() {
                    @Override
                    public void onResult(int errorCode, Bundle requestTag) {
                        AntsLog.d("CloudMyActivity", "onFailure");
                        goToPurchase();
                    }

                    @Override
                    public void onResult(final int code, DeviceUpdateInfo deviceUpdateInfo) {
                        if (code == 20000) {
                            boolean mIsSupportCloud = FirmwareUtil.isFirmwareSupported(deviceUpdateInfo.currentVersion, deviceInfo);
                            AntsLog.d("CloudMyActivity", "mIsSupportCloud: " + mIsSupportCloud + " current-firmware-version: " + deviceUpdateInfo.currentVersion);
                            if (!mIsSupportCloud) {
                                getHelper().showConfirm(R.string.camera_not_support_cloud, new DialogClickListener() {
                                    @Override
                                    public void onDialogLeftBtnClick(DialogView dialogView) {
                                        dialogView.dismiss();
                                    }

                                    @Override
                                    public void onDialogRightBtnClick(DialogView dialogView) {
                                        dialogView.dismiss();
                                    }
                                });
                                return;
                            }
                        }
                        goToPurchase();
                    }
                });
    }

    @Override
    public void onSwitchChanged(zjSwitch zjSwitch, boolean isChecked) {
        if (zjSwitch == cloudSwitch) {
            if (RegionConfig.isChinaServer() && isChecked) {
                requestCloudEnable(isChecked);
            } else {
                requestCloudSwitch(isChecked, cloudModeSwitch.isChecked());
            }
            StatisticHelper.reportStringBoolEvent(this, "CloudSettingResult", isChecked);
        } else if (zjSwitch == cloudModeSwitch) {
            requestCloudSwitch(cloudSwitch.isChecked(), isChecked);
        }
    }

    /**
     * Opens the cloud web page with the path, uid, privilege flag and product id. It does nothing
     * until a CloudInfo has been loaded.
     */
    public void openCloudWebPage(boolean isPrivilege, String path) {
        if (cloudState == null) {
            return;
        }
        Intent intent = new Intent(this, CloudInternationalWebActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("device_uid", deviceUid);
        intent.putExtra("KEY_IS_PRIVILEGE", isPrivilege);
        intent.putExtra("key_produce_id", String.valueOf(cloudState.productId));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4001 is the request code used for the free-offer screen; a successful return hides the
        // offer card because it has been used.
        if (requestCode == 4001 && resultCode == RESULT_OK) {
            findView(R.id.freeChargeLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back through onNavigationIconClick so pressing back also returns the service text
        // to the caller.
        onNavigationIconClick(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The incoming intent is reused for several targets, so those screens get this screen's
        // extras, such as "uid".
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.buyMyCloudLabel:
                if (RegionConfig.isChinaServer() && deviceInfo != null && deviceInfo.isDeviceH18()) {
                    checkCloudSupport();
                } else {
                    StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.CLOUD_MY_BUY_CLOUD);
                    // The subscription page opens only when a matching order exists, the service
                    // is active and more than 7 days remain; otherwise the normal purchase path
                    // runs.
                    if (latestOrder != null && !noActiveService && remainingDays > 7) {
                        Intent jumpToGoogle = new Intent(this, CloudChinaSubscriptionCloudActivity.class);
                        jumpToGoogle.putExtra("device_uid", deviceUid);
                        startActivity(jumpToGoogle);
                    } else {
                        goToPurchase();
                    }
                }
                break;
            case R.id.myCloudSwitch:
                // A row tap reports the toggled value first, then flips the switch view itself.
                onSwitchChanged(cloudSwitch, !cloudSwitch.isChecked());
                cloudSwitch.setChecked(!cloudSwitch.isChecked());
                break;
            case R.id.myCloudMode:
                onSwitchChanged(cloudModeSwitch, !cloudModeSwitch.isChecked());
                cloudModeSwitch.setChecked(!cloudModeSwitch.isChecked());
                break;
            case R.id.myCloudVideoDownload:
                intent.setClass(this, CloudVideoDownloadActivity.class);
                startActivity(intent);
                break;
            case R.id.myCloudPeopleStatistics:
                intent.setClass(this, CloudPeopleStatisticsActivity.class);
                intent.putExtra("chooseIsOpenCloud", cloudSwitch.isChecked());
                startActivity(intent);
                break;
            case R.id.myCloudExplain:
                // Picks the help page for the server region: China, EU or USA, or any other
                // region.
                String url = RegionConfig.isChinaServer() ? "http://www.homecam.example/yun/question.html" : (!RegionConfig.isEuServer() && !RegionConfig.isUsaServer()) ? "https://api.homecam-cloud.example/homecamera/yut_2_cloud.html" : "https://api.homecam-cloud.example/homecamera/yut_2_cloud_euro.html";
                WebViewActivity.launch(this, "", url);
                break;
            case R.id.tv_privilege:
                openCloudWebPage(true, ConfigStore.loadPrivilegePage().privilegePageTwo);
                StatisticHelper.reportYiEvent(this, YiEvent.MyCloudPrivilegeClick);
                break;
            case R.id.tv_cloud:
                intent.putExtra("chooseDeviceNickname", cameraName);
                intent.putExtra("uid", deviceUid);
                intent.setClass(this, CloudVideoActivity.class);
                startActivity(intent);
                StatisticHelper.reportEventResult(this, "EnterCloud", "UserpageCloud");
                break;
            case R.id.myDeviceManager:
                intent.setClass(this, CloudInternationalSubscriptionManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.freeChargeBtn:
                // Started for a result so onActivityResult can hide the offer card afterwards.
                Intent babyOpenIntent = new Intent(this, CloudBabyOnekeyOpenActivity.class);
                babyOpenIntent.putExtra("uid", deviceUid);
                startActivityForResult(babyOpenIntent, 4001);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_my);
        setTitle(R.string.cloud_my_cloud_title);
        setBackground(R.color.windowBackground);
        // Every later lookup and request is keyed by this uid extra.
        deviceUid = getIntent().getStringExtra("uid");
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
        uploadVideoText = (TextView) findView(R.id.cloudUploadVideoText);
        expireDateText = (TextView) findView(R.id.cloudDueDateText);
        TextView cloudCameraNameText = (TextView) findView(R.id.cloudCameraNameText);
        ImageView cloudCameraSnapImg = (ImageView) findView(R.id.cloudCameraSnapImg);
        videoDownloadLayout = (LabelLayout) findView(R.id.myCloudVideoDownload);
        peopleStatisticsLayout = (LabelLayout) findView(R.id.myCloudPeopleStatistics);
        topLayout = findView(R.id.top_layout);
        privilegeText = (TextView) findView(R.id.tv_privilege);
        cloudEntryText = (TextView) findView(R.id.tv_cloud);
        cloudSwitchLayout = (LabelLayout) findView(R.id.myCloudSwitch);
        cloudSwitch = (zjSwitch) cloudSwitchLayout.getIndicatorView();
        switchSubtitleText = cloudSwitchLayout.getSubtitleView();
        cloudSwitch.setOnSwitchChangedListener(this);

        String model = getIntent().getStringExtra("model");
        String coverPath = "";
        if (deviceInfo != null) {
            coverPath = deviceInfo.getLastDeviceSnapPath();
            if (!deviceInfo.isDeviceH21()) {
                peopleStatisticsLayout.setVisibility(View.GONE);
            }
            // Only devices with shareType 0 may buy or toggle cloud; a missing device leaves this
            // false.
            if (deviceInfo.shareType == 0) {
                isAvailableForCloud = true;
            }
            if (!deviceInfo.isMyDevice()) {
                cloudSwitchLayout.setVisibility(View.GONE);
            }
        } else {
            // Without a cached device, the "model" extra decides whether the statistics row is
            // shown.
            if (!DeviceInfo.YUNYI_MODEL2.equals(model)) {
                peopleStatisticsLayout.setVisibility(View.GONE);
            }
        }
        cameraName = CloudOrderRepository.getCameraName(this, deviceUid, model);
        cloudCameraNameText.setText(cameraName);

        cloudModeLayout = (LabelLayout) findView(R.id.myCloudMode);
        cloudModeSwitch = (zjSwitch) cloudModeLayout.getIndicatorView();
        cloudModeSwitch.setOnSwitchChangedListener(this);
        // Starts with the switch off and the mode row hidden until server data arrives.
        updateCloudSwitch(false);

        enterMyCloudLayout = (LabelLayout) findView(R.id.enterMyCloud);
        enterDescriptionText = (TextView) enterMyCloudLayout.getDescriptionView();
        enterSubtitleText = enterMyCloudLayout.getSubtitleView();
        buyCloudLayout = (LabelLayout) findView(R.id.buyMyCloudLabel);
        buyDescriptionText = (TextView) buyCloudLayout.getDescriptionView();
        buySubtitleText = buyCloudLayout.getSubtitleView();
        TextView buyTitle = buyCloudLayout.getTitleView();
        // Region defaults: the China server centres and pads the buy label, while other regions
        // switch to subscription wording and show the device manager entry instead of the link
        // row.
        if (RegionConfig.isChinaServer()) {
            int padding = DensityUtil.dp(5.0F);
            buyDescriptionText.setPadding(padding, padding, padding, padding);
            buyDescriptionText.setGravity(Gravity.CENTER);
            buyDescriptionText.setTextColor(getResources().getColor(R.color.color_FF9238));
        } else {
            buyDescriptionText.setText(R.string.cloud_international_subscription_to_subscription);
            enterDescriptionText.setText(R.string.cloud_international_subscription_no_subscription);
            buyTitle.setText(R.string.cloud_international_service_type_title);
            buySubtitleText.setText(R.string.cloud_international_subscription_to_subscription_subtitle);
            findView(R.id.ctvUrl).setVisibility(View.GONE);
            findView(R.id.myDeviceManager).setVisibility(View.VISIBLE);
            findView(R.id.myDeviceManager).setOnClickListener(this);
        }
        buyCloudLayout.setOnClickListener(this);
        cloudEntryText.setOnClickListener(this);
        cloudModeLayout.setOnClickListener(this);
        cloudSwitchLayout.setOnClickListener(this);
        videoDownloadLayout.setOnClickListener(this);
        peopleStatisticsLayout.setOnClickListener(this);
        findView(R.id.myCloudExplain).setOnClickListener(this);
        findView(R.id.freeChargeBtn).setOnClickListener(this);
        privilegeText.setOnClickListener(this);


        // All views used by showNoCloudState are assigned by this point, so it can set the first
        // state.
        showNoCloudState();
        // With no cached device coverPath stays empty, so no file is found and the default picture
        // is used.
        File imgFile = new File(coverPath);
        if (imgFile.exists()) {
            // Memory and disk caches are skipped so the newest snapshot at the same path is loaded
            // each time.
            Glide.with(this).asDrawable().load(coverPath).thumbnail(0.5f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_camera_pic_def).centerCrop()).into(cloudCameraSnapImg);
        } else {
            cloudCameraSnapImg.setImageResource(R.drawable.img_camera_pic_def);
        }
        StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.PAGE_MY_CLOUD);
    }

    @Override
    public void onNavigationIconClick(View v) {
        // Returns the enter row's service text as "cloudDeviceState" so the caller can show it
        // without querying again.
        String serviceState = enterDescriptionText.getText().toString();
        Intent data = new Intent();
        data.putExtra("cloudDeviceState", serviceState);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in purchase or settings screens show up;
        // loadCloudOrder closes this loading view.
        showLoading();
        loadCloudInfo();
        loadCloudOrder();
    }

}
