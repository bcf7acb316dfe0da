/*
 * Plays one alert's video and shows its images, adding alert-specific loading, deletion, saving,
 * sharing, live-view jumps and emergency-call (E911) controls to the generic alert player it
 * extends. initInfo reads the alert and an optional video path from the launching intent. It then
 * builds one image view per image, or per face for face alerts, and loads each from the local
 * cache or by download. Save and share requests carry a page index, where page 0 is the video when
 * a video path exists and later pages map to images shifted by one. startLive uses the device
 * kind, sdStatus and cloud binding to choose between returning a result to a calling player,
 * opening live view, or prompting about cloud service. Leaving through startLive or onDestroy
 * posts AlertPlayFinishEvent on RxBus.
 */
package com.dorvania.yicamera.activity.message;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.event.model.AlertPlayFinishEvent;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.task.ImageDownloader;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.GlideUtils;
import com.dorvania.yicamera.view.SlideLockView;
import com.dorvania.yicamera.view.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Alert-specific player screen; info, videoPath, mDevice, the image and dot lists and the E911
 * views it uses all come from the base class.
 */
public class MessageAlertVideoPlayActivity extends BaseAlertVideoPlayActivity<Alert> {
    /**
     * Row that receives the round face thumbnails built in initInfo for face alerts.
     */
    LinearLayout llfacelist;
    /**
     * Face count read from getFaceCount2; when it is 0 the face area stays hidden and initInfo
     * returns early.
     */
    int facecount = 0;
    /**
     * Cloud info looked up once in initInfo for the alert's device uid; setupViewInPortraitLayout
     * reads it to decide whether the E911 area may show.
     */
    private DeviceCloudInfo deviceCloudInfo;

