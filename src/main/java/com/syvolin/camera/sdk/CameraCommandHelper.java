/*
 * Builds each camera command as a small JSON payload through AVIOCTRLDEFs.toPayload and sends it
 * with the owning AntsCamera's sendP2PMessage. Commands with an answer go through send, which
 * pairs the request with a Reply and posts the callback to the main looper. send's Reply parses
 * the payload. Commands without an answer go through post. Many setters are answered with the
 * whole device info, which deviceInfoReply stores on the camera, and a few methods update other
 * CameraInfo fields too. CameraInfo therefore mirrors the camera's last reported or last requested
 * values.
 */
package com.syvolin.camera.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.RecordPlan;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.AlertEvent;
import com.tutk.IOTC.EventInfo;
import com.tutk.IOTC.SdEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jni.AudioEngine;

/**
 * The IOCTRL commands of one camera. Each sends its request (a struct or a few named fields,
 * see AVIOCTRLDEFs) and reads the reply into what its callback takes; callbacks run on the main
 * thread, and a null callback is allowed. A device-info reply is also kept as the camera's
 * CameraInfo.deviceInfo.
 */
public class CameraCommandHelper {

    /**
     * One command's result or error, always delivered on the main thread; errorCode is the code
     * the message's error callback received.
     */
    public interface OnCommandResponse<T> {
        void onResult(T result);

        void onError(int errorCode);
    }

    public abstract static class OnGetEventsCommandResponse {
        /**
         * events has already been filtered to the requested span, and total is its size after that
         * filtering.
         */
        public abstract void onEvents(List<EventInfo> events, int total);

        public abstract void onError(int errorCode);

        public void onEventsForXiaomi(AVIOCTRLDEFs.SMsgAVIoctrlListEventResp resp) {
        }
    }

    public abstract static class OnGetAlertsCommandResponse {
        /**
         * The alert counterpart of OnGetEventsCommandResponse: a filtered list and its count, or
         * an error code.
         */
        public abstract void onEvents(List<AlertEvent> events, int total);

        public abstract void onError(int errorCode);
    }

    /** Reads a reply's payload into the result a command gives. */
    private interface Reply<T> {
        /**
         * Runs on the thread that delivers the answer, before anything is posted. Its side effects
         * on CameraInfo therefore happen even with a null callback.
         */
        T read(byte[] data);
    }

    /**
     * One Gson instance shared by every readSpans call.
     */
    private static final Gson GSON = new Gson();

    /**
     * The camera whose sendP2PMessage carries every command and whose CameraInfo the replies
     * update.
     */
    private final AntsCamera camera;
    /**
     * Every callback is posted here, whatever thread the answer arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    CameraCommandHelper(AntsCamera camera) {
        this.camera = camera;
    }

    // ---- the core ----

    private <T> void send(int ioType, Object request, final Reply<T> reply, final OnCommandResponse<T> callback) {
        // A null request becomes an empty JSON object, so a getter still sends a well-formed
        // payload.
        byte[] payload = AVIOCTRLDEFs.toPayload(request == null ? new JsonObject() : request);
        // The message carries ioType + 1 beside the request type, and its callback parses the
        // answer with reply.
        camera.sendP2PMessage(new P2PMessage(ioType, ioType + 1, payload, new P2PMessage.Callback() {
            @Override
            public void onResponse(byte[] data) {
                // Parsing happens here, off the main thread, and is done even when callback is
                // null; only delivery depends on the callback.
                final T result = reply.read(data);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                // Errors follow the same rule: posted to the main thread when there is a callback,
                // otherwise dropped.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode);
                        }
                    });
                }
            }
        }));
    }

    /** Sends a command that needs no answer. */
    private void post(int ioType, Object request) {
        // Uses the message form without a callback, so nothing is parsed or reported back.
        camera.sendP2PMessage(new P2PMessage(ioType, AVIOCTRLDEFs.toPayload(request == null ? new JsonObject() : request)));
    }

    private static Map<String, Object> fields(Object... nameValues) {
        Map<String, Object> map = new HashMap<>();
        // Names and values alternate. A trailing odd item is dropped and a repeated name keeps its
        // last value, so (a, 1, b) gives {a=1}. Each name must be a String or the cast fails.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> section(String name, Object struct) {
        // Wraps one struct under a single key, the form the section-based replies read back.
        Map<String, Object> map = new HashMap<>();
        map.put(name, struct);
        return map;
    }

    /**
     * An instance field rather than a static one because it writes to this helper's camera.
     */
    private final Reply<SMsgAVIoctrlDeviceInfoResp> deviceInfoReply = new Reply<SMsgAVIoctrlDeviceInfoResp>() {
        @Override
        public SMsgAVIoctrlDeviceInfoResp read(byte[] data) {
            // The whole payload is the device info (no section), and each answer replaces
            // CameraInfo.deviceInfo.
            SMsgAVIoctrlDeviceInfoResp info = AVIOCTRLDEFs.parse(data, null, SMsgAVIoctrlDeviceInfoResp.class);
            camera.getCameraInfo().deviceInfo = info;
            return info;
        }
    };

