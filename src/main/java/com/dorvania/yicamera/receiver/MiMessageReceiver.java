/*
 * Turns push payloads into one process-wide static snapshot (user, device, alert time, local-video
 * flag, type, subtype, message type, url, redirect URL), which the static getters expose and
 * resetMiPush clears. Two entry points feed it. handleYIFCMPusher parses a JSON string from an
 * intent bundle and hands a map to messageClicked, while onReceiveMessage walks the MiPush extras
 * map; both branch on device id, then event type, then a numeric alert time before calling
 * setMiPush. onReceiveMessage also opens the main screen or a login screen. The other SDK
 * callbacks log and record topic, alias, registration and command arguments in instance fields,
 * and onNotificationMessageArrived posts an EventInfo2 on RxBus.
 */
package com.dorvania.yicamera.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.event.EventInfo2;
import com.dorvania.yicamera.region.RegionConfig;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.syvolin.alertmodel.IMessageReceiver;
import com.syvolin.base.RxBus;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver implements IMessageReceiver {

    private static final String TAG = "MiMessageReceiver";
    /**
     * Bundle key whose value is a JSON object string read by handleYIFCMPusher; the keys below
     * name fields inside that JSON and inside MiPush extras.
     */
    public static final String EXTRA_KAY = "yps_extra";
    private static final String TYPE = "type";
    private static final String DEVICE_ID = "uid";
    private static final String USER_ID = "userid";
    private static final String EVENT_TYPE = "eventtype";
    private static final String ALERT_TIME = "time";
    private static final String LOCAL_VIDEO = "local_video";
    private static final String MESSAGE_TYPE = "msgtype";
    private static final String URL = "url";
    private static final String REDIRECT_URL = "redirectUrl";

    /**
     * Snapshot of the last push to act on, written only through setMiPush except redirectUrl;
     * these defaults match what resetMiPush restores, with -1 meaning no alert time or no message
     * type.
     */
    private static Boolean IsMiPush = false;
    private static String UserId = "";
    private static String DeviceId = "";
    /**
     * Milliseconds: every caller passes the pushed seconds multiplied by 1000, or -1.
     */
    private static long AlertTime = -1;
    private static boolean LocalVideo = false;
    private static String Type = "";
    private static String SubType = "";
    private static int MessageType = -1;
    private static String Url = "";
    private static String redirectUrl = "";

    /**
     * Last values seen by this instance's SDK callbacks; they never feed the static snapshot.
     */
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;

    public static long getAlertTime() {
        return AlertTime;
    }

    public static String getDeviceId() {
        return DeviceId;
    }

    public static boolean getIsMiPush() {
        return IsMiPush;
    }

    public static boolean getLocalVideo() {
        return LocalVideo;
    }

    public static int getMessageType() {
        return MessageType;
    }

    public static String getRedirectUrl() {
        return redirectUrl;
    }

    public static String getSubType() {
        return SubType;
    }

    public static String getType() {
        return Type;
    }

    public static String getUrl() {
        return Url;
    }

    public static String getUserId() {
        return UserId;
    }

    /**
     * Returns without changes on a null intent, missing extras or an empty yps_extra string. Only
     * non-empty values go into the map (optString yields "" for absent keys), so later containsKey
     * checks mean present and non-empty.
     */
    public static void handleYIFCMPusher(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }
        Map<String, String> messageMap = new HashMap<>();
        try {
            String extra = bundle.getString(MiMessageReceiver.EXTRA_KAY);
            AntsLog.d(TAG, "extra:" + extra);
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(extra);
            // getString throws JSONException when "type" is absent, and the catch below swallows
            // it, so nothing is stored; every other key is optional.
            messageMap.put(TYPE, jsonObject.getString(TYPE));
            String uid = jsonObject.optString(DEVICE_ID);
            if (!TextUtils.isEmpty(uid)) {
                messageMap.put(DEVICE_ID, uid);
            }
            String userId = jsonObject.optString(USER_ID);
            if (!TextUtils.isEmpty(userId)) {
                messageMap.put(USER_ID, userId);
            }
            String eventType = jsonObject.optString(EVENT_TYPE);
            if (!TextUtils.isEmpty(eventType)) {
                messageMap.put(EVENT_TYPE, eventType);
            }
            String time = jsonObject.optString(ALERT_TIME);
            if (!TextUtils.isEmpty(time)) {
                messageMap.put(ALERT_TIME, time);
            }
            String localVideo = jsonObject.optString(LOCAL_VIDEO);
            if (!TextUtils.isEmpty(localVideo)) {
                messageMap.put(LOCAL_VIDEO, localVideo);
            }
            String msgtype = jsonObject.optString(MESSAGE_TYPE);
            if (!TextUtils.isEmpty(msgtype)) {
                messageMap.put(MESSAGE_TYPE, msgtype);
            }
            String url = jsonObject.optString(URL);
            if (!TextUtils.isEmpty(url)) {
                messageMap.put(URL, url);
            }
            String diaryId = jsonObject.optString("diaryId");
            if (!TextUtils.isEmpty(diaryId)) {
                messageMap.put("diaryId", diaryId);
            }
            String babyId = jsonObject.optString("babyId");
            if (!TextUtils.isEmpty(babyId)) {
                messageMap.put("babyId", babyId);
            }
            messageClicked(messageMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean.parseBoolean does not throw, so this returns true for any input, including null; any
     * text other than a case-insensitive "true" then parses to false.
     */
    private static boolean isBoolean(String value) {
        try {
            Boolean.parseBoolean(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * parseLong throws for null, empty, non-digit or out-of-range text, so this guards the parse
     * calls on map values that may be absent.
     */
    private static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With a device id, branches on event type and then on a numeric alert time; without one, only
     * type "login" is stored. Combinations that match no branch leave the snapshot unchanged.
     */
    private static void messageClicked(Map<String, String> messageMap) {
        if (messageMap == null || !messageMap.containsKey(TYPE)) {
            return;
        }
        String type = messageMap.get(TYPE);
        if (messageMap.containsKey(DEVICE_ID)) {
            String deviceId = messageMap.get(DEVICE_ID);
            // May be null when no userid was pushed, and is stored as is.
            String userId = messageMap.get(USER_ID);
            if (messageMap.containsKey(EVENT_TYPE)) {
                String eventType = messageMap.get(EVENT_TYPE);
                // Example: time "120" with local_video "true" stores AlertTime 120000 and
                // LocalVideo true; a missing local_video leaves false.
                if (messageMap.containsKey(ALERT_TIME) && isLong(messageMap.get(ALERT_TIME))) {
                    long time = Long.parseLong(messageMap.get(ALERT_TIME));
                    boolean localVideo = false;
                    if (messageMap.containsKey(LOCAL_VIDEO) && isBoolean(messageMap.get(LOCAL_VIDEO))) {
                        localVideo = Boolean.parseBoolean(messageMap.get(LOCAL_VIDEO));
                    }
                    setMiPush(true, userId, deviceId, time * 1000, localVideo, type, eventType);
                } else {
                    // Without a usable time, only "share" is stored, with AlertTime -1.
                    if (type.equals("share")) {
                        setMiPush(true, userId, deviceId, -1, false, type, eventType);
                    }
                }
                // Runs after the branch above, so for type "1536" with a numeric time it
                // overwrites that result with LocalVideo false; a missing time gives null, which
                // isLong rejects.
                if (type.equals("1536") && isLong(messageMap.get(ALERT_TIME))) {
                    long time = Long.parseLong(messageMap.get(ALERT_TIME));
                    setMiPush(true, userId, deviceId, time * 1000, false, type, eventType);
                }
            } else {
                // Cloud messages need both msgtype and url. msgtype 2 keeps the url, msgtype 1
                // stores "", and other numbers store nothing; example: msgtype "2", url "u" gives
                // MessageType 2, Url "u".
                if (messageMap.containsKey(MESSAGE_TYPE) && messageMap.containsKey(URL) && type.equals("cloud")) {
                    int msgtype = Integer.parseInt(messageMap.get(MESSAGE_TYPE));
                    if (msgtype == 1 || msgtype == 2) {
                        setMiPush(true, userId, deviceId, -1, false, type, "", msgtype, msgtype == 2 ? messageMap.get(URL) : "");
                    }
                } else if (type.equals("device_state")) {
                    setMiPush(true, userId, deviceId, -1, false, type, "");
                }
            }
        } else {
            // userId may be null here as well; DeviceId is stored as "".
            String userId = messageMap.get(USER_ID);
            if (type.equals("login")) {
                setMiPush(true, userId, "", -1, false, type, "");
            }
        }
    }

    /**
     * Clears redirectUrl separately because setMiPush never writes it, then restores every other
     * static field to its default.
     */
    public static void resetMiPush() {
        redirectUrl = "";
        setMiPush(false, "", "", -1, false, "", "");
    }

    /**
     * Short form for pushes without a cloud message type: MessageType becomes -1 and Url "".
     */
    public static void setMiPush(boolean isMiPush, String userId, String deviceid, long time, boolean localVideo, String type, String eventType) {
        setMiPush(isMiPush, userId, deviceid, time, localVideo, type, eventType, -1, "");

    }

    public static void setMiPush(boolean isMiPush, String userId, String deviceid, long time, boolean localVideo, String type, String eventType, int msgType, String url) {
        // All nine fields are assigned inside one synchronized block; the getters read them
        // without locking.
        synchronized (IsMiPush) {
            IsMiPush = isMiPush;
            UserId = userId;
            DeviceId = deviceid;
            AlertTime = time;
            LocalVideo = localVideo;
            Type = type;
            SubType = eventType;
            MessageType = msgType;
            Url = url;
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        try {
            String command = message.getCommand();
            AntsLog.d(TAG, "onCommandResult:" + command);
            AntsLog.D("onReceivePassThroughMessage message:" + message.toString());
            List<String> arg = message.getCommandArguments();
            String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0) : null);
            String cmdArg2 = ((arg != null && arg.size() > 1) ? arg.get(1) : null);
            if ("register".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mRegId = cmdArg1;
                }
            } else if ("set-alias".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mAlias = cmdArg1;
                }
            } else if ("unset-alias".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mAlias = cmdArg1;
                }
            } else if ("subscribe-topic".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mTopic = cmdArg1;
                }
            } else if ("unsubscibe-topic".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mTopic = cmdArg1;
                }
            } else if ("accept-time".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mStartTime = cmdArg1;
                    mEndTime = cmdArg2;
                }
            }

            AntsLog.d(TAG, "onCommandResult:" + command + " " + cmdArg1 + " " + cmdArg2);
        } catch (Exception e) {
            AntsLog.D("onCommandResult Exception:" + e.toString());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        try {
            mMessage = message.getContent();
            AntsLog.D("onNotificationMessageArrived message:" + message.toString());
            EventInfo2 eventInfo = new EventInfo2();
            Map<String, String> extras = message.getExtra();
            if (extras != null) {
                if (extras.containsKey(TYPE)) {
                    eventInfo.setType(extras.get(TYPE));
                }
                if (extras.containsKey(EVENT_TYPE)) {
                    eventInfo.setEventType(extras.get(EVENT_TYPE));
                }
                if (extras.containsKey(ALERT_TIME)) {
                    eventInfo.setTime(Long.parseLong(extras.get(ALERT_TIME)) * 1000);
                }
                if (extras.containsKey(DEVICE_ID)) {
                    eventInfo.setUid(extras.get(DEVICE_ID));
                }
            }
            RxBus.getInstance().post(eventInfo);

            // Topic takes precedence; the alias is recorded only when the message has no topic.
            if (!TextUtils.isEmpty(message.getTopic())) {
                mTopic = message.getTopic();
            } else if (!TextUtils.isEmpty(message.getAlias())) {
                mAlias = message.getAlias();
            }
        } catch (Exception e) {
            AntsLog.D("onNotificationMessageArrived Exception:" + e.toString());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        try {
            if (context == null || message == null) {
                AntsLog.D("onNotificationMessageClicked context or message is null");
                return;
            }
            AntsLog.D("onNotificationMessageClicked message details:" + message.toString());
            mMessage = message.getContent();
            if (!TextUtils.isEmpty(message.getTopic())) {
                mTopic = message.getTopic();
            } else if (!TextUtils.isEmpty(message.getAlias())) {
                mAlias = message.getAlias();
            }
        } catch (Exception e) {
            AntsLog.D("onNotificationMessageClicked Exception:" + e.toString());
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        try {
            if (context == null || message == null) {
                AntsLog.D("onReceiveMessage context or message is null");
                return;
            }
            mMessage = message.getContent();
            AntsLog.D("onReceiveMessage message:" + message.toString());
            if (!TextUtils.isEmpty(message.getTopic())) {
                mTopic = message.getTopic();
            } else if (!TextUtils.isEmpty(message.getAlias())) {
                mAlias = message.getAlias();
            }

            Map<String, String> extra = message.getExtra();
            if (extra != null && extra.containsKey(USER_ID) && extra.containsKey(TYPE)) {
                String userId = extra.get(USER_ID);
                String type = extra.get(TYPE);
                if (extra.containsKey(DEVICE_ID)) {
                    String deviceId = extra.get(DEVICE_ID);
                    if (extra.containsKey(EVENT_TYPE)) {
                        String eventType = extra.get(EVENT_TYPE);
                        if (extra.containsKey(ALERT_TIME) && isLong(extra.get(ALERT_TIME))) {
                            long time = Long.parseLong(extra.get(ALERT_TIME));
                            boolean localVideo = false;
                            if (extra.containsKey(LOCAL_VIDEO) && isBoolean(extra.get(LOCAL_VIDEO))) {
                                localVideo = Boolean.parseBoolean(extra.get(LOCAL_VIDEO));
                            }
                            // The redirect URL is stored only on this path; Map.get leaves it null
                            // when the key is absent.
                            redirectUrl = extra.get(REDIRECT_URL);
                            setMiPush(true, userId, deviceId, time * 1000, localVideo, type, eventType);
                            AntsLog.d(TAG, "userId:" + userId + "; deviceId:" + deviceId + "; time:" + (time * 1000) + "; localVideo:" + localVideo + ";");
                        } else {
                            if (type.equals("share")) {
                                setMiPush(true, userId, deviceId, -1, false, type, eventType);
                                AntsLog.d(TAG, "userId:" + userId + "; deviceId:" + deviceId + "; type:" + type + "; eventtype:" + eventType);
                            }
                        }
                    } else {
                        if (extra.containsKey(MESSAGE_TYPE) && extra.containsKey(URL) && type.equals("cloud_push")) {
                            // A non-numeric msgtype throws NumberFormatException, caught below, so
                            // neither the snapshot write nor the activity launch happens.
                            int msgtype = Integer.parseInt(extra.get(MESSAGE_TYPE));
                            AntsLog.d(TAG, "userId:" + userId + "; deviceId:" + deviceId + "; type:" + type + "; messageType:" + msgtype + "; url:" + extra.get(URL));
                            if (msgtype == 1 || msgtype == 2) {
                                setMiPush(true, userId, deviceId, -1, false, type, "", msgtype, msgtype == 2 ? extra.get(URL) : "");
                            }
                        } else {
                            // Without an event type, any other type with a device id is still
                            // stored, with an empty subtype.
                            setMiPush(true, userId, deviceId, -1, false, type, "");
                        }
                    }
                } else {
                    // Without a device id, DeviceId is stored as "", and an absent eventtype
                    // becomes "" instead of null.
                    String eventType = extra.get(EVENT_TYPE);
                    setMiPush(true, userId, "", -1, false, type, TextUtils.isEmpty(eventType) ? "" : eventType);
                }
            }

            // Runs for every message that gets this far, whether or not its extras matched a
            // branch above.
            PreferenceHelper.getInstance().putLong(AntsApplication.LAST_ACTIVITY, -1L);
            Intent intent;
            // Routing order: logged-in users go to MainActivity, domestic users to
            // LoginPlatformActivity, international users with a saved country to the platform login,
            // and everyone else to area selection.
            if (UserManager.getInstance().getUser().isLogin()) {
                intent = new Intent(context, MainActivity.class);
            } else {
                String selectPlatform = PreferenceHelper.getInstance().getString("LoginSelectedCountry");
                if (RegionConfig.isChinaServer() || !TextUtils.isEmpty(selectPlatform)) {
                    Class<?> targetActivity = RegionConfig.isChinaServer() ? LoginPlatformActivity.class : LoginPlatformInternationalActivity.class;
                    intent = new Intent(context, targetActivity);
                } else {
                    intent = new Intent(context, LoginAreaSelectActivity.class);
                }
            }
            // NEW_TASK is needed to start an activity from a non-activity context, and together
            // with CLEAR_TASK it removes the existing task so the chosen screen becomes its only
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AntsLog.D("onReceiveMessage Exception:" + e.toString());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        try {
            mMessage = message.getContent();
            AntsLog.D("onReceivePassThroughMessage message:" + message.toString());
            if (!TextUtils.isEmpty(message.getTopic())) {
                mTopic = message.getTopic();
            } else if (!TextUtils.isEmpty(message.getAlias())) {
                mAlias = message.getAlias();
            }
        } catch (Exception e) {
            AntsLog.D("onReceivePassThroughMessage Exception:" + e.toString());
        }
    }
}
