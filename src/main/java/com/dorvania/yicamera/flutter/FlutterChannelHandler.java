/*
 * Bridges Flutter and native Android code. registerChannels installs a method-channel handler and
 * an event channel. The handler maps each call name to native managers for region, user,
 * statistics, cloud, devices, preferences, camera, video composition, location and Wi-Fi, and
 * replies with a small map. The event channel stores its sink in a static field, so
 * sendEventToFlutter can push JSON strings later and silently drops them until Flutter starts
 * listening. Most failures still reply through success with a "Status", "result", "code" or
 * "video_path" value that the Dart side has to inspect. The openFlutterPage helpers build a page
 * request and hand it to the flutterboost singleton.
 */
package com.dorvania.yicamera.flutter;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.UploadStatsManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.WifiAdmin;
import com.dorvania.yicamera.vlog.SlideshowVideoMaker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.g;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.model.CloudTask;
import com.syvolin.log.AntsLog;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static. The channels, the sink and the helpers share one process-wide state.
 */
public class FlutterChannelHandler {
    /**
     * Set only in onListen; onCancel leaves it unchanged. It stays null until the Dart side
     * subscribes to native_flutter_channel.
     */
    public static EventChannel.EventSink eventSink;

    /**
     * Returns the connected SSID when WifiAdmin reports state 1, otherwise null. Callers such as
     * GET_CURRENT_WIFI_NAME turn a null into an empty string.
     */
    public static String getWifiSsid(Context context) {
        WifiAdmin wifiAdmin = new WifiAdmin(context);
        if (1 == wifiAdmin.getWifiState(context)) {
            String wifiSSID = wifiAdmin.getConnectionInfoSsid();
            // strip the surrounding quotes of the SSID
            if (wifiSSID != null && wifiSSID.startsWith("\"") && wifiSSID.length() > 2) {
                wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
            }
            return wifiSSID;
        }
        return null;
    }

