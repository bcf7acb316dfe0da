package com.dorvania.yicamera.flutter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.SceneSettingActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.VideoBackgroundMusicActivity;
import com.dorvania.yicamera.activity.ap.HotSearchActivity;
import com.dorvania.yicamera.activity.camera.WifiRequirementActivity;
import com.dorvania.yicamera.activity.camera.connection.AppVersionQRCodeScanActivity;
import com.dorvania.yicamera.activity.camera.connection.ConnectionForBarcodeChinaActivity;
import com.dorvania.yicamera.activity.camera.connection.Wait4GConnectionActivity;
import com.dorvania.yicamera.activity.camera.connection.WaitConnectionActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceSharePreviewActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareQRCodeScanActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareResultActivity;
import com.dorvania.yicamera.activity.cloud.CloudPeopleStatisticsActivity;
import com.dorvania.yicamera.activity.message.NotificationActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity;
import com.dorvania.yicamera.activity.service.OneKeyAlarmActivity;
import com.dorvania.yicamera.activity.user.AboutActivity;
import com.dorvania.yicamera.activity.user.FaqAndFeedbackActivity;
import com.dorvania.yicamera.activity.user.FeedbackActivity2;
import com.dorvania.yicamera.activity.user.MyCustomerServiceActivity;
import com.dorvania.yicamera.activity.user.UserBrushWelcomeActivity;
import com.dorvania.yicamera.activity.user.UserDetailActivity;
import com.dorvania.yicamera.activity.user.UserSecurityIndexActivity;
import com.dorvania.yicamera.activity.user.UserSettingActivity;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.flutter.activity.BindDeviceActivity;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.util.ToastUtil;
import com.idlefish.flutterboost.g;
import com.syvolin.babycam.BabyServiceActivity;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.cloud.injection.TaskManager;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterRouter {
    public static final String sharePhotoUrl = "yicamera://sharePhoto";
    public static final String peopleStatisticsUrl = "yicamera://peopleStatistics";
    public static final String videoDownloadUrl = "yicamera://videodownload";
    public static final String goToActiveUrl = "yicamera://goToActive";
    public static final String cloudExplainUrl = "yicamera://CloudExplain";
    public static final String webViewUrl = "yicamera://WebViewActivity";
    public static final String openBabyServiceUrl = "yicamera://openBabyService";
    public static final String babyServiceRenewalUrl = "yicamera://babyServiceRenewal";
    public static final String babyServiceHelpUrl = "yicamera://babyServiceHelp";
    public static final String shareVideoUrl = "yicamera://shareVideo";
    public static final String videoEditUrl = "yicamera://videoEdit";
    public static final String openAlarmSetUrl = "yicamera://openAlarmSet";
    public static final String openDeviceWifiUrl = "yicamera://openDeviceWifi";
    public static final String openDeviceBindUrl = "yicamera://openDeviceBind";
    public static final String openDeviceFeedbackUrl = "yicamera://openDeviceFeedback";
    public static final String openDeviceCustomerUrl = "yicamera://openDeviceCustomer";
    public static final String subscribeCloudServiceUrl = "yicamera://SubscribeCloudService";
    public static final String openCloudServiceUrl = "yicamera://OpenCloudService";
    public static final String extendedCloudServiceUrl = "yicamera://ExtendedCloudService";
    public static final String featureCloudServiceUrl = "yicamera://FeatureCloudService";
    public static final String openWiFiSetUrl = "yicamera://OpenWiFiSet";
    public static final String openScanAddUrl = "yicamera://OpenScanAdd";
    public static final String openBindDeviceUrl = "yicamera://OpenBindDevice";
    public static final String openLocationSetUrl = "yicamera://OpenLocationSet";
    public static final String open4GUrl = "yicamera://Open4G";
    public static final String openHotWatchUrl = "yicamera://OpenHotWatch";
    public static final String openHotBindUrl = "yicamera://OpenHotBind";
    public static final String openWiringUrl = "yicamera://OpenWiring";
    public static final String getBindResultUrl = "yicamera://getBindResult";
    public static final String openBindDemoVideoUrl = "yicamera://openBindDemoVideo";

    public static final String deviceShareResultUrl = "yicamera://DeviceShareResultActivity";
    public static final String goToAttendUrl = "yicamera://goToAttend";
    public static final String faceAlbumUrl = "yicamera://FaceAlbumActivity";
    public static final String sceneSettingUrl = "yicamera://SceneSettingActivity";
    public static final String deviceSharePreviewUrl = "yicamera://DeviceSharePreviewActivity";
    public static final String userDetailUrl = "yicamera://UserDetailActivity";
    public static final String albumUrl = "yicamera://AlbumActivity";
    public static final String orderListUrl = "yicamera://OrderList";
    public static final String arouterUrl = "yicamera://ARouter";
    public static final String goToBuyUrl = "yicamera://goToBuy";

    public static final String faqAndFeedbackUrl = "yicamera://FaqAndFeedbackActivity";
    public static final String aboutUrl = "yicamera://AboutActivity";
    public static final String addShareCameraUrl = "yicamera://AddShareCamera";
    public static final String userSettingUrl = "yicamera://UserSettingActivity";
    public static final String notificationUrl = "yicamera://NotificationActivity";
    public static final String userBrushWelcomeUrl = "yicamera://UserBrushWelcomeActivity";
    public static final String userSecurityIndexUrl = "yicamera://UserSecurityIndexActivity";
    public static final String oneKeyAlarmUrl = "yicamera://OneKeyAlarmActivity";
    public static final String babyServiceUrl = "yicamera://BabyServiceActivity";
    public static final String myCustomerServiceUrl = "yicamera://MyCustomerServiceActivity";
    public static final String getUserNotifyRedPointUrl = "yicamera://getUserNotifyRedPoint";
    public static final String setDataAndTypeIntentUrl = "yicamera://setDataAndTypeIntent";
    public static final String goToRenewUrl = "yicamera://goToRenew";
    public static final String chinaManageUrl = "yicamera://chinaManage";
    public static final String goToDetailUrl = "yicamera://goToDetail";

    /**
     * Request code used when the QR scan screen is opened for openScanAddUrl, so the host
     * activity's onActivityResult sees 1 for that scan. The share result branch uses the caller's
     * requestCode instead, and the user detail branch uses 6002.
     */
    public static final int scanRequestCode = 1;

    // Maps a route requested from Flutter to the matching native screen or action; any failure is logged.
    public static void dispatch(Activity activity, String url, Map<String, Object> map, int requestCode) {
        // One try covers every branch. A null url, a null map in a branch that reads it, a map
        // value that fails its String cast, or an intent no app can handle all end in the catch at
        // the bottom, and nothing opens.
        try {
            // Only this branch checks map for null. With a null map the result screen still opens,
            // just without the four share extras, and its result returns to the host under the
            // caller's requestCode.
            if (url.startsWith(deviceShareResultUrl)) {
                Intent intent = new Intent(activity, DeviceShareResultActivity.class);
                if (map != null) {
                    intent.putExtra("DEVICE_SHARE_WAY", (String) map.get("DEVICE_SHARE_WAY"));
                    intent.putExtra("DEVICE_SHARE_MESSAGE_ID", (String) map.get("DEVICE_SHARE_MESSAGE_ID"));
                    intent.putExtra("DEVICE_SHARE_TOKEN", (String) map.get("DEVICE_SHARE_TOKEN"));
                    intent.putExtra("DEVICE_SHARE_OWNER_NAME", (String) map.get("DEVICE_SHARE_OWNER_NAME"));
                }
                activity.startActivityForResult(intent, requestCode);
            }
            else if (url.startsWith(FlutterRouter.goToAttendUrl)) {
                // Handled entirely by TaskManager with the host activity; no map values are read
                // for this route.
                TaskManager.getInstance().goToAttend(activity, 10);
            }
            else if (url.startsWith(FlutterRouter.faceAlbumUrl)) {
                // no native action for this route
            } else if (url.startsWith(FlutterRouter.sceneSettingUrl)) {
                activity.startActivity(new Intent(activity, SceneSettingActivity.class));
            }else if (url.startsWith(FlutterRouter.deviceSharePreviewUrl)) {
                activity.startActivity(new Intent(activity, DeviceSharePreviewActivity.class));
            } else if (url.startsWith(FlutterRouter.userDetailUrl)) {
                // Opened for a result under the fixed code 6002 rather than the requestCode
                // argument, so the host must look for 6002 in onActivityResult.
                activity.startActivityForResult(new Intent(activity, UserDetailActivity.class), 6002);
            } else if (url.startsWith(FlutterRouter.albumUrl)) {
                activity.startActivity(new Intent(activity, AlbumActivity.class));
            } else if (url.startsWith(FlutterRouter.orderListUrl)) {
                CloudManager.getInstance().openOrderList();
            } else if (url.startsWith(FlutterRouter.arouterUrl)) {
                // Navigation goes through ARouter by path string, not by class, so the target is
                // whatever screen is registered under "/device/store".
                ARouter.getInstance().build("/device/store").navigation();
            }else if (url.startsWith(FlutterRouter.goToBuyUrl)){
                // A null or empty uid is passed on as null. For example, uid "" leads to
                // openCloudPurchase(null, null), while any non-empty uid goes through unchanged.
                String uid = (String) map.get("uid");
                if (!TextUtils.isEmpty(uid)){
                    CloudManager.getInstance().openCloudPurchase(null, uid);
                }else {
                    CloudManager.getInstance().openCloudPurchase(null, null);
                }
            }
            else if (url.startsWith(FlutterRouter.faqAndFeedbackUrl)) {
                activity.startActivity(new Intent(activity, FaqAndFeedbackActivity.class));
            } else if (url.startsWith(FlutterRouter.aboutUrl)) {
                activity.startActivity(new Intent(activity, AboutActivity.class));
            } else if (url.startsWith(FlutterRouter.addShareCameraUrl)) {
                // Only a MainActivity host can open the share scanner, because the permission
                // helper and the callback are bound to it. From any other host this route does
                // nothing.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    // Asks for the CAMERA permission under code 104. The scanner starts only from
                    // the granted callback, so it is never shown before camera access is allowed.
                    PermissionUtil.newInstance(mainActivity).requestPermissions(mainActivity, 104, new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            // The code is checked so that a grant for some other request arriving
                            // through this callback does not open the scanner.
                            if (requestCode == 104) {
                                Intent intent = new Intent(mainActivity, DeviceShareQRCodeScanActivity.class);
                                mainActivity.startActivity(intent);
                            }
                        }

                        // A refusal leaves the user on the current screen without any message.
                        @Override
                        public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

                        }
                    }, new String[]{Manifest.permission.CAMERA});
                }

            } else if (url.startsWith(FlutterRouter.userSettingUrl)) {
                activity.startActivity(new Intent(activity, UserSettingActivity.class));
            } else if (url.startsWith(FlutterRouter.notificationUrl)) {
                // The red point is cleared on MainActivity before the notification list starts, so
                // it is already gone when the user comes back.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setUserNotifyRedPoint(false);
                }
                activity.startActivity(new Intent(activity, NotificationActivity.class));
            } else if (url.startsWith(FlutterRouter.userBrushWelcomeUrl)) {
                activity.startActivity(new Intent(activity, UserBrushWelcomeActivity.class));
            } else if (url.startsWith(FlutterRouter.userSecurityIndexUrl)) {
                activity.startActivity(new Intent(activity, UserSecurityIndexActivity.class));
            } else if (url.startsWith(FlutterRouter.oneKeyAlarmUrl)) {
                activity.startActivity(new Intent(activity, OneKeyAlarmActivity.class));
            } else if (url.startsWith(FlutterRouter.babyServiceUrl)) {
                activity.startActivity(new Intent(activity, BabyServiceActivity.class));
            } else if (url.startsWith(FlutterRouter.myCustomerServiceUrl)) {
                activity.startActivity(new Intent(activity, MyCustomerServiceActivity.class));
            } else if (url.startsWith(FlutterRouter.getUserNotifyRedPointUrl)) {
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.getUserNotifyRedPoint();
                    // Replies through an event rather than a return value. The flag from
                    // getUserNotifyRedPoint is sent as the text "true" or "false", with source
                    // "MainActivity" and name "getUserNotifyRedPoint". A host that is not
                    // MainActivity sends nothing, so the Flutter side gets no reply.
                    FlutterChannelHandler.sendEventToFlutter(new EventsParams("MainActivity", "getUserNotifyRedPoint",
                            String.valueOf(mainActivity.getUserNotifyRedPoint())));
                }

            }else if (url.startsWith(FlutterRouter.goToRenewUrl)) {
                String uid = (String) map.get("uid");
                String orderCode = (String) map.get("orderCode");
                // Either way the order is renewed by its code; the camera's uid is not passed on.
                if (TextUtils.isEmpty(uid)) {
                    CloudManager.getInstance().renewOrder(orderCode, null, null);
                } else {
                    CloudManager.getInstance().renewOrder(orderCode, null, null);
                }
            } else if (url.startsWith(FlutterRouter.chinaManageUrl)) {
                // no native action for this route
            } else if (url.startsWith(FlutterRouter.goToDetailUrl)) {
                // The order code is passed on as read; if the "orderCode" key is absent, null is
                // passed.
                String orderCode = (String) map.get("orderCode");
                CloudManager.getInstance().openOrderDetail(orderCode);
            }
            else if (url.startsWith(FlutterRouter.peopleStatisticsUrl)) {
                Intent intent = new Intent(activity, CloudPeopleStatisticsActivity.class);
                // equals accepts any object but is true only for the String "1". A map value of
                // "1" opens the screen with the flag true, while "0", a missing key or the Integer
                // 1 all give false.
                intent.putExtra("chooseIsOpenCloud", "1".equals(map.get("chooseIsOpenCloud")));
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.videoDownloadUrl)) {
                ARouter.getInstance().build("/cloud/videodownload").navigation();
            }
            else if (url.startsWith(FlutterRouter.goToActiveUrl)) {
                // Both values go to activateFreeCloud as read, null if their keys are absent.
                String uid = (String) map.get("uid");
                String nickName = (String) map.get("nickName");
                CloudManager.getInstance().activateFreeCloud(uid, nickName);

            }
            else if (url.startsWith(FlutterRouter.cloudExplainUrl)) {
                // Opens a fixed FAQ page in H5Activity; no map values are used.
                H5Activity.launch(activity, "https://app.vendor.example/common/faq/");
            }
            else if (url.startsWith(FlutterRouter.webViewUrl)) {
                // The page url is required: equals is called on it below, so a missing "url" key
                // ends in the catch.
                String pageUrl = (String) map.get("url");
                String title = (String) map.get("title");
                // A missing or empty title becomes "", so WebViewActivity never receives a null
                // title from this route.
                if (title == null || TextUtils.isEmpty(title)) {
                    title = "";
                }
                // Only an exact match of the whole string opens the native purchase screen, which
                // gets the url as its "path" extra. The same address with "?from=app" appended
                // falls through to WebViewActivity.
                if(pageUrl.equals("https://app.vendor.example/cnApph5/cardBag")){
                    Intent intent = new Intent(activity, ChinaPurchaseActivity.class);
                    intent.putExtra("path", pageUrl);
                    activity.startActivity(intent);
                }else{
                    WebViewActivity.launch(activity, title, pageUrl);
                }
            }
            else if (url.startsWith(FlutterRouter.setDataAndTypeIntentUrl)) {
                String mediaUrl = (String) map.get("url");
                String mediaType = (String) map.get("type");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The url and MIME type go to whatever app the system resolves for ACTION_VIEW. If
                // no app can show that type, startActivity throws ActivityNotFoundException and
                // the catch logs it.
                intent.setDataAndType(Uri.parse(mediaUrl), mediaType);
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.openBabyServiceUrl)) {
                CloudManager.getInstance().openBabyService();
            }
            else if (url.startsWith(FlutterRouter.babyServiceRenewalUrl)) {
                // The renewal route leads to the same openBabyService call as openBabyServiceUrl.
                CloudManager.getInstance().openBabyService();
            }
            else if (url.startsWith(FlutterRouter.babyServiceHelpUrl)) {
                CloudManager.getInstance().openBabyServiceHelp();
            }
            else if (url.startsWith(FlutterRouter.sharePhotoUrl)) {
                String path = (String) map.get("photo_path");
                // A null or empty photo_path skips sharing without any message.
                if (!TextUtils.isEmpty(path)) {
                    Uri fileUri = FileProvider.getUriForFile(
                            activity,
                            activity.getPackageName() + ".android7.fileprovider",
                            new File(path));

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.setType("image/*");
                    activity.startActivity(intent);
                }
            }
            else if (url.startsWith(FlutterRouter.shareVideoUrl)) {
                String path = (String) map.get("video_path");

                if (!TextUtils.isEmpty(path)) {
                    Uri fileUri = FileProvider.getUriForFile(
                            activity,
                            activity.getPackageName() + ".android7.fileprovider",
                            new File(path));

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.setType("video/*");
                    activity.startActivity(intent);
                }
            } else if (url.startsWith(FlutterRouter.videoEditUrl)) {
                String uid = (String) map.get("uid");
                String path = (String) map.get("videoUrl");
                String timeStamp = (String) map.get("timestamp");
                String videoId = (String) map.get("videoId");
                // Nothing opens unless videoUrl is non-empty. uid, timestamp and videoId may be
                // null and are passed on as they are.
                if (!TextUtils.isEmpty(path)) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.filePath = path;
                    Intent intent = new Intent(activity, VideoBackgroundMusicActivity.class);
                    // The path is sent twice: inside VideoInfo.filePath and as the separate "path"
                    // extra. The map key "timestamp" becomes the extra "timeStamp", so the
                    // spelling differs between the two sides.
                    intent.putExtra("videoInfo", videoInfo);
                    intent.putExtra("uid", uid);
                    intent.putExtra("path", path);
                    intent.putExtra("timeStamp", timeStamp);
                    intent.putExtra("videoId", videoId);
                    intent.putExtra("APP_BABY_VLOG_EDITVIDEO", "0");
                    activity.startActivity(intent);
                }
            }
            else if (url.startsWith(FlutterRouter.openAlarmSetUrl)) {
                // The map key "type" is read into isAlarm. "1" selects the camera settings screen,
                // and any other value, null included, selects the alarm notification screen.
                String uid = (String) map.get("uid");
                String isAlarm = (String) map.get("type");
                // An empty uid ends the branch without a toast. A uid that DevicesManager doesn't
                // know and a known but offline camera both show the same offline toast.
                if (!TextUtils.isEmpty(uid)) {
                    DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByDid(uid);
                    if (deviceInfo != null && deviceInfo.isOnline()) {
                        if (!TextUtils.isEmpty(uid) && "1".equals(isAlarm)) {
                            Intent intent = new Intent(activity, CameraSettingActivity.class);
                            // The UID comes from the stored DeviceInfo rather than from the map,
                            // the PIN prompt is turned off, and the baby-cam flag is taken from
                            // the device.
                            intent.putExtra("uid", deviceInfo.UID);
                            intent.putExtra("is_need_pin_code", false);
                            intent.putExtra("SUPPORT_BABY_FLAG", deviceInfo.babyCamSupport());
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, CameraAlarmNotifyActivity.class);
                            // This screen gets the uid straight from the map.
                            intent.putExtra("uid", uid);
                            activity.startActivity(intent);
                        }
                    } else {
                        ToastUtil.show(R.string.paring_n10_bind_device_offline);
                    }
                }
            }

            else if (url.startsWith(FlutterRouter.openDeviceWifiUrl)) {
                activity.startActivity(new Intent(activity, WifiRequirementActivity.class));
            }

            else if (url.startsWith(FlutterRouter.openDeviceBindUrl)) {
                // The flutterboost call is built only from the name "select_bind_mode" and the
                // fresh empty map mp. Nothing from the incoming map or the host activity is used.
                Map<String, Object> mp = new HashMap<>();
                g build =
                        new g.a_2().a("select_bind_mode").a(mp).a();
                com.idlefish.flutterboost.d.a().a(build);
            }

            else if (url.startsWith(FlutterRouter.openDeviceFeedbackUrl)) {
                Intent intent = new Intent(activity, FeedbackActivity2.class);
                // The question id "10000" is fixed for this route and is sent as a String extra.
                intent.putExtra("feedback_question_id", "10000");
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.openDeviceCustomerUrl)) {
                activity.startActivity(new Intent(activity, MyCustomerServiceActivity.class));
            }
            else if (url.startsWith(FlutterRouter.subscribeCloudServiceUrl)) {
                // businessTypes decides the call: "1" opens the cloud purchase for the uid, "9"
                // opens the service for the uid, and any other value, null included, does nothing.
                // The value must be a String, because an Integer would fail the cast and end in
                // the catch.
                String uid = (String) map.get("uid");
                String type = (String) map.get("businessTypes");
                if ("1".equals(type)) {
                    CloudManager.getInstance().openCloudPurchase(null, uid);
                } else if ("9".equals(type)) {
                    CloudManager.getInstance().openService(null, uid);
                }
            }

            else if (url.startsWith(FlutterRouter.openCloudServiceUrl)) {
                String uid = (String) map.get("uid");
                String orderCode = (String) map.get("orderCode");
                String type = (String) map.get("businessTypes");
                // Same type split as the subscribe route, except that type "1" renews the order by
                // orderCode instead of opening a purchase.
                if ("1".equals(type)) {
                    CloudManager.getInstance().renewOrder(orderCode, null, null);
                } else if ("9".equals(type)) {
                    CloudManager.getInstance().openService(null, uid);
                }
            }
            else if (url.startsWith(FlutterRouter.extendedCloudServiceUrl)) {

                String uid = (String) map.get("uid");
                String skuId = (String) map.get("skuId");
                String orderCode = (String) map.get("orderCode");
                String type = (String) map.get("businessTypes");
                // Type "1" renews by orderCode and "9" opens the service for the uid; any other
                // value does nothing.
                if ("1".equals(type)) {
                    CloudManager.getInstance().renewOrder(orderCode, null, null);
                } else if ("9".equals(type)) {
                    CloudManager.getInstance().openService(null, uid);
                }
            }
            else if (url.startsWith(FlutterRouter.featureCloudServiceUrl)) {
                String uid = (String) map.get("uid");
                // The value under key "Index" (the feature type) is read but not passed on: the
                // cloud's introduction page for the camera opens.
                String type = (String) map.get("Index");

                CloudManager.getInstance().openCloud(uid);
            }

            else if (url.startsWith(FlutterRouter.openWiFiSetUrl)) {
                // Opens the system Wi-Fi settings. No result is awaited, and the user returns with
                // Back.
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivity(wifiSettingsIntent);
            }
            else if (url.startsWith(FlutterRouter.openScanAddUrl)) {
                Intent intent = new Intent(activity, AppVersionQRCodeScanActivity.class);
                // INTENT_FROM 2 tells the scan screen where it was opened from. Its result returns
                // to the host under scanRequestCode.
                intent.putExtra("INTENT_FROM", 2);
                activity.startActivityForResult(intent, scanRequestCode);
            }
            else if (url.startsWith(FlutterRouter.openBindDeviceUrl)) {
                String wifiName = (String) map.get("wifiName");
                String wifiPassword = (String) map.get("wifiPassword");
                String bindDeviceModel = (String) map.get("bindDeviceModel");
                // The three Wi-Fi and model values keep their key names as extras; missing ones
                // arrive as null extras.
                Intent intent = new Intent(activity, BindDeviceActivity.class);
                intent.putExtra("wifiName", wifiName);
                intent.putExtra("wifiPassword", wifiPassword);
                intent.putExtra("bindDeviceModel", bindDeviceModel);
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.openLocationSetUrl)) {
                // Opens the system location settings; no result is awaited.
                Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(locationSettingsIntent);
            }
            else if (url.startsWith(FlutterRouter.open4GUrl)) {
                // Diagnosis reporting is switched on before the 4G wait screen starts. The
                // hotspot, direct-connection and wiring routes below switch it off, so the flag
                // left in DiagnosisNavigator follows whichever of these routes ran last.
                DiagnosisNavigator.getInstance().setReportEnabled(true);
                activity.startActivity(new Intent(activity, Wait4GConnectionActivity.class));
            }
            else if (url.startsWith(FlutterRouter.openHotWatchUrl)) {
                DiagnosisNavigator.getInstance().setReportEnabled(false);
                Intent intent = new Intent(activity, HotSearchActivity.class);
                // apHotspot true is set for the hotspot search screen.
                intent.putExtra("apHotspot", true);
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.openHotBindUrl)) {
                DiagnosisNavigator.getInstance().setReportEnabled(false);
                Intent intent = new Intent(activity, WaitConnectionActivity.class);
                // apDirect true is set for the connection wait screen.
                intent.putExtra("apDirect", true);
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.openWiringUrl)) {
                DiagnosisNavigator.getInstance().setReportEnabled(false);
                Intent intent = new Intent(activity, GatewayBindTutorialActivity.class);
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.getBindResultUrl)) {
                // The map key "bindkey" is read into barcode and sent on under "bindkey" again.
                // The other four keys keep their names, and absent ones become null extras.
                String barcode = (String) map.get("bindkey");
                String wifiName = (String) map.get("wifiName");
                String wifiPassword = (String) map.get("wifiPassword");
                String bindDeviceModel = (String) map.get("bindDeviceModel");
                String uid = (String) map.get("uid");

                Intent intent = new Intent(activity, ConnectionForBarcodeChinaActivity.class);
                intent.putExtra("bindkey", barcode);
                intent.putExtra("wifiName", wifiName);
                intent.putExtra("wifiPassword", wifiPassword);
                intent.putExtra("bindDeviceModel", bindDeviceModel);
                intent.putExtra("uid", uid);
                activity.startActivity(intent);
            }
            else if (url.startsWith(FlutterRouter.openBindDemoVideoUrl)) {
                try {
                    // getPackageInfo for the app's own package can throw NameNotFoundException,
                    // which the fallback below handles.
                    PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    String appVersion = pi.versionName;
                    // Builds appBindTeachingUrl + "?appVersion=" + versionName +
                    // "&appPlatform=yihome". For a versionName V, the query reads
                    // ?appVersion=V&appPlatform=yihome.
                    String teachingUrl = AppUrls.appBindTeachingUrl + "?appVersion=" + appVersion + "&appPlatform=yihome";
                    WebViewActivity.launch(activity, activity.getString(R.string.binding_demo_video), teachingUrl);
                } catch (Exception e) {
                    // fall back to the tutorial page without the app version
                    String teachingUrl = AppUrls.appBindTeachingUrl + "?appPlatform=yihome";
                    WebViewActivity.launch(activity, activity.getString(R.string.binding_demo_video), teachingUrl);
                }
            }
        }catch (Throwable t){
            // Throwable is caught, not just Exception, so Error subclasses raised in a branch are
            // also only logged here rather than reaching the caller. The url is included so that a
            // failed route can be traced in the log.
            Log.e("FlutterRouter", "Failed to dispatch route: " + url, t);
        }

    }

    /**
     * Entry point for a flutterboost route object. Its three values are passed positionally as
     * dispatch's url, map and requestCode, with the Activity returned by
     * com.idlefish.flutterboost.d.a().e() as the host for every intent started.
     */
    public static void dispatchFlutterRoute(g rou) {
        dispatch(com.idlefish.flutterboost.d.a().e(), rou.a(), rou.b(), rou.c());
    }
}