    @Override
    protected void deleteInfo() {
        // The loading indicator stays up until one of the two callbacks dismisses it. The single
        // alert is wrapped in a list because uploadAlerts takes a list.
        showLoading();
        List<Alert> alerts = new ArrayList<>();
        alerts.add(info);
        User user = UserManager.getInstance().getUser();
        AlertManager.getInstance().uploadAlerts(user.getUserAccount(), alerts, new ResultCallback<Boolean>() {
            @Override
            public void onFailure() {
                // On failure the screen stays open and only a message is shown.
                dismissLoading();
                getHelper().showMessage(R.string.delete_failed);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                dismissLoading();
                // Stores the isDeleteAlertVideo preference flag as true before reporting the
                // statistic and closing.
                PreferenceHelper.getInstance().putBoolean("isDeleteAlertVideo", true);
                getHelper().showMessage(R.string.delete_success);
                StatisticHelper.reportDeleteAlertVideoInPlay(MessageAlertVideoPlayActivity.this);
                // Closes with RESULT_CANCELED rather than RESULT_OK.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void deleteVideo() {
        // Delegates to the base overload, passing the alert-specific confirmation text.
        deleteVideo(R.string.alert_video_delete);
    }

    @Override
    protected void initInfo() {
        info = this.getIntent().getParcelableExtra("alertInfo");
        videoPath = this.getIntent().getStringExtra("path");
        // With no alert in the intent the screen finishes at once, so nothing below ever reads a
        // null info.
        if (info == null) {
            finish();
            return;
        }
        deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(info.getDeviceUid());
        // Each pair holds an image URL as first and its password as second, as the loader below
        // reads them; a null or empty list skips all image and dot setup.
        mAlertImagePasswordPairList = ((Alert) info).getMultiImageUrlPasswords();
        if (mAlertImagePasswordPairList != null && mAlertImagePasswordPairList.size() > 0) {
            mAlertImageViews = new ArrayList<>(((Alert) info).getMultiImageUrlPasswords().size());
            for (int i = 0; i < ((Alert) info).getMultiImageUrlPasswords().size(); i++) {
                // View i is paired with entry i of the URL/password list, which
                // loadAlertImageByIndex relies on when it reads both by the same index.
                mAlertImageViews.add(new TouchImageView(getApplicationContext()));
                mAlertImageViews.get(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                loadAlertImageByIndex(i);
            }
            mNaviDotImageViews = new ArrayList<ImageView>();
            // Navigation dots appear only when there is more than one image.
            if (mAlertImageViews.size() > 1) {
                llNavigationDots.setVisibility(View.VISIBLE);

                // Adds one more dot than there are images, e.g. 3 images give 4 dots, each with 5
                // dp margins on both sides.
                for (int i = 0; i < mAlertImagePasswordPairList.size() + 1; i++) {
                    mNaviDotImageViews.add(new ImageView(this));
                }
                for (ImageView item : mNaviDotImageViews) {
                    item.setImageResource(R.drawable.alert_navigation_dot_normal);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DensityUtil.dpToPx(5);
                    params.rightMargin = DensityUtil.dpToPx(5);
                    llNavigationDots.addView(item, params);
                }
                // The first dot starts highlighted and the others use the normal drawable.
                mNaviDotImageViews.get(0).setImageResource(R.drawable.alert_navigation_dot_highlight);
            }
        }

        // The face row is looked up for every alert, before the face-type check.
        llfacelist = (LinearLayout) findView(R.id.facelist);
        if (info.isFaceType()) {
            facecount = info.getFaceCount2();
            if (facecount == 0) {
                return;
            }
            findView(R.id.llAlarmFace).setVisibility(View.VISIBLE);
            TextView facedes = (TextView) findView(R.id.face_des);
            facedes.setText(getString(R.string.alert_video_face, facecount));

            // For face alerts this replaces any image-view list built above, so from here
            // mAlertImageViews holds face thumbnails; only facecount views are added even though
            // capacity is facecount + 1.
            mAlertImageViews = new ArrayList<>(facecount + 1);
            // Thumbnails are 50 dp squares. The shared params passed to addView carry an 8 dp
            // right margin and replace the layout params set on each view just before.
            int facesize = DensityUtil.dpToPx(50);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(facesize, facesize);
            params.rightMargin = DensityUtil.dpToPx(8);
            for (int i = 0; i < facecount; i++) {
                TouchImageView temp = new TouchImageView(getApplicationContext());
                mAlertImageViews.add(temp);
                mAlertImageViews.get(i).setLayoutParams(new LinearLayout.LayoutParams(facesize, facesize));
                // A click listener, even an empty one, also makes each thumbnail clickable.
                mAlertImageViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Loads face i before the view is added to the row; Glide fills it in
                // asynchronously.
                loadFaceImageByIndex(i);
                llfacelist.addView(mAlertImageViews.get(i), params);
            }
        }
    }


    /**
     * 加载告警图片内容
     */
    private void loadAlertImageByIndex(final int index) {
        // Loading runs while holding the activity's monitor.
        synchronized (this) {
            // A cached file at the alert's image path for this index is shown directly with the
            // default camera placeholder; only when it is missing is the URL/password pair used.
            final String fileName = info.getImagePath(getApplicationContext(), index);
            File file = new File(fileName);
            if (file.exists()) {
                GlideUtils.loadImage(getApplicationContext(), fileName, mAlertImageViews.get(index), R.drawable.img_camera_pic_def);
            } else {
                Pair<String, String> alertImagePasswordPair = mAlertImagePasswordPairList.get(index);
                // A null pair leaves the view empty, because no load is started.
                if (alertImagePasswordPair != null) {
                    String imgUrl = alertImagePasswordPair.first;
                    String password = alertImagePasswordPair.second;
                    if (info.isRecording()) {
                        // The cached file is missing here, so this load normally shows only the
                        // placeholder until the refreshed download below fills the view.
                        GlideUtils.loadImage(getApplicationContext(), fileName, mAlertImageViews.get(index), R.drawable.img_camera_pic_def);
                        // The image list of a recording alert may change, so it is fetched again before downloading
                        AlertRepo.Companion.updateAlertFromServer(info).as(AutoDispose.autoDisposable(this.getScopeProvider())).subscribe(new Consumer() {
                            public void onAlertLoaded(Alert data) throws Exception {
                                // Overwrites the shared URL/password list with the server's
                                // version; later calls for other indices read this refreshed list.
                                mAlertImagePasswordPairList = ((Alert) data).getMultiImageUrlPasswords();
                                // The refreshed list may be shorter or empty. Only a list that
                                // still holds index is read.
                                if (mAlertImagePasswordPairList != null && index < mAlertImagePasswordPairList.size()) {
                                    Pair<String, String> alertImagePasswordPair = mAlertImagePasswordPairList.get(index);
                                    if (alertImagePasswordPair != null) {
                                        String imgUrl = alertImagePasswordPair.first;
                                        String password = alertImagePasswordPair.second;
                                        // Downloads with the refreshed URL and password into the
                                        // same cache file name and the same view as the original
                                        // request.
                                        new ImageDownloader(info.getCacheDir()).loadFaceOrImage(getApplicationContext(), imgUrl, password, fileName, mAlertImageViews.get(index), null);
                                    }
                                }
                            }

                            @Override
                            public void accept(Object data) throws Exception {
                                // The subscription is untyped, so the emitted item is cast to
                                // Alert here.
                                onAlertLoaded((Alert) data);
                            }
                        });
                    } else {
                        // Non-recording alerts download straight away with the pair from the
                        // intent's alert.
                        new ImageDownloader(info.getCacheDir()).loadFaceOrImage(getApplicationContext(), imgUrl, password, fileName, mAlertImageViews.get(index), null);
                    }
                }
            }
        }
    }

    private void loadFaceImageByIndex(final int index) {
        // Face file names come from the alert image path: text before the first match of ".png"
        // plus "_index.jpg". For example, "/cache/a1.png" with index 1 gives "/cache/a1_1.jpg".
        // split takes a regular expression, so the dot there matches any character; with no match
        // the whole path is kept.
        String path = info.getImagePath(getApplicationContext());
        path = path.split(".png")[0];

        Log.i("VideoPlayActivity", "loadFaceImageByIndex: " + path);
        // Loads as a bitmap with a 22 dp corner radius on the 50 dp thumbnail, giving an almost
        // round face.
        Glide.with(this)
                .asBitmap()
                .load(path + "_" + index + ".jpg")
                .apply(((RequestOptions) new RequestOptions().placeholder(R.drawable.img_camera_pic_def))
                        .transform(new RoundedCorners(DensityUtil.dpToPx(22)))
                ).into(mAlertImageViews.get(index));

    }

    /**
     * Copies a cached image into the album directory, creating the directory first when it does
     * not exist.
     */
    private void saveAlertImage(String sourceFileName, int index) {
        String fileName = FileUtils2.getAlbumPath() + "/";
        File dir = new File(fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The target name is the formatted alert start time plus the page index, e.g. index 2
        // gives "<album>/<formatted time>_2.jpg". Saving the same image twice therefore hits the
        // same name.
        fileName += AppDateUtil.formatForFileName(info.getStartTimestamp()) + "_" + index + ".jpg";
        // When AlbumUtil reports the name as already saved, only a message is shown and nothing is
        // copied.
        if (AlbumUtil.getInstance().isPhotoSaved(fileName)) {
            getHelper().showMessage(R.string.image_is_saved);
        } else if (FileUtils2.copyFile(sourceFileName, fileName)) {
            // After a successful copy, a media-scanner broadcast for the new file lets gallery
            // apps pick it up.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(fileName));
            intent.setData(uri);
            sendBroadcast(intent);
            getHelper().showMessage(R.string.save_success);
        } else {
            getHelper().showMessage(R.string.system_saveFailed);
        }
    }

    /**
     * Saves the single image at index, and only when its cached file already exists; a missing
     * file reports failure without trying a download.
     */
    private void saveAllImage(int index) {
        String fileName = info.getImagePath(getApplicationContext(), index);
        File fIn = new File(fileName);
        if (fIn.exists()) {
            saveAlertImage(fileName, index);
        } else {
            getHelper().showMessage(R.string.system_saveFailed);
        }
    }

    private void shareAlertImage(String fileName) {
        Uri uri = FileUriUtils.getUri(this, new File(fileName));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        startActivity(shareIntent);
    }

    @Override
    protected void startLive(long timestamp) {
        // The finish event is posted first, on every path, even when no device is set.
        RxBus.getInstance().post(new AlertPlayFinishEvent());
        // This local info shadows the alert field for the rest of the method. It is the device's
        // cloud info, or null when there is no device.
        DeviceCloudInfo info = mDevice != null ? CloudManager.getInstance().getDeviceCloudInfo(mDevice.UID) : null;

        if (mDevice != null) {
            // Branches are tried in this order: 4G devices, then isOthers devices, then all
            // remaining devices.
            if (mDevice.isSupport4G()) {
                AntsLog.e("BaseAlertVideoPlayActivity", "4g device");
                // A 4G device whose sdStatus is 5 only gets an informational dialog; both buttons
                // do nothing.
                if (mDevice.sdStatus == 5) {
                    AntsLog.e("BaseAlertVideoPlayActivity", "has no sdcard");
                    getHelper().showDialog(R.string.camera_alert_4g_fullvideo, R.string.system_confirm2, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment simpleDialogFragment) {
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment simpleDialogFragment) {
                        }
                    });
                } else {
                    AntsLog.e("BaseAlertVideoPlayActivity", "has sdcard");
                    // When launched with fromPlayer true, the seek time goes back to the caller
                    // under "uid" and "alert_time" with RESULT_OK and the screen closes. Otherwise
                    // toLive opens live view at that time. The same pattern repeats in each branch
                    // below.
                    boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                    long _timestamp = getDeviceSeekTime(mDevice, timestamp);
                    if (fromPlayer) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", mDevice.UID);
                        intent.putExtra("alert_time", _timestamp);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AntsLog.d("BaseAlertVideoPlayActivity", "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(timestamp));
                        // 4G devices always pass false as toLive's second argument; the cloud
                        // branches below pass whether isSetPincode equals 1.
                        toLive(mDevice, false, _timestamp);
                    }
                }
            } else if (mDevice.isOthers()) {
                AntsLog.e("BaseAlertVideoPlayActivity", "other devices");
                boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                long _timestamp = getDeviceSeekTime(mDevice, timestamp);
                // Without view permission the seek time becomes -1, which is what the caller or
                // toLive then receives.
                if (!mDevice.hasViewPermission()) {
                    _timestamp = -1;
                }
                if (fromPlayer) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", mDevice.UID);
                    intent.putExtra("alert_time", _timestamp);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AntsLog.d("BaseAlertVideoPlayActivity", "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(timestamp));
                    toLive(mDevice, false, _timestamp);
                }
            } else {
                // For remaining devices, sdStatus 5 combined with no bound cloud info never opens
                // live view; it either prompts about service management or opens cloud purchase.
                if (mDevice.sdStatus == 5) {
                    AntsLog.e("BaseAlertVideoPlayActivity", "has no sdcard");
                    if (info == null || !info.hasBind()) {
                        AntsLog.e("BaseAlertVideoPlayActivity", "no cloud info");
                        if (CloudManager.getInstance().getCloudServiceInfo() != null) {
                            AntsLog.e("BaseAlertVideoPlayActivity", "has bind service");
                            getHelper().showDialog(R.string.cloud_associate_remind2, R.string.system_confirm2, new DialogButtonListener() {
                                @Override
                                public void onLeftClick(SimpleDialogFragment simpleDialogFragment) {
                                }

                                @Override
                                public void onRightClick(SimpleDialogFragment simpleDialogFragment) {
                                    // The right button opens the in-app service management screen
                                    // outside the China region, and CloudManager's management page
                                    // inside it.
                                    if (!RegionConfig.isChinaCountry()) {
                                        startActivity(new Intent(MessageAlertVideoPlayActivity.this, CloudManagementServiceManageActivity.class));
                                    } else {
                                        CloudManager.getInstance().openCloudManagement();
                                    }
                                }
                            });
                        } else {
                            AntsLog.e("BaseAlertVideoPlayActivity", "no bind service, go to buy");
                            // With no cloud service info at all, the purchase flow opens straight
                            // away with no dialog.
                            CloudManager.getInstance().openCloudPurchase(null, null);
                        }
                    } else {
                        AntsLog.e("BaseAlertVideoPlayActivity", "has cloud info");
                        boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                        long _timestamp = getDeviceSeekTime(mDevice, timestamp);
                        if (fromPlayer) {
                            Intent intent = new Intent();
                            intent.putExtra("uid", mDevice.UID);
                            intent.putExtra("alert_time", _timestamp);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AntsLog.d("BaseAlertVideoPlayActivity", "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(timestamp));
                            // Bound cloud info lets sdStatus 5 devices seek and play like the
                            // other paths.
                            toLive(mDevice, mDevice.isSetPincode == 1, _timestamp);
                        }
                    }
                } else {
                    AntsLog.e("BaseAlertVideoPlayActivity", "has sdcard");
                    // For other sdStatus values, missing cloud binding only stops playback when
                    // cloud service info exists. In that case a dialog with a different message is
                    // shown.
                    if (info == null || !info.hasBind()) {
                        AntsLog.e("BaseAlertVideoPlayActivity", "no cloud info ");
                        if (CloudManager.getInstance().getCloudServiceInfo() != null) {
                            AntsLog.e("BaseAlertVideoPlayActivity", "has bind service");
                            getHelper().showDialog(R.string.camera_play_alert_end, R.string.system_confirm2, new DialogButtonListener() {
                                @Override
                                public void onLeftClick(SimpleDialogFragment simpleDialogFragment) {
                                }

                                @Override
                                public void onRightClick(SimpleDialogFragment simpleDialogFragment) {
                                    if (!RegionConfig.isChinaCountry()) {
                                        startActivity(new Intent(MessageAlertVideoPlayActivity.this, CloudManagementServiceManageActivity.class));
                                    } else {
                                        CloudManager.getInstance().openCloudManagement();
                                    }
                                }
                            });
                        } else {
                            // With other sdStatus values and no cloud service info, the code falls
                            // through to the normal seek-and-play path instead of the purchase
                            // flow.
                            boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                            long _timestamp = getDeviceSeekTime(mDevice, timestamp);
                            if (fromPlayer) {
                                Intent intent = new Intent();
                                intent.putExtra("uid", mDevice.UID);
                                intent.putExtra("alert_time", _timestamp);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                AntsLog.d("BaseAlertVideoPlayActivity", "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(timestamp));
                                toLive(mDevice, mDevice.isSetPincode == 1, _timestamp);
                            }
                        }
                    } else {
                        AntsLog.e("BaseAlertVideoPlayActivity", "has cloud info ");
                        boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                        long _timestamp = getDeviceSeekTime(mDevice, timestamp);
                        if (fromPlayer) {
                            Intent intent = new Intent();
                            intent.putExtra("uid", mDevice.UID);
                            intent.putExtra("alert_time", _timestamp);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AntsLog.d("BaseAlertVideoPlayActivity", "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(timestamp));
                            toLive(mDevice, mDevice.isSetPincode == 1, _timestamp);
                        }
                    }
                }
            }
        } else {
            // A missing device only shows a message; the finish event has already been posted
            // above.
            getHelper().showMessage(R.string.device_not_exist);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posting again after super.onDestroy lets listeners learn that playback ended even when
        // startLive never ran.
        RxBus.getInstance().post(new AlertPlayFinishEvent());
    }

    @Override
    protected void setupViewInLandscapeLayout(boolean isLandscape) {
        super.setupViewInLandscapeLayout(isLandscape);
        // In landscape, the slide lock and all three E911 tips are hidden after the base layout is
        // applied.
        slideLockView.setVisibility(View.GONE);
        e911Tip.setVisibility(View.GONE);
        e911RegisterTip.setVisibility(View.GONE);
        e911AlertSuccessTip.setVisibility(View.GONE);
    }

    @Override
    protected void setupViewInPortraitLayout() {
        super.setupViewInPortraitLayout();

        // The E911 container shows only when the alert supports E911, the device lacks cloud info
        // that is both in service and bound, and E911Manager reports isExpired.
        if (info.isE911Supported()) {
            if (!(
                    deviceCloudInfo != null
                            && deviceCloudInfo.isInService()
                            && deviceCloudInfo.hasBind()
            )) {
                if (E911Manager.instance.isExpired()) {
                    rl_e911.setVisibility(View.VISIBLE);
                }
            }
        }

        // The tip controls are refreshed whenever isExpired and E911 support hold, whatever the
        // cloud state. With in-service bound cloud they are configured while their container keeps
        // the visibility it already had.
        if (E911Manager.instance.isExpired() && info.isE911Supported()) {
            updateE911UI();
        }
    }

    // <editor-fold desc="E911">
    private void updateE911UI() {
        // Exactly one of three controls is made visible, checked in priority order: the register
        // tip when shouldShowTip is true, the slide lock when E911 is in service, and otherwise
        // the plain tip.
        if (E911Manager.instance.shouldShowTip()) {
            slideLockView.setVisibility(View.GONE);
            e911Tip.setVisibility(View.GONE);
            e911RegisterTip.setVisibility(View.VISIBLE);
        } else if (E911Manager.instance.isInService()) {
            slideLockView.setVisibility(View.VISIBLE);
            e911Tip.setVisibility(View.GONE);
            e911RegisterTip.setVisibility(View.GONE);
        } else {
            slideLockView.setVisibility(View.GONE);
            e911RegisterTip.setVisibility(View.GONE);
            e911Tip.setVisibility(View.VISIBLE);
        }
        // Both tips open the same E911 info screen with no timezone and no listener; the listeners
        // are set again on each call, replacing earlier ones.
        e911Tip.setOnClickListener(view -> {
            E911Manager.instance.jumpE911Info(this, null, null
                    , 1);
        });
        e911RegisterTip.setOnClickListener(view -> {
            E911Manager.instance.jumpE911Info(this, null, null
                    , 1);
        });
        slideLockView.setmLockListener(new SlideLockView.LockListener() {
            @Override
            public void onUnlocked() {
                // Sliding to unlock passes the alert's timezone and a listener, so the result of
                // the alert request can be shown here.
                E911Manager.instance.jumpE911Info(MessageAlertVideoPlayActivity.this, info.getTimezone(), new E911Manager.E911AlertListener() {
                    @Override
                    public void alertSuccess() {
                        // Success shows the success tip and a cancelable one-button dialog.
                        // Failure hides that tip and shows a two-button dialog that cannot be
                        // cancelled. Both paths dismiss the loading indicator.
                        e911AlertSuccessTip.setVisibility(View.VISIBLE);
                        SimpleDialogFragment.newInstance()
                                .setMessage(getString(R.string.e911_send_success))
                                .setContentGravity(0)
                                .setRightButtonText(getString(R.string.ok))
                                .singleButton()
                                .cancelable(true)
                                .show(getSupportFragmentManager());
                        dismissLoading();
                    }

                    @Override
                    public void alertFail() {
                        e911AlertSuccessTip.setVisibility(View.GONE);
                        SimpleDialogFragment.newInstance()
                                .setMessage(getString(R.string.e911_send_fail))
                                .setContentGravity(0)
                                .setRightButtonText(getString(R.string.ok))
                                .setLeftButtonText(getString(R.string.system_cancel))
                                .cancelable(false)
                                .show(getSupportFragmentManager());
                        dismissLoading();
                    }
                }, 1);
            }

            @Override
            public void onLockReset() {
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // E911 handling on resume runs only outside landscape.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (E911Manager.instance.isExpired() && info.isE911Supported()) {
                // The enclosing check has just required isExpired, so this sets VISIBLE unless
                // that value changes between the two calls.
                rl_e911.setVisibility(E911Manager.instance.isExpired() ? View.VISIBLE : View.INVISIBLE);
                if (E911Manager.instance.isExpired() && info.isE911Supported()) {
                    // Queries E911 info, delivers the result on the main thread, and disposes the
                    // query with the activity's scope. Unlike the portrait setup, this path does
                    // not call updateE911UI.
                    E911Manager.instance.queryE911Info()
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(getScopeProvider()))
                            .subscribe(new BaseObserver<E911Info>() {
                                @Override
                                public void onNext(E911Info e911Info) {
                                    onE911Info(e911Info);
                                }

                                private void onE911Info(E911Info e911Info) {
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void saveAlertInfo(int index) {
        // With a video present, page 0 is the video and page n is image n - 1, e.g. index 2 saves
        // image 1; negative indices do nothing. Without a video the index is the image index
        // itself.
        if (!TextUtils.isEmpty(videoPath)) {
            if (index == 0) {
                // The video is saved under the alert's start timestamp.
                saveAlertVideo(getInfoTimestamp());
            } else if (index > 0) {
                saveAllImage(index - 1);
            }
        } else {
            saveAllImage(index);
        }
    }

    @Override
    protected void shareAlertInfo(int index) {
        // Uses the same page-to-image mapping as saveAlertInfo; page 0 shares the video file at
        // videoPath.
        if (!TextUtils.isEmpty(videoPath)) {
            if (index == 0) {
                shareAlertVideo(videoPath);
            } else if (index > 0) {
                int i = index - 1;
                final String fileName = info.getImagePath(getApplicationContext(), i);
                shareAlertImage(fileName);

            }
        } else {
            final String fileName = info.getImagePath(getApplicationContext(), index);
            shareAlertImage(fileName);
        }
    }

    @Override
    protected String getUid() {
        // Returns the alert's getTimezone value; startLive prints it in its jump-to-camera log
        // lines.
        return info.getTimezone();
    }

    @Override
    protected long getInfoTimestamp() {
        // The alert's start timestamp, used as the time key when saving the video.
        return info.getStartTimestamp();
    }
}