    /**
     * The channel names must match the Dart side exactly. Flutter calls native code on
     * flutter_native_channel and receives pushes on native_flutter_channel.
     */
    public static void registerChannels(Application application) {
        new MethodChannel(com.idlefish.flutterboost.d.a().d().b(), "flutter_native_channel").setMethodCallHandler((methodCall, result) -> {
            handleMethodCall(application, methodCall, result);
        });
        // Only the latest sink is kept. A second listener replaces the first.
        new EventChannel(com.idlefish.flutterboost.d.a().d().b(), "native_flutter_channel").setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onCancel(Object o) {
            }

            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                FlutterChannelHandler.eventSink = eventSink;
            }
        });
    }

    /**
     * Dispatches on the call name against the FlutterMethodNames constants. Each branch must send
     * exactly one reply, either inline or later from a callback, because Flutter allows one reply
     * per call. Unknown names fall through to notImplemented.
     */
    private static void handleMethodCall(Application application, MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case FlutterMethodNames.GET_APP_LOCATION_SERVER:
                Map<String, Object> param = new HashMap<>();
                // Both values come straight from RegionConfig's current selection. Nothing is
                // cached here.
                param.put("appLocation", RegionConfig.getSelectedCountry());
                param.put("appLocationServer", RegionConfig.getSelectedServer());
                result.success(param);
                break;

            case FlutterMethodNames.GET_USER:
                User user = UserManager.getInstance().getUser();
                String iconUrl = user.getUserIcon();
                if (TextUtils.isEmpty(iconUrl)) {
                    user.setUserIcon(iconUrl);
                }

                // The user object is sent as a Gson JSON string under "user", so the Dart side
                // decodes it a second time.
                Map<String, Object> userParam = new HashMap<>();
                userParam.put("user", new Gson().toJson(user));
                result.success(userParam);
                break;

            case FlutterMethodNames.ON_EVENT:
                // Expected arguments: id (event name), json (a flat string-to-string JSON object)
                // and uid. parseStringMap turns a null or malformed json into a null map, and that
                // null is what trackEvent receives.
                String resultOnEventId = methodCall.argument("id");
                String eventIdJson = methodCall.argument("json");
                String eventIdUid = methodCall.argument("uid");

                UploadStatsManager.
                        getInstance().trackEvent(application, resultOnEventId, parseStringMap(eventIdJson), eventIdUid);
                Map<String, Object> resultOnEventParam = new HashMap<>();
                // The reply reports success as soon as trackEvent returns, whatever the tracking
                // result.
                resultOnEventParam.put("Status", "Success");
                result.success(resultOnEventParam);
                break;

            case FlutterMethodNames.ON_CALCULATE_EVENT:
                String resultOnCalculateEventId = methodCall.argument("id");
                String eventValueJson = methodCall.argument("json");
                // Throws if "value" is missing; small Dart ints arrive as an Integer, larger ones
                // as a Long.
                long eventValue = ((Number) methodCall.argument("value")).longValue();

                // The same flow as onEvent, except that the numeric value travels as a separate
                // long instead of inside the map.
                UploadStatsManager.getInstance().trackValueEvent(application, resultOnCalculateEventId, parseStringMap(eventValueJson), eventValue);
                Map<String, Object> resultOnCalculateEventParam = new HashMap<>();
                resultOnCalculateEventParam.put("Status", "Success");
                result.success(resultOnCalculateEventParam);
                break;

            case FlutterMethodNames.HAS_VALID_SERVICE:
                Map<String, Object> resultParam = new HashMap<>();
                // The boolean is sent as the string "true" or "false", not as a Dart bool.
                resultParam.put("result", String.valueOf(CloudManager.getInstance().hasCloudSubscription()));
                result.success(resultParam);
                break;

            case FlutterMethodNames.REFRESH_USER_INFO_SERVER:
                // The reply waits for fetchUserInfo. Both onResult overloads send only the integer
                // code; the Bundle and Boolean payloads are dropped.
                UserManager.getInstance().fetchUserInfo(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int i, Bundle bundle) {
                        Map<String, Object> accountInfoParam = new HashMap<>();
                        accountInfoParam.put("code", i);
                        result.success(accountInfoParam);
                    }

                    @Override
                    public void onResult(int i, Boolean aBoolean) {
                        Map<String, Object> accountInfoParam = new HashMap<>();
                        accountInfoParam.put("code", i);
                        result.success(accountInfoParam);
                    }
                });
                break;
            case FlutterMethodNames.PUT_BOOLEAN_ATTEND_TASK_INFO_LIST: {
                // The preference key is the user account followed by today's local date in
                // yyyy-MM-dd form, so writing false clears only today's flag. Earlier days keep
                // their own keys.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());
                PreferenceHelper.getInstance().putBoolean(UserManager.getInstance().getUser().getUserAccount() + simpleDateFormat.format(curDate), false);

                Map<String, Object> attendTaskInfoListParam = new HashMap<>();
                attendTaskInfoListParam.put("Status", "Success");
                result.success(attendTaskInfoListParam);
                break;
            }
            case FlutterMethodNames.NOT_EMPTY_SERVICE:
                Map<String, Object> notEmptyServiceParam = new HashMap<>();
                // Sends "true" while CloudManager holds a seven-day bean and "false" after a reset
                // or before one is set.
                notEmptyServiceParam.put("result", String.valueOf(CloudManager.getInstance().getNearlySevenDayBean() != null));
                result.success(notEmptyServiceParam);
                break;
            case FlutterMethodNames.SET_NEARBY_SEVEN_DAY_BEAN:
                String nearbySevenDayBeanToJson = methodCall.argument("nearbySevenDayBeanToJson");
                // A null or empty string clears the stored bean. Otherwise Gson parses it, and
                // malformed JSON throws JsonSyntaxException out of this handler before any reply
                // is sent.
                if (nearbySevenDayBeanToJson != null && !nearbySevenDayBeanToJson.isEmpty()) {
                    NearlysevendayBean nearlysevendayBean = new Gson().fromJson(nearbySevenDayBeanToJson, NearlysevendayBean.class);
                    CloudManager.getInstance().setNearlySevenDay(nearlysevendayBean);
                } else {
                    CloudManager.getInstance().resetNearlySevenDay();
                }

                Map<String, Object> nearbySevenDayBeanParam = new HashMap<>();
                nearbySevenDayBeanParam.put("Status", "Success");
                result.success(nearbySevenDayBeanParam);
                break;
            case FlutterMethodNames.TRIGGER_CAMERA_SYNC_FROM_SERVER:
                final String uid = methodCall.argument("uid");
                AntsLog.e("", "flutter trigger uid " + uid);
                // The sync is only triggered here. The reply goes out at once and does not wait
                // for the sync to finish.
                DevicesManager.getInstance().triggerSyncByUid(uid);

                Map<String, Object> devicesParam = new HashMap<>();
                devicesParam.put("result", "Success");
                result.success(devicesParam);
                break;
            case FlutterMethodNames.QUERY_SERVICE_LIST:
                // The cloud query branches below share one pattern: results are observed on the
                // main thread, onError replies code 0, onNext replies code 20000, and the emitted
                // data is never sent back.
                CloudManager.getInstance().queryServiceInfo().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>() {

                            @Override
                            public void onError(Throwable e) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 0);
                                result.success(flutterValue);
                            }

                            @Override
                            public void onNext(Object deviceList) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 20000);
                                result.success(flutterValue);
                            }
                        });
                break;
            case FlutterMethodNames.QUERY_DEVICE_CLOUD_LIST:
                // Same reply scheme as queryServiceList, for the device cloud list.
                CloudManager.getInstance().queryCloudDeviceInfo().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>() {

                            @Override
                            public void onError(Throwable e) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 0);
                                result.success(flutterValue);
                            }

                            @Override
                            public void onNext(Object deviceList) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 20000);
                                result.success(flutterValue);
                            }
                        });
                break;
            case FlutterMethodNames.QUERY_DEVICE_CLOUD_INFO:
                String queryDeviceCloudInfoUid = methodCall.argument("uid");
                // The uid argument selects the device. The reply carries only code 0 or 20000.
                CloudManager.getInstance().queryDeviceCloudInfo(queryDeviceCloudInfoUid).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>() {

                            @Override
                            public void onError(Throwable e) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 0);
                                result.success(flutterValue);
                            }

                            @Override
                            public void onNext(Object deviceList) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 20000);
                                result.success(flutterValue);
                            }
                        });
                break;
            case FlutterMethodNames.GET_CLOUD_FREE_INFO:
                String uidInfoUid = methodCall.argument("uid");
                // Free cloud info is queried per uid and reported with the same 0 or 20000 codes.
                CloudManager.getInstance().queryFreeCloudInfo(uidInfoUid).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>() {

                            @Override
                            public void onError(Throwable e) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 0);
                                result.success(flutterValue);
                            }

                            @Override
                            public void onNext(Object deviceList) {
                                Map<String, Object> flutterValue = new HashMap<>();
                                flutterValue.put("code", 20000);
                                result.success(flutterValue);
                            }
                        });
                break;
            case FlutterMethodNames.CLOUD_UPLOAD_SWITCH_EVENT:
                // Posts a fresh CloudTask on RxBus for its subscribers and replies Success right
                // away, whether or not anything is listening.
                RxBus.getInstance().post(new CloudTask());

                Map<String, Object> resultParam2 = new HashMap<>();
                resultParam2.put("Status", "Success");
                result.success(resultParam2);
                break;
            case FlutterMethodNames.REMOVE_DEVICE_BY_INVITEE:
                String deviceId = methodCall.argument("uid");
                // An unknown uid replies Fail at once without calling deleteDevice.
                DeviceInfo currentDevice = DevicesManager.getInstance().getDeviceByUid(deviceId);
                if (currentDevice != null) {
                    // The reply is sent once deletion finishes and reflects its outcome.
                    DevicesManager.getInstance().deleteDevice(currentDevice, (boolean success, int errCode, Void data) -> {
                        onRemoveDeviceResult(success, errCode, data);
                        Map<String, Object> removeDeviceParam = new HashMap<>();
                        removeDeviceParam.put("Status", success ? "Success" : "Fail");
                        result.success(removeDeviceParam);
                    });
                } else {
                    Map<String, Object> removeDeviceParam = new HashMap<>();
                    removeDeviceParam.put("Status", "Fail");
                    result.success(removeDeviceParam);
                }
                break;
            case FlutterMethodNames.PREFERENCE_UTIL_GET_STRING:
                String key = methodCall.argument("key");
                Map<String, Object> getStringParams = new HashMap<>();
                // Returns whatever PreferenceHelper stores under the key, with no default applied
                // here.
                getStringParams.put("result", PreferenceHelper.getInstance().getString(key));
                result.success(getStringParams);
                break;

            case FlutterMethodNames.PREFERENCE_UTIL_SET_STRING:
                String stringKey = methodCall.argument("key");
                String stringValue = methodCall.argument("value");
                PreferenceHelper.getInstance().putString(stringKey, stringValue);

                Map<String, Object> setStringParam = new HashMap<>();
                setStringParam.put("Status", "Success");
                result.success(setStringParam);
                break;

            case FlutterMethodNames.PREFERENCE_UTIL_REMOVE_STRING:
                String removeStringKey = methodCall.argument("key");
                // Removal always replies Success under "result", whether or not the key existed.
                PreferenceHelper.getInstance().remove(removeStringKey);

                Map<String, Object> removeStringParams = new HashMap<>();
                removeStringParams.put("result", "Success");
                result.success(removeStringParams);
                break;

            case FlutterMethodNames.PREFERENCE_UTIL_GET_BOOL:
                String boolKey = methodCall.argument("key");
                Map<String, Object> removeBoolParams = new HashMap<>();
                // A missing key reads as false.
                removeBoolParams.put("result", PreferenceHelper.getInstance().getBoolean(boolKey, false));
                result.success(removeBoolParams);
                break;
            case FlutterMethodNames.MUSIC_ACTION: //{"uid": uid, "audioId": audioId, "type": type}
                String musicUid = methodCall.argument("uid");
                String musicAudioId = methodCall.argument("audioId");
                String musicType = methodCall.argument("type");

                AntsCamera tempCamera;
                DeviceInfo musicDeviceInfo = DevicesManager.getInstance().getDeviceByUid(musicUid);
                if (musicDeviceInfo == null || TextUtils.isEmpty(musicAudioId)) {
                    // A missing device or audio id, like a null camera below, replies "fail".
                    Map<String, Object> musicFailParam = new HashMap<>();
                    musicFailParam.put("result", "fail");
                    result.success(musicFailParam);
                    return;
                }


                // The camera is opened from the device's P2P form. A null camera falls through to
                // the fail reply at 426.
                tempCamera = AntsCameraManagerProxy.openCamera(musicDeviceInfo.toP2PDevice());

                if (tempCamera != null) {
                    // Type "1" sends music status 1 and any other type sends 0, both with the same
                    // audio id. A null "type" throws NullPointerException here before any reply.
                    if (musicType.equals("1")) {
                        tempCamera.getCommandHelper().setBabyDeviceMusicStatus(new AVIOCTRLDEFs.SMsAVIoctrlBabyMusic(1, musicAudioId), new CameraCommandHelper.OnCommandResponse<String>() {
                            @Override
                            public void onResult(String data) {
                                // Command success replies "Success" and a command error replies
                                // lowercase "fail"; the error code is not passed on.
                                Map<String, Object> flutterParam = new HashMap<>();
                                flutterParam.put("result", "Success");
                                result.success(flutterParam);
                            }

                            @Override
                            public void onError(int errorCode) {
                                Map<String, Object> flutterParam = new HashMap<>();
                                flutterParam.put("result", "fail");
                                result.success(flutterParam);
                            }
                        });
                    } else {
                        tempCamera.getCommandHelper().setBabyDeviceMusicStatus(new AVIOCTRLDEFs.SMsAVIoctrlBabyMusic(0, musicAudioId), new CameraCommandHelper.OnCommandResponse<String>() {
                            @Override
                            public void onResult(String data) {
                                Map<String, Object> flutterParam = new HashMap<>();
                                flutterParam.put("result", "Success");
                                result.success(flutterParam);
                            }

                            @Override
                            public void onError(int errorCode) {
                                Map<String, Object> flutterParam = new HashMap<>();
                                flutterParam.put("result", "fail");
                                result.success(flutterParam);
                            }
                        });
                    }
                } else {
                    Map<String, Object> musicFailParam = new HashMap<>();
                    musicFailParam.put("result", "fail");
                    result.success(musicFailParam);
                }
                break;
            case FlutterMethodNames.MAKE_VIDEO:
                // The reply always carries "video_path": the output path on success, or "" for
                // empty input or a failed composition.
                Map<String, Object> flutterParam = new HashMap<>();
                String babyVideoPath = methodCall.argument("baby_path");
                if (!TextUtils.isEmpty(babyVideoPath)) {
                    SlideshowVideoMaker slideshowVideoMaker = new SlideshowVideoMaker();
                    slideshowVideoMaker.setCallback(new SlideshowVideoMaker.ResultCallback() {
                        @Override
                        public void onSuccess(String outPath) {
                            io.flutter.c.b("TAG", "outPath->" + outPath);
                            // The video maker callbacks may arrive off the main thread. Posting to
                            // the main looper keeps result.success on the platform thread, which
                            // Flutter requires.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> sendSuccess(flutterParam, outPath, result));
                        }

                        @Override
                        public void onFailure() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> sendFailure(flutterParam, result));
                        }

                        private void sendSuccess(Map<String, Object> flutterParam, String outPath, MethodChannel.Result result) {
                            flutterParam.put("video_path", outPath);
                            result.success(flutterParam);
                        }

                        private void sendFailure(Map<String, Object> flutterParam, MethodChannel.Result result) {
                            flutterParam.put("video_path", "");
                            result.success(flutterParam);
                        }
                    });
                    // A single source path is passed with a null path list. The path-list branch
                    // below does the reverse.
                    slideshowVideoMaker.composeSlideshow(application,
                            babyVideoPath,
                            null
                    );
                } else {
                    flutterParam.put("video_path", "");
                    result.success(flutterParam);
                }

                break;
            case FlutterMethodNames.MAKE_PATH_LIST_TO_VIDEO:
                Map<String, Object> pathFlutterParam = new HashMap<>();
                String pathListJSON = methodCall.argument("path_list");

                io.flutter.c.b("TAG", "图片列表:" + pathListJSON);
                if (!TextUtils.isEmpty(pathListJSON)) {
                    // The argument is parsed with fastjson, and each element is cast to String.
                    // For example, "[\"a.jpg\",\"b.jpg\"]" gives a two-item list, while a
                    // non-string element throws ClassCastException.
                    JSONArray jsonPath = JSONArray.parseArray(pathListJSON);
                    List<String> jsonPathList = new ArrayList<>();
                    for (int i = 0; i < jsonPath.size(); i++) {
                        jsonPathList.add((String) jsonPath.get(i));
                    }

                    // "[]" parses to an empty list and gets the same empty "video_path" reply as a
                    // missing argument.
                    if (!jsonPathList.isEmpty()) {
                        SlideshowVideoMaker slideshowVideoMaker = new SlideshowVideoMaker();
                        slideshowVideoMaker.setCallback(new SlideshowVideoMaker.ResultCallback() {
                            @Override
                            public void onSuccess(String outPath) {
                                io.flutter.c.b("TAG", "outPath->" + outPath);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> sendSuccess(pathFlutterParam, outPath, result));
                            }

                            @Override
                            public void onFailure() {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> sendFailure(pathFlutterParam, result));
                            }

                            private void sendSuccess(Map<String, Object> flutterParam, String outPath, MethodChannel.Result result) {
                                flutterParam.put("video_path", outPath);
                                result.success(flutterParam);
                            }

                            private void sendFailure(Map<String, Object> flutterParam, MethodChannel.Result result) {
                                flutterParam.put("video_path", "");
                                result.success(flutterParam);
                            }
                        });
                        // An empty base path together with the collected list makes the slideshow
                        // from images only.
                        slideshowVideoMaker.composeSlideshow(application,
                                "",
                                jsonPathList
                        );
                    } else {
                        pathFlutterParam.put("video_path", "");
                        result.success(pathFlutterParam);
                    }

                } else {
                    pathFlutterParam.put("video_path", "");
                    result.success(pathFlutterParam);
                }

                break;

            case FlutterMethodNames.PPAV:
                Map<String, Object> ppavParam = new HashMap<>();
                String ppavBabyVideoPath = methodCall.argument("baby_path");
                // Uses processSingleVideo on one path and returns the same "video_path" reply
                // shape as makeVideo.
                if (!TextUtils.isEmpty(ppavBabyVideoPath)) {
                    SlideshowVideoMaker slideshowVideoMaker = new SlideshowVideoMaker();
                    slideshowVideoMaker.setCallback(new SlideshowVideoMaker.ResultCallback() {
                        @Override
                        public void onSuccess(String outPath) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> sendSuccess(ppavParam, outPath, result));
                        }

                        @Override
                        public void onFailure() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> sendFailure(ppavParam, result));
                        }

                        private void sendSuccess(Map<String, Object> flutterParam, String outPath, MethodChannel.Result result) {
                            flutterParam.put("video_path", outPath);
                            result.success(flutterParam);
                        }

                        private void sendFailure(Map<String, Object> flutterParam, MethodChannel.Result result) {
                            flutterParam.put("video_path", "");
                            result.success(flutterParam);
                        }
                    });
                    slideshowVideoMaker.processSingleVideo(
                            application,
                            ppavBabyVideoPath
                    );
                } else {
                    ppavParam.put("video_path", "");
                    result.success(ppavParam);
                }
                break;
            case FlutterMethodNames.GET_DEVICE_ONLINE:
                String uidOnline = methodCall.argument("uid");
                DeviceInfo cameraDevice = DevicesManager.getInstance().getDeviceByUid(uidOnline);
                // False both when the uid is unknown and when the device reports offline.
                boolean getDeviceOnline = cameraDevice != null && cameraDevice.isOnline();
                Map<String, Object> getDeviceOnlineParams = new HashMap<>();
                getDeviceOnlineParams.put("result", getDeviceOnline);
                result.success(getDeviceOnlineParams);
                break;
            case FlutterMethodNames.CHECK_LOCATION_IS_OPEN:
                Map<String, Object> checkLocationIsOpenParams = new HashMap<>();
                LocationManager alm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked, so network-only location reads as false.
                if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    checkLocationIsOpenParams.put("result", true);
                } else {
                    checkLocationIsOpenParams.put("result", false);
                }
                result.success(checkLocationIsOpenParams);
                break;
            case FlutterMethodNames.GET_TEST_URL_CHINA:
                Map<String, Object> testUrlChinaParams = new HashMap<>();
                // Always replies 0 and reads nothing.
                testUrlChinaParams.put("result", 0);
                result.success(testUrlChinaParams);
                break;
            case FlutterMethodNames.GET_CURRENT_WIFI_NAME:
                Map<String, Object> currentWifiNameParams = new HashMap<>();
                String wifiName = getWifiSsid(application);
                // A null SSID, returned when Wi-Fi state is not 1, is sent as "".
                if (TextUtils.isEmpty(wifiName)) {
                    currentWifiNameParams.put("result", "");
                } else {
                    currentWifiNameParams.put("result", wifiName);
                }
                result.success(currentWifiNameParams);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private static void onRemoveDeviceResult(boolean success, int errCode, Void data) {

    }

    /**
     * Parses a flat JSON object into string pairs. For example, {"a":"1"} gives {a=1}. Malformed
     * JSON is swallowed and returns null, and a null input also yields null.
     */
    public static HashMap<String, String> parseStringMap(String strMap) {
        HashMap<String, String> map = null;
        try {
            map = new Gson().fromJson(strMap, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException ignored) {
        }
        return map;
    }

    /**
     * The parameters are sent as a Gson JSON string. Without a listener the event is dropped
     * silently, with no queueing.
     */
    public static void sendEventToFlutter(EventsParams params) {
        if (eventSink != null) {
            eventSink.success(new Gson().toJson(params));
        }
    }

    /**
     * Uses the same builder chain as openFlutterPageWithParams, but with a fresh empty parameter
     * map.
     */
    public static void openFlutterPage(final String pageName) {
        HashMap<String, Object> params = new HashMap<>();
        g newWidgetBuilder = new g.a_2()
                .a(pageName)
                .a(params)
                .a();
        com.idlefish.flutterboost.d.a().a(newWidgetBuilder);
    }

    /**
     * The caller's map is passed to the builder as given.
     */
    public static void openFlutterPageWithParams(final String pageName, Map<String, Object> params) {
        g newWidgetBuilder = new g.a_2()
                .a(pageName)
                .a(params)
                .a();
        com.idlefish.flutterboost.d.a().a(newWidgetBuilder);
    }
}