    private static final Reply<byte[]> RAW = new Reply<byte[]>() {
        @Override
        public byte[] read(byte[] data) {
            // Hands back the payload as received, for commands whose answer the caller reads
            // itself.
            return data;
        }
    };

    private static <T> Reply<T> struct(final String section, final Class<T> type) {
        return new Reply<T>() {
            @Override
            public T read(byte[] data) {
                // Reads only the named section of the answer into type; getRealtimeState passes
                // null, as deviceInfoReply does.
                return AVIOCTRLDEFs.parse(data, section, type);
            }
        };
    }

    private static Reply<Integer> intField(String name) {
        // Without a fallback, a missing field reads as 0.
        return intField(name, 0);
    }

    /** An int the camera keeps, or fallback while it has none. */
    private static Reply<Integer> intField(final String name, final int fallback) {
        return new Reply<Integer>() {
            @Override
            public Integer read(byte[] data) {
                JsonElement e = AVIOCTRLDEFs.readPayload(data).get(name);
                // A missing or non-primitive field gives the fallback, so
                // getPirAlarmSensitivity(2, ...) answers 2 when the reply lacks pir_sensitivity.
                return e == null || !e.isJsonPrimitive() ? fallback : e.getAsInt();
            }
        };
    }

    private static Reply<String> stringField(final String name) {
        return new Reply<String>() {
            @Override
            public String read(byte[] data) {
                JsonElement e = AVIOCTRLDEFs.readPayload(data).get(name);
                // A missing or non-primitive field gives the empty string, never null.
                return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
            }
        };
    }

    /** Sets device-info fields and answers with the camera's device info. */
    private void setDeviceInfo(int ioType, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback, Object... nameValues) {
        // Each setter built on this is answered through deviceInfoReply, so CameraInfo.deviceInfo
        // is refreshed from the camera's answer.
        send(ioType, fields(nameValues), deviceInfoReply, callback);
    }

    /** Sets one field and answers with its value as the camera now has it. */
    private void setInt(int ioType, String name, int value, OnCommandResponse<Integer> callback) {
        // The same name is read back, so the callback gets the camera's value, or 0 when the
        // answer lacks it.
        send(ioType, fields(name, value), intField(name), callback);
    }

    // ---- device info and versions ----

    public void getDeviceInfo(OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // No fields are sent; the answer also replaces CameraInfo.deviceInfo.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, null, deviceInfoReply, callback);
    }

    public void doGetCameraVersion(final OnCommandResponse<String> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVICE_VERSION_REQ, null, new Reply<String>() {
            @Override
            public String read(byte[] data) {
                String version = stringField("version").read(data);
                // CameraInfo.firmwareVersion is overwritten, with an empty string when the answer
                // has no version field.
                camera.getCameraInfo().firmwareVersion = version;
                return version;
            }
        }, callback);
    }

    public void getPreVersion(OnCommandResponse<String> callback) {
        // Answers the pre_version string, empty when the camera sends none.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRE_VERSION_REQ, null, stringField("pre_version"), callback);
    }

    public void doSendUpgradeCommand(String url, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // The URL goes as the single upgrade_url field; the camera answers with its device info.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UPGRADE_REQ, callback, "upgrade_url", url);
    }

    public void setSilentUpgrade(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SILENT_UPGRADE_REQ, callback, "v2_silent_upgrade", mode);
    }

    public void setVersionRecover(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlVersionRecoverResp> callback) {
        // The request's result starts at 0, and the answer is read back from the same recover
        // section.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_VERSION_RECOVER_REQ, section("recover", fields("result", 0)),
                struct("recover", AVIOCTRLDEFs.SMsgAVIoctrlVersionRecoverResp.class), callback);
    }

    public void triggerDeviceSyncInfoFromServer(int type, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp> callback) {
        // type goes with a result of 0 in the sync section, which is also where the answer is
        // read.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_TRIGGER_SYNC_REQ, section("sync", fields("type", type, "result", 0)),
                struct("sync", AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp.class), callback);
    }

    public void getOnlineStatus(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp> callback) {
        // No fields are sent; only the online section of the answer is read.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ONLINE_STATUS_REQ, null,
                struct("online", AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp.class), callback);
    }

    public void getNetworkCheck(OnCommandResponse<String> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_NETWORK_CHECK_REQ, null, stringField("network_check"), callback);
    }

    public void setUploadLog(OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // No fields are sent, so this only triggers the upload; the answer is the device info.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UPLOAD_LOG_REQ, callback);
    }

    public void rebootDevice() {
        // Without a callback the answer is still parsed, but no one is told of it.
        rebootDevice(null);
    }

    public void rebootDevice(OnCommandResponse<Integer> callback) {
        // Answers reboot_result, 0 when the camera leaves it out.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ, null, intField("reboot_result"), callback);
    }

    public void resetDevice(OnCommandResponse<Integer> callback) {
        // Answers reset_result, 0 when the camera leaves it out.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ, null, intField("reset_result"), callback);
    }

    // ---- camera, light, picture ----

    public void doOpenOrCloseVideo(boolean open, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // The camera's field means closed, so open sends 0 and closed sends 1.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_CLOSE_CAMERA_REQ, callback, "close_camera", open ? 0 : 1);
    }

    public void doOpenOrCloseLight(boolean open, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // Same inversion as the video switch: open sends close_light 0.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_CLOSE_LIGHT_REQ, callback, "close_light", open ? 0 : 1);
    }

    public void setSwitchLight(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // The cache takes the requested mode before sending, so it holds that mode even if the
        // command fails. getLightTimeStatus replaces it with the camera's value.
        camera.getCameraInfo().whiteLightStatus = mode;
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SWITCH_LIGHT_REQ, callback, "switch_light", mode);
    }

    public void setReverse(boolean reverse, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // true sends reverse_mode 1, false sends 0.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_REVERSE_REQ, callback, "reverse_mode", reverse ? 1 : 0);
    }

    public void setDayNight(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_DAY_NIGHT_REQ, callback, "day_night_mode", mode);
    }

    public void setLdcMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LDC_REQ, callback, "ldc_mode", mode);
    }

    public void setEncodeType(byte type, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENCODE_TYPE_REQ, callback, "v1_encode_type", type);
    }

    public void setResolutionHigh(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_HD_RESOLUTION_REQ, callback, "v2_hd_resolution", mode);
    }

    /** The resolution of the live stream. */
    public void setResolution(int resolution, OnCommandResponse<Integer> callback) {
        // The camera object records the resolution before the command goes out, whatever the
        // answer turns out to be.
        camera.setResolutionType(resolution);
        setInt(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RESOLUTION_REQ, "resolution", resolution, callback);
    }

    public void setResoution(int resolution, OnCommandResponse<Integer> callback) {
        // Delegates unchanged to setResolution.
        setResolution(resolution, callback);
    }

    public void setROIRect(int left, int top, int right, int bottom, int width, int height) {
        // No answer is read; the six values go together under one roi section.
        post(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ROI_REQ, section("roi",
                fields("left", left, "top", top, "right", right, "bottom", bottom, "width", width, "height", height)));
    }

    public void getLightTimeStatus(final OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SWITCH_LIGHT_REQ, null, new Reply<Integer>() {
            @Override
            public Integer read(byte[] data) {
                // The camera's switch_light, or 0 when missing, becomes the cached
                // whiteLightStatus.
                int status = intField("switch_light").read(data);
                camera.getCameraInfo().whiteLightStatus = status;
                return status;
            }
        }, callback);
    }

    public void getLightTimeLength(OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LIGHT_TIME_LENGTH_REQ, null, intField("light_time_length"), callback);
    }

    public void setLightTimeLength(int seconds, OnCommandResponse<Integer> callback) {
        // Sets light_time_length to seconds and answers the value the camera now reports.
        setInt(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHT_TIME_LENGTH_REQ, "light_time_length", seconds, callback);
    }

    public void getAlertLightingPlanDuration(OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LIGHTING_DURATION_REQ, null, intField("lighting_duration"), callback);
    }

    public void setAlertLightingPlanDuration(int duration, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // Unlike getAlertLightingPlanDuration, which answers an int, this setter answers with the
        // device info.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHTING_DURATION_REQ, callback, "lighting_duration", duration);
    }

    /** The lighting plan of older firmware: its periods as a record plan (whole hours, repeat days). */
    public void getAlertLightingPlan(OnCommandResponse<RecordPlan> callback) {
        // Same request type as getAlertLightingPlanNew; only the section read from the answer
        // differs.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LIGHT_PLAN_REQ, null, struct("alert_lighting_plan", RecordPlan.class), callback);
    }

    public void setAlertLightingPlan(RecordPlan plan, OnCommandResponse<Integer> callback) {
        // The plan goes with a result of 0, and the camera's light_plan_result is read back, 0
        // when missing.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHT_PLAN_REQ, fields("alert_lighting_plan", plan, "light_plan_result", 0),
                intField("light_plan_result"), callback);
    }

    public void getAlertLightingPlanNew(OnCommandResponse<AVIOCTRLDEFs.LightPlan> callback) {
        // Reads the light_plan section, the newer form of the plan.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LIGHT_PLAN_REQ, null, struct("light_plan", AVIOCTRLDEFs.LightPlan.class), callback);
    }

    public void setAlertLightingPlanNew(AVIOCTRLDEFs.LightPlan plan, OnCommandResponse<Integer> callback) {
        // The same set request as setAlertLightingPlan, carrying the plan under light_plan
        // instead.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHT_PLAN_REQ, fields("light_plan", plan, "light_plan_result", 0),
                intField("light_plan_result"), callback);
    }

    public void getRecordQualityStatus(final OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_QUALITY_REQ, null, new Reply<Integer>() {
            @Override
            public Integer read(byte[] data) {
                // The camera's record_quality, or 0 when missing, replaces the cached
                // recordQualityStatus.
                int quality = intField("record_quality").read(data);
                camera.getCameraInfo().recordQualityStatus = quality;
                return quality;
            }
        }, callback);
    }

    public void setRecordQualityStatus(int quality, OnCommandResponse<Integer> callback) {
        // Cached before sending, like setSwitchLight; getRecordQualityStatus later replaces it
        // with the camera's value.
        camera.getCameraInfo().recordQualityStatus = quality;
        setInt(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_QUALITY_REQ, "record_quality", quality, callback);
    }

    // ---- sound ----

    public void setAudioMode(int mode) {
        // No answer is read; speak_mode is the only field sent.
        post(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SPEAK_MODE_REQ, fields("speak_mode", mode));
    }

    public void setMicVolume(int volume, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MIC_REQ, callback, "mic_mode", volume);
    }

    public void setSpeakerVolume(int volume, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SPEAKER_VOLUME_REQ, callback, "v2_speaker_volume", volume);
    }

    public void setBeepMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_BEEP_REQ, callback, "v2_beep_mode", mode);
    }

    public void setDoubleBipPlayback(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_DOUBLE_BIP_REQ, callback, "double_bip_playback", mode);
    }

    public void setAlarmRing(int ring, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALARM_RING_REQ, callback, "alarm_ring", ring);
    }

    public void setSmartVoiceControl(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VOICE_CTRL_REQ, callback, "v1_voice_ctrl", mode);
    }

    public void getAlarmVoiceAccessStatus(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmVoiceAccessStatusResp> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ALARM_VOICE_REQ, null,
                struct("alarm_voice", AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmVoiceAccessStatusResp.class), callback);
    }

    public void getLanguageAccessStatus(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LANGUAGE_REQ, null,
                struct("language_status", AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp.class), callback);
    }

    /** Talk-back through the echo canceller: checks the engine runs, then answers 0. */
    public void doVerityMstarAec(final AudioEngine audioEngine, final OnCommandResponse<Integer> callback) {
        // No command reaches the camera: the callback hears, on the main thread, 0 when an engine
        // was given and -1 for null. A null callback gets nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (audioEngine != null) {
                    callback.onResult(0);
                } else {
                    callback.onError(-1);
                }
            }
        });
    }

    // ---- alarms and detection ----

    public void doOpenOrCloseAlarm(boolean open, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // open sends motion_alarm 1, closed sends 0.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALARM_REQ, callback, "motion_alarm", open ? 1 : 0);
    }

    public void setAlarmMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALARM_MODE_REQ, callback, "v2_alarm_mode", mode);
    }

    public void setAlarmSensitivity(int sensitivity, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALARM_SENSITIVITY_REQ, callback, "alarm_sensitivity", sensitivity);
    }

    public void setAbnormalSound(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // Both the v1 and v2 fields get the same value in one request.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ABNORMAL_SOUND_REQ, callback,
                "v1_extend_abnormal_sound", mode, "v2_extend_abnormal_sound", mode);
    }

    public void adjustSoundSensitivity(int sensitivity, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // As in setAbnormalSound, the v1 and v2 sensitivity fields get the same value.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SOUND_SENSITIVITY_REQ, callback,
                "v1_extend_abnormal_sound_sensitivity", sensitivity, "v2_extend_abnormal_sound_sensitivity", sensitivity);
    }

    public void setBabyCryingMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_BABY_CRYING_REQ, callback, "baby_crying_mode", mode);
    }

    public void setFaceDetectMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_FACE_DETECT_REQ, callback, "face_detect", mode);
    }

    /** The camera's gesture control: 2 on, 1 off. */
    public void setSmartIaMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SMART_IA_REQ, callback, "v2_extend_gesture_mode", mode);
    }

    public void setMotionRectRoiMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTION_ROI_REQ, callback, "v2_extend_motion_roi", mode);
    }

    public void getMotionDetect(OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg> callback) {
        // No fields are sent; the motion_detect section of the answer is returned.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTION_DETECT_REQ, null,
                struct("motion_detect", AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg.class), callback);
    }

    public void setMotionDetect(int open, int resolution, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY,
                                OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg> callback) {
        // The rectangle goes as two corners inside motion_detect, and the answer is read back from
        // that same section.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTION_DETECT_REQ, section("motion_detect",
                fields("open", open, "resolution", resolution, "top_left_x", topLeftX, "top_left_y", topLeftY,
                        "bottom_right_x", bottomRightX, "bottom_right_y", bottomRightY)),
                struct("motion_detect", AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg.class), callback);
    }

    public void getBabyRailDetect(OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RAIL_DETECT_REQ, null,
                struct("rail_detect", AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg.class), callback);
    }

    public void setBabyRailDetect(int open, int resolution, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY,
                                  OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg> callback) {
        // Same layout as setMotionDetect, under rail_detect.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RAIL_DETECT_REQ, section("rail_detect",
                fields("open", open, "resolution", resolution, "top_left_x", topLeftX, "top_left_y", topLeftY,
                        "bottom_right_x", bottomRightX, "bottom_right_y", bottomRightY)),
                struct("rail_detect", AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg.class), callback);
    }

    public void getDoorBellPirMode(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_MODE_REQ, null,
                struct("pir_mode", AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp.class), callback);
    }

    public void setDoorBellPirMode(boolean[] area, byte sensitivity, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp> callback) {
        // area and the sensitivity go together in the pir_mode section, the sensitivity under the
        // key pirSensity.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_MODE_REQ, section("pir_mode", fields("area", area, "pirSensity", sensitivity)),
                struct("pir_mode", AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp.class), callback);
    }

    /** The camera's PIR sensitivity (0 high, 1 middle, 2 low); cached is the app's last known one. */
    public void getPirAlarmSensitivity(int cached, OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_SENSITIVITY_REQ, null, intField("pir_sensitivity", cached), callback);
    }

    public void setPirAlarmSensitivity(int sensitivity, OnCommandResponse<Integer> callback) {
        // Answers the pir_sensitivity the camera reports after the change, 0 when missing.
        setInt(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_SENSITIVITY_REQ, "pir_sensitivity", sensitivity, callback);
    }

    /** The PIR human-body switch (1 on); cached is the app's last known state. */
    public void getPirHumanBodyInductionSwitch(int cached, OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_SWITCH_REQ, null, intField("pir_switch", cached), callback);
    }

    public void setPirHumanBodyInductionSwitch(int on, OnCommandResponse<Integer> callback) {
        // Answers the camera's pir_switch after the change, 0 when missing.
        setInt(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_SWITCH_REQ, "pir_switch", on, callback);
    }

    public void getAlertMessageTimerVideo(OnCommandResponse<RecordPlan> callback) {
        // Reads the record_plan section, the same section setAlertMessageTimerVideo sends.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_PLAN_REQ, null, struct("record_plan", RecordPlan.class), callback);
    }

    public void getAlertMessageTimerVideoNew(OnCommandResponse<RecordPlan> callback) {
        // Delegates unchanged to getAlertMessageTimerVideo.
        getAlertMessageTimerVideo(callback);
    }

    // ---- scenes, time-lapse, modes ----

    public void setSceneMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SCENE_MODE_REQ, callback, "work_mode", mode);
    }

    public void setSceneModeMonitoringState(int state, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RUN_ALWAYS_REQ, callback, "run_always", state);
    }

    public void getRealtimeState(OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp> callback) {
        // No section: the whole answer is read as the realtime state.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_REALTIME_STATE_REQ, null, struct(null, AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp.class), callback);
    }

    public void setTimelapsedState(int leftTime, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMELAPSE_REQ, callback, "v1_lapse_left_time", leftTime);
    }

    public void setMotionRecord(boolean motionOnly, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // motionOnly true sends record_mode 0, false sends 1.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_MODE_REQ, callback, "record_mode", motionOnly ? 0 : 1);
    }

    public void getVideoPlayMode(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp> callback) {
        // Reads play_mode; setVideoPlayMode sends speed under that same section.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAY_MODE_REQ, null, struct("play_mode", AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp.class), callback);
    }

    public void setVideoPlayMode(int speed, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PLAY_MODE_REQ, section("play_mode", fields("speed", speed)),
                struct("play_mode", AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp.class), callback);
    }

    public void getWatchCount(OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_WATCH_COUNT_REQ, null, intField("watch_count"), callback);
    }

    public void unLockDoorbell(OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UNLOCK_REQ, null, intField("unlock_result"), callback);
    }

    /** Sets the camera's live-broadcast state (1 start, 2 stop); 3 asks for it. */
    public void checkPGCLiveState(int state, OnCommandResponse<Integer> callback) {
        // Both branches use the same request type. 3 sends no fields and reads the state; 1 or 2
        // sets it and reads back what the camera now has.
        if (state == 3) {
            send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PGC_LIVE_REQ, null, intField("pgc_live_state"), callback);
        } else {
            setInt(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PGC_LIVE_REQ, "pgc_live_state", state, callback);
        }
    }

    // ---- storage ----

    public void formatTfCard(OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // No fields are sent; the camera answers with its device info.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMAT_STORAGE_REQ, callback);
    }

    public void setUmountSDcard(OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UMOUNT_SD_REQ, callback);
    }

    public void getVideoBackup(OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_BACKUP_REQ, null,
                struct("video_backup", AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp.class), callback);
    }

    /** Recordings between two times (ms). The camera lists them under "events". */
    public void getEvents(long startTime, long endTime, final OnGetEventsCommandResponse callback) {
        final long start = startTime;
        final long end = endTime;
        // The request carries no time range; the camera's whole list is filtered here.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, null, new Reply<List<EventInfo>>() {
            @Override
            public List<EventInfo> read(byte[] data) {
                List<EventInfo> events = new ArrayList<>();
                for (long[] span : readSpans(data, "events")) {
                    // Half-open by start time: with start 1000 and end 5000, spans starting at
                    // 1000 and 4999 are kept but 5000 is not. The second value is narrowed to int.
                    if (span[0] >= start && span[0] < end) {
                        events.add(new EventInfo(span[0], (int) span[1]));
                    }
                }
                return events;
            }
        }, eventsResponse(callback));
    }

    /** Recordings between two times (seconds). */
    public void getTnpNewSdEvents(int startTime, int endTime, OnGetEventsCommandResponse callback) {
        // Seconds become milliseconds as longs, so 2,000,000,000 s does not overflow and becomes
        // 2,000,000,000,000 ms.
        getEvents(startTime * 1000L, endTime * 1000L, callback);
    }

    /** The days (seconds, local midnight as the camera keeps them) with recordings in a span. */
    public void getTnpSdEventDays(final int startTime, final int endTime, OnCommandResponse<List<SdEvent>> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SD_EVENTS_REQ, null, new Reply<List<SdEvent>>() {
            @Override
            public List<SdEvent> read(byte[] data) {
                List<SdEvent> days = new ArrayList<>();
                for (long[] span : readSpans(data, "events")) {
                    // Starts arrive in milliseconds and are compared in seconds, so 86,400,500
                    // becomes 86,400. Each span gives one day, and spans of the same day are not
                    // merged.
                    long seconds = span[0] / 1000L;
                    if (seconds >= startTime && seconds < endTime) {
                        days.add(new SdEvent(seconds));
                    }
                }
                return days;
            }
        }, callback);
    }

    public void getAlertEvents(long startTime, long endTime, OnGetAlertsCommandResponse callback) {
        // The same filter as getEvents, applied to the alerts list; times are passed through
        // unchanged.
        getAlerts(startTime, endTime, callback);
    }

    public void getAlertDays(OnGetAlertsCommandResponse callback) {
        // 0 to Long.MAX_VALUE keeps every alert whose start is non-negative and below
        // Long.MAX_VALUE.
        getAlerts(0, Long.MAX_VALUE, callback);
    }

    private void getAlerts(final long startTime, final long endTime, final OnGetAlertsCommandResponse callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ALERT_EVENTS_REQ, null, new Reply<List<AlertEvent>>() {
            @Override
            public List<AlertEvent> read(byte[] data) {
                List<AlertEvent> alerts = new ArrayList<>();
                for (long[] span : readSpans(data, "alerts")) {
                    if (span[0] >= startTime && span[0] < endTime) {
                        alerts.add(new AlertEvent(span[0], (int) span[1]));
                    }
                }
                return alerts;
            }
        }, new OnCommandResponse<List<AlertEvent>>() {
            @Override
            public void onResult(List<AlertEvent> result) {
                if (callback != null) {
                    // total is the count after filtering, not a figure the camera reports.
                    callback.onEvents(result, result.size());
                }
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    private static OnCommandResponse<List<EventInfo>> eventsResponse(final OnGetEventsCommandResponse callback) {
        // Adapts the generic callback to OnGetEventsCommandResponse, with the filtered list's size
        // as total; a null callback is ignored.
        return new OnCommandResponse<List<EventInfo>>() {
            @Override
            public void onResult(List<EventInfo> result) {
                if (callback != null) {
                    callback.onEvents(result, result.size());
                }
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
    }

    /** A list of [start, value] pairs the camera keeps under name. */
    private static List<long[]> readSpans(byte[] data, String name) {
        JsonElement e = AVIOCTRLDEFs.readPayload(data).get(name);
        // A missing or non-array field gives an empty list. Callers read two values from each
        // entry, so every entry needs at least a start and a value.
        if (e == null || !e.isJsonArray()) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<List<long[]>>() {
        }.getType();
        return GSON.fromJson(e, type);
    }

    // ---- pan / tilt ----

    public void sendPanDirection(int direction, int speed) {
        // No answer is read; direction and speed go together under the ptz section.
        post(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_DIRECTION_REQ, section("ptz", fields("direction", direction, "speed", speed)));
    }

    public void stopPtzCtrl() {
        // Stopping is its own request type, sent with direction and speed 0.
        post(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_STOP_REQ, section("ptz", fields("direction", 0, "speed", 0)));
    }

    public void moveToPoint(int x, int y) {
        // x and y are sent exactly as given, with no scaling here.
        post(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_POINT_REQ, section("ptz", fields("x", x, "y", y)));
    }

    public void callUserPtzPreset(int index) {
        // Fire and forget; only the preset index is sent.
        post(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CALL_PRESET_REQ, section("ptz", fields("preset", index)));
    }

    /** Adds a preset at the current position; the answer carries its index. */
    public void addUserPtzPreset(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp> callback) {
        SMsgAVIoctrlDeviceInfoResp info = camera.getCameraInfo().deviceInfo;
        // Works on a copy of the cached preset list, or on an empty list when no device info has
        // been read yet.
        List<Integer> presets = info != null && info.presets != null ? new ArrayList<>(info.presets) : new ArrayList<Integer>();
        // Picks the lowest unused index from 1: with [1, 2, 4] cached, index 3 is chosen and [1,
        // 2, 4, 3] sent. Two adds before the first answer refreshes the cache pick the same index.
        int index = 1;
        while (presets.contains(index)) {
            index++;
        }
        presets.add(index);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_REQ,
                fields("presets", presets, "preset_get", fields("presetIndex", index)),
                presetReply(), callback);
    }

    public void delUserPtzPreset(int index, boolean isLast, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp> callback) {
        SMsgAVIoctrlDeviceInfoResp info = camera.getCameraInfo().deviceInfo;
        List<Integer> presets = info != null && info.presets != null ? new ArrayList<>(info.presets) : new ArrayList<Integer>();
        // Integer.valueOf makes this remove the value index, not the element at that position, so
        // deleting 4 from [1, 2, 4, 3] leaves [1, 2, 3].
        presets.remove(Integer.valueOf(index));
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_DEL_PRESET_REQ,
                fields("presets", presets, "preset_get", fields("presetIndex", index)),
                presetReply(), callback);
    }

    /** The preset answer; the camera's preset list is taken into its device info as well. */
    private Reply<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp> presetReply() {
        return new Reply<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp>() {
            @Override
            public AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp read(byte[] data) {
                // The whole answer is first taken as device info, which stores the camera's new
                // preset list; then its preset_get section is returned.
                deviceInfoReply.read(data);
                return AVIOCTRLDEFs.parse(data, "preset_get", AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp.class);
            }
        };
    }

    public void setPtzCruiseState(boolean on, OnCommandResponse<byte[]> callback) {
        // on sends 1 and off sends 0; the answer is handed back unparsed.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_CRUISE_STATE_REQ, section("pizInfo", fields("curiseState", on ? 1 : 0)), RAW, callback);
    }

    public void setPTZCruisePeriod(int startTime, int endTime, OnCommandResponse<byte[]> callback) {
        // Both times go as given under pizInfo; the answer is returned raw.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_CRUISE_PERIOD_REQ,
                section("pizInfo", fields("startTime", startTime, "endTime", endTime)), RAW, callback);
    }

    public void setMotionTrackState(boolean on, OnCommandResponse<byte[]> callback) {
        // on sends 1, off sends 0; the answer is returned raw.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTION_TRACK_REQ, section("pizInfo", fields("motionTrackState", on ? 1 : 0)), RAW, callback);
    }

    public void getPtzResetLength(OnCommandResponse<Integer> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PTZ_RESET_REQ, null, intField("ptz_reset_length"), callback);
    }

    public void setPtzResetLength(int length, OnCommandResponse<Integer> callback) {
        // Answers the camera's ptz_reset_length after the change, 0 when missing.
        setInt(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PTZ_RESET_REQ, "ptz_reset_length", length, callback);
    }

    /** Starts a panorama picture; the camera answers 0 when it began. */
    public void startPanoramaCapture(OnCommandResponse<Integer> callback) {
        // state 2 and percent 100 are sent every time; panorama_result is read back, 0 when
        // missing.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PANORAMA_START_REQ,
                section("panorama", fields("state", 2, "percent", 100)), intField("panorama_result"), callback);
    }

    public void pollingPanoramaCapture(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp> callback) {
        // Meant to be called repeatedly after startPanoramaCapture; each call reads the panorama
        // section.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PANORAMA_POLL_REQ, null,
                struct("panorama", AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp.class), callback);
    }

    public void setAlertMessageTimerVideo(RecordPlan plan, OnCommandResponse<Integer> callback) {
        // The plan goes with a result of 0, and record_plan_result is read back, 0 when missing.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_RECORD_PLAN_REQ, fields("record_plan", plan, "record_plan_result", 0),
                intField("record_plan_result"), callback);
    }

    public void setAlertMessageTimerVideoNew(RecordPlan plan, OnCommandResponse<Integer> callback) {
        // Delegates unchanged to setAlertMessageTimerVideo.
        setAlertMessageTimerVideo(plan, callback);
    }

    /** The hours in which a battery camera warns of low power. */
    public void setBatteryPowerAlarmTime(RecordPlan plan, OnCommandResponse<Integer> callback) {
        // Same shape as the record plan setter, with battery_alarm_plan and battery_alarm_result.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_BATTERY_ALARM_TIME_REQ, fields("battery_alarm_plan", plan, "battery_alarm_result", 0),
                intField("battery_alarm_result"), callback);
    }

    public void setSceneModeCustomTimeperiod(List<AVIOCTRLDEFs.SceneTimePlan> plans, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // The list of periods goes as one work_mode_plan_time field; the answer is the device
        // info.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SCENE_PLAN_REQ, callback, "work_mode_plan_time", plans);
    }

    // ---- voices and baby camera ----

    public void switchDeviceLanguage(final LanguageType language, OnCommandResponse<LanguageType> callback) {
        // The language goes by enum ordinal, both on its own and inside language_status with
        // installState 1.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LANGUAGE_REQ, fields("language", language.ordinal(),
                "language_status", fields("installState", 1, "currentLanguageType", language.ordinal())),
                new Reply<LanguageType>() {
                    @Override
                    public LanguageType read(byte[] data) {
                        // An answer outside the enum, or a missing field read as -1, gives back
                        // the requested language. With five languages, a code of 7 answers
                        // language.
                        int code = intField("language", -1).read(data);
                        return code >= 0 && code < LanguageType.values().length ? LanguageType.values()[code] : language;
                    }
                }, callback);
    }

    /** Has the camera fetch the voice package of a language (url, md5); switchDeviceLanguage then uses it. */
    public void setDeviceLanguage(String url, String md5, LanguageType language, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // The language goes by ordinal together with its package URL and md5, and installState 1
        // inside language_status.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LANGUAGE_PACKAGE_REQ, callback, "language_package", language.ordinal(),
                "language_url", url, "language_md5", md5, "language_status", fields("installState", 1));
    }

    public void setDeviceAlarmVoice(String url, String md5, AlarmType type, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        // The alarm type goes by ordinal inside alarm_voice with state 1, beside the URL and md5.
        setDeviceInfo(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALARM_VOICE_REQ, callback, "alarm_voice_url", url, "alarm_voice_md5", md5,
                "alarm_voice", fields("state", 1, "currentAlarmType", type.ordinal()));
    }

    public void playDeviceAlarmVoice(String url, String md5, AlarmType type) {
        // Fire and forget; the type goes by ordinal with the URL and md5.
        post(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAY_ALARM_VOICE_REQ, fields("play_voice_url", url, "play_voice_md5", md5,
                "play_voice_type", type.ordinal()));
    }

    public void setDoorbellVoiceResp(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPlayVoiceResp voice, OnCommandResponse<String> callback) {
        // Only voice.voiceId is sent; the camera's doorbell_voice string is answered, empty when
        // missing.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DOORBELL_VOICE_REQ, fields("doorbell_voice", voice.voiceId),
                stringField("doorbell_voice"), callback);
    }

    public void getBabyDeviceInfo(OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_BABY_INFO_REQ, null,
                struct("baby", AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp.class), callback);
    }

    public void setBabyLightBrightness(byte brightness, OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp> callback) {
        // brightness goes alone in the baby section, and the whole baby section of the answer
        // comes back.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_BABY_BRIGHTNESS_REQ, section("baby", fields("brightness", brightness)),
                struct("baby", AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp.class), callback);
    }

    public void setBabyPlayerVolume(byte volume, OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp> callback) {
        // Same form as setBabyLightBrightness, with volume instead.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_BABY_VOLUME_REQ, section("baby", fields("volume", volume)),
                struct("baby", AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp.class), callback);
    }

    /** Starts (status 1) or stops (0) a lullaby on the camera; answers the voice id. */
    public void setBabyDeviceMusicStatus(AVIOCTRLDEFs.SMsAVIoctrlBabyMusic music, OnCommandResponse<String> callback) {
        // progress is always sent as 0; the callback gets only the voiceId of the answer's
        // baby_music section.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_BABY_MUSIC_REQ,
                section("baby_music", fields("status", music.status, "voiceId", music.voiceId, "progress", 0)),
                new Reply<String>() {
                    @Override
                    public String read(byte[] data) {
                        return AVIOCTRLDEFs.parse(data, "baby_music", AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp.class).voiceId;
                    }
                }, callback);
    }

    public void getBabyDeviceMusicStatus(OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp> callback) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_BABY_MUSIC_REQ, null,
                struct("baby_music", AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp.class), callback);
    }

    public void setPtzPresetModeAndTime(int mode, int time, OnCommandResponse<byte[]> callback) {
        // Mode and time go together under pizInfo; the answer is returned raw.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_CRUISE_MODE_REQ,
                section("pizInfo", fields("cruiseMode", mode, "presetTime", time)), RAW, callback);
    }

    public void setApMode(AVIOCTRLDEFs.ApInfo apInfo, OnCommandResponse<Integer> callback) {
        // apInfo goes whole under ap with a result of 0; ap_result is read back, 0 when missing.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_AP_REQ, fields("ap", apInfo, "ap_result", 0), intField("ap_result"), callback);
    }

    // ---- network ----

    public void getApMode(OnCommandResponse<AVIOCTRLDEFs.ApInfo> callback) {
        // No fields are sent; the ap section of the answer is returned.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AP_REQ, null, struct("ap", AVIOCTRLDEFs.ApInfo.class), callback);
    }

    public void setWifiInfo(String wifiConfig, OnCommandResponse<Integer> callback) {
        // wifiConfig goes as one string; wifi_result is read back, 0 when missing.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_WIFI_REQ, fields("wifi_config", wifiConfig, "wifi_result", 0), intField("wifi_result"), callback);
    }

    public void switchWifi(int mode, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlCloudStorageResp> callback) {
        // The answer's switch_wifi section is read as SMsgAVIoctrlCloudStorageResp.
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SWITCH_WIFI_REQ, section("switch_wifi", fields("mode", mode, "result", 0)),
                struct("switch_wifi", AVIOCTRLDEFs.SMsgAVIoctrlCloudStorageResp.class), callback);
    }
}
