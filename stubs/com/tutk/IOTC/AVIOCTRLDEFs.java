/*
 * Gson turns the structs into UTF-8 JSON payloads and back, mapping each field by its name, so a
 * struct's field names must match the keys of the camera's state. readPayload gives an empty
 * JsonObject for a null or empty array, text that cannot be parsed, or JSON that is not an object.
 * parse then builds its struct from the named section, or from the top level when the section is
 * null, and falls back to an empty object when that section is missing or not an object, so no
 * field is read from the reply. isStruct marks an older binary payload by a first byte other than
 * '{'. STimeDay, the parseContent builders, the device info's byte[] constructor and toStruct read
 * and write that older form at fixed offsets, using UTC times and little-endian ints through
 * Packet.
 */
package com.tutk.IOTC;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TUTK IOTC SDK's AVIOCTRLDEFs: the IOCTRL command codes and message structs
 * that pass between the app and the camera stand-in (CameraV2). A payload is the struct as JSON
 * text; a reply's code is its request's code plus one. The camera keeps the settings it is sent
 * in one JSON state and answers each request with that state; a struct of its own (motion,
 * rail, PTZ, ...) sits under its section name, the device info fields at the top.
 */
public class AVIOCTRLDEFs {

    // Stream control
    public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
    public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
    public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;
    public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;

    // Queries and settings (request codes; a reply is the code plus one)
    public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
    public static final int IOTYPE_USER_IPCAM_DEVICE_VERSION_REQ = 0x0332;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
    public static final int IOTYPE_USER_IPCAM_SET_SETTING_REQ = 0x1000;
    public static final int IOTYPE_USER_IPCAM_GET_SETTING_REQ = 0x1002;
    public static final int IOTYPE_USER_IPCAM_SET_RESOLUTION_REQ = 0x1004;
    public static final int IOTYPE_USER_IPCAM_PTZ_DIRECTION_REQ = 0x1006;
    public static final int IOTYPE_USER_IPCAM_PTZ_STOP_REQ = 0x1008;
    public static final int IOTYPE_USER_IPCAM_PTZ_PRESET_REQ = 0x100A;
    public static final int IOTYPE_USER_IPCAM_FORMAT_STORAGE_REQ = 0x100C;
    public static final int IOTYPE_USER_IPCAM_REBOOT_REQ = 0x100E;
    public static final int IOTYPE_USER_IPCAM_RESET_REQ = 0x1010;
    public static final int IOTYPE_USER_IPCAM_UPGRADE_REQ = 0x1012;
    public static final int IOTYPE_USER_IPCAM_SD_EVENTS_REQ = 0x1014;
    public static final int IOTYPE_USER_IPCAM_ALERT_EVENTS_REQ = 0x1016;
    public static final int IOTYPE_USER_IPCAM_PLAY_MODE_REQ = 0x1018;
    public static final int IOTYPE_USER_IPCAM_ONLINE_STATUS_REQ = 0x101A;
    public static final int IOTYPE_USER_IPCAM_WIFI_REQ = 0x101C;
    public static final int IOTYPE_USER_IPCAM_GET_ALARM_VOICE_REQ = 0x1020;
    public static final int IOTYPE_USER_IPCAM_GET_AP_REQ = 0x1022;
    public static final int IOTYPE_USER_IPCAM_GET_LANGUAGE_REQ = 0x1024;
    public static final int IOTYPE_USER_IPCAM_GET_LIGHTING_DURATION_REQ = 0x1026;
    public static final int IOTYPE_USER_IPCAM_GET_LIGHT_PLAN_REQ = 0x1028;
    public static final int IOTYPE_USER_IPCAM_GET_LIGHT_TIME_LENGTH_REQ = 0x102A;
    public static final int IOTYPE_USER_IPCAM_GET_MOTION_DETECT_REQ = 0x102C;
    public static final int IOTYPE_USER_IPCAM_GET_PIR_MODE_REQ = 0x102E;
    public static final int IOTYPE_USER_IPCAM_GET_PIR_SENSITIVITY_REQ = 0x1030;
    public static final int IOTYPE_USER_IPCAM_GET_PIR_SWITCH_REQ = 0x1032;
    public static final int IOTYPE_USER_IPCAM_GET_PRE_VERSION_REQ = 0x1034;
    public static final int IOTYPE_USER_IPCAM_GET_PTZ_RESET_REQ = 0x1036;
    public static final int IOTYPE_USER_IPCAM_GET_RAIL_DETECT_REQ = 0x1038;
    public static final int IOTYPE_USER_IPCAM_GET_REALTIME_STATE_REQ = 0x103A;
    public static final int IOTYPE_USER_IPCAM_GET_RECORD_PLAN_REQ = 0x103C;
    public static final int IOTYPE_USER_IPCAM_GET_RECORD_QUALITY_REQ = 0x103E;
    public static final int IOTYPE_USER_IPCAM_GET_SWITCH_LIGHT_REQ = 0x1040;
    public static final int IOTYPE_USER_IPCAM_GET_VIDEO_BACKUP_REQ = 0x1042;
    public static final int IOTYPE_USER_IPCAM_GET_WATCH_COUNT_REQ = 0x1044;
    public static final int IOTYPE_USER_IPCAM_NETWORK_CHECK_REQ = 0x1046;
    public static final int IOTYPE_USER_IPCAM_PANORAMA_POLL_REQ = 0x1048;
    public static final int IOTYPE_USER_IPCAM_PANORAMA_START_REQ = 0x104A;
    public static final int IOTYPE_USER_IPCAM_PGC_LIVE_REQ = 0x104C;
    public static final int IOTYPE_USER_IPCAM_PTZ_CALL_PRESET_REQ = 0x104E;
    public static final int IOTYPE_USER_IPCAM_PTZ_DEL_PRESET_REQ = 0x1050;
    public static final int IOTYPE_USER_IPCAM_PTZ_POINT_REQ = 0x1052;
    public static final int IOTYPE_USER_IPCAM_SET_ABNORMAL_SOUND_REQ = 0x1054;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_MODE_REQ = 0x1056;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_REQ = 0x1058;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_RING_REQ = 0x105A;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_SENSITIVITY_REQ = 0x105C;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_CRYING_REQ = 0x105E;
    public static final int IOTYPE_USER_IPCAM_SET_BEEP_REQ = 0x1060;
    public static final int IOTYPE_USER_IPCAM_SET_CLOSE_CAMERA_REQ = 0x1062;
    public static final int IOTYPE_USER_IPCAM_SET_CLOSE_LIGHT_REQ = 0x1064;
    public static final int IOTYPE_USER_IPCAM_SET_CRUISE_PERIOD_REQ = 0x1066;
    public static final int IOTYPE_USER_IPCAM_SET_CRUISE_STATE_REQ = 0x1068;
    public static final int IOTYPE_USER_IPCAM_SET_DAY_NIGHT_REQ = 0x106A;
    public static final int IOTYPE_USER_IPCAM_SET_DOUBLE_BIP_REQ = 0x106C;
    public static final int IOTYPE_USER_IPCAM_SET_ENCODE_TYPE_REQ = 0x106E;
    public static final int IOTYPE_USER_IPCAM_SET_FACE_DETECT_REQ = 0x1070;
    public static final int IOTYPE_USER_IPCAM_SET_HD_RESOLUTION_REQ = 0x1072;
    public static final int IOTYPE_USER_IPCAM_SET_LDC_REQ = 0x1074;
    public static final int IOTYPE_USER_IPCAM_SET_LIGHTING_DURATION_REQ = 0x1076;
    public static final int IOTYPE_USER_IPCAM_SET_LIGHT_TIME_LENGTH_REQ = 0x1078;
    public static final int IOTYPE_USER_IPCAM_SET_MIC_REQ = 0x107A;
    public static final int IOTYPE_USER_IPCAM_SET_MOTION_DETECT_REQ = 0x107C;
    public static final int IOTYPE_USER_IPCAM_SET_MOTION_ROI_REQ = 0x107E;
    public static final int IOTYPE_USER_IPCAM_SET_MOTION_TRACK_REQ = 0x1080;
    public static final int IOTYPE_USER_IPCAM_SET_PIR_MODE_REQ = 0x1082;
    public static final int IOTYPE_USER_IPCAM_SET_PIR_SENSITIVITY_REQ = 0x1084;
    public static final int IOTYPE_USER_IPCAM_SET_PIR_SWITCH_REQ = 0x1086;
    public static final int IOTYPE_USER_IPCAM_SET_PLAY_MODE_REQ = 0x1088;
    public static final int IOTYPE_USER_IPCAM_SET_PTZ_RESET_REQ = 0x108A;
    public static final int IOTYPE_USER_IPCAM_SET_RAIL_DETECT_REQ = 0x108C;
    public static final int IOTYPE_USER_IPCAM_SET_RECORD_MODE_REQ = 0x108E;
    public static final int IOTYPE_USER_IPCAM_SET_RECORD_QUALITY_REQ = 0x1090;
    public static final int IOTYPE_USER_IPCAM_SET_REVERSE_REQ = 0x1092;
    public static final int IOTYPE_USER_IPCAM_SET_ROI_REQ = 0x1094;
    public static final int IOTYPE_USER_IPCAM_SET_RUN_ALWAYS_REQ = 0x1096;
    public static final int IOTYPE_USER_IPCAM_SET_SCENE_MODE_REQ = 0x1098;
    public static final int IOTYPE_USER_IPCAM_SET_SILENT_UPGRADE_REQ = 0x109A;
    public static final int IOTYPE_USER_IPCAM_SET_SMART_IA_REQ = 0x109C;
    public static final int IOTYPE_USER_IPCAM_SET_SOUND_SENSITIVITY_REQ = 0x109E;
    public static final int IOTYPE_USER_IPCAM_SET_SPEAKER_VOLUME_REQ = 0x10A0;
    public static final int IOTYPE_USER_IPCAM_SET_SPEAK_MODE_REQ = 0x10A2;
    public static final int IOTYPE_USER_IPCAM_SET_SWITCH_LIGHT_REQ = 0x10A4;
    public static final int IOTYPE_USER_IPCAM_SET_TIMELAPSE_REQ = 0x10A6;
    public static final int IOTYPE_USER_IPCAM_SET_VOICE_CTRL_REQ = 0x10A8;
    public static final int IOTYPE_USER_IPCAM_SWITCH_WIFI_REQ = 0x10AA;
    public static final int IOTYPE_USER_IPCAM_TRIGGER_SYNC_REQ = 0x10AC;
    public static final int IOTYPE_USER_IPCAM_UMOUNT_SD_REQ = 0x10AE;
    public static final int IOTYPE_USER_IPCAM_UNLOCK_REQ = 0x10B0;
    public static final int IOTYPE_USER_IPCAM_UPLOAD_LOG_REQ = 0x10B2;
    public static final int IOTYPE_USER_IPCAM_VERSION_RECOVER_REQ = 0x10B4;
    public static final int IOTYPE_USER_IPCAM_DOORBELL_VOICE_REQ = 0x10B6;
    public static final int IOTYPE_USER_IPCAM_GET_BABY_INFO_REQ = 0x10B8;
    public static final int IOTYPE_USER_IPCAM_GET_BABY_MUSIC_REQ = 0x10BA;
    public static final int IOTYPE_USER_IPCAM_PLAY_ALARM_VOICE_REQ = 0x10BC;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_VOICE_REQ = 0x10BE;
    public static final int IOTYPE_USER_IPCAM_SET_AP_REQ = 0x10C0;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_BRIGHTNESS_REQ = 0x10C2;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_MUSIC_REQ = 0x10C4;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_VOLUME_REQ = 0x10C6;
    public static final int IOTYPE_USER_IPCAM_SET_BATTERY_ALARM_TIME_REQ = 0x10C8;
    public static final int IOTYPE_USER_IPCAM_SET_CRUISE_MODE_REQ = 0x10CA;
    public static final int IOTYPE_USER_IPCAM_SET_LANGUAGE_PACKAGE_REQ = 0x10CC;
    public static final int IOTYPE_USER_IPCAM_SET_LANGUAGE_REQ = 0x10CE;
    public static final int IOTYPE_USER_IPCAM_SET_RECORD_PLAN_REQ = 0x10D0;
    public static final int IOTYPE_USER_IPCAM_SET_SCENE_PLAN_REQ = 0x10D2;
    public static final int IOTYPE_USER_IPCAM_SET_LIGHT_PLAN_REQ = 0x1500;
    /** Sent by the camera when it drops this client; reason 1 means another client took over. */
    public static final int IOTYPE_USER_TNP_IPCAM_KICK = 9033;

    private static final Gson GSON = new Gson();

    /** A struct (or a map of fields) as the payload of a request. */
    public static byte[] toPayload(Object struct) {
        return GSON.toJson(struct).getBytes(StandardCharsets.UTF_8);
    }

    /** The JSON state of a reply, or an empty object when the reply holds none. */
    public static JsonObject readPayload(byte[] data) {
        if (data == null || data.length == 0) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Reads a struct from a reply: from its section when one is named, else from the top. */
    public static <T> T parse(byte[] data, String section, Class<T> type) {
        JsonObject state = readPayload(data);
        JsonElement source = section == null ? state : state.get(section);
        if (source == null || !source.isJsonObject()) {
            source = new JsonObject();
        }
        return GSON.fromJson(source, type);
    }

    public static class STimeDay {
        public long millis;

        public STimeDay(long millis) {
            this.millis = millis;
        }

        /** The older SDK's 8-byte time (UTC): year (2 bytes, little-endian), month, day, weekday, hour, minute, second. */
        public STimeDay(byte[] data) {
            java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set((data[0] & 0xff) | (data[1] & 0xff) << 8, data[2] - 1, data[3], data[5], data[6], data[7]);
            this.millis = c.getTimeInMillis();
        }

        /** A time (ms) in the older SDK's 8-byte form. */
        public static byte[] parseContent(long millis) {
            java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(millis);
            int year = c.get(java.util.Calendar.YEAR);
            return new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(java.util.Calendar.MONTH) + 1),
                    (byte) c.get(java.util.Calendar.DAY_OF_MONTH), (byte) (c.get(java.util.Calendar.DAY_OF_WEEK) - 1),
                    (byte) c.get(java.util.Calendar.HOUR_OF_DAY), (byte) c.get(java.util.Calendar.MINUTE), (byte) c.get(java.util.Calendar.SECOND)};
        }

        public long getTimeInMillis() {
            return millis;
        }
    }

    /**
     * The device info: the current SDK reads it from the camera's JSON state; the older helpers
     * read the older SDK's binary reply (SMsgAVIoctrlDeviceInfoResp(byte[]), laid out as
     * MsgAVIoctrlDeviceInfoRespData reads it, update_without_tf after update_mode).
     */
    public static class SMsgAVIoctrlDeviceInfoResp {
        public byte interface_version;
        public byte internet_lossrate;
        public byte internet_visit;
        public byte check_stat;
        public byte silentmode;
        public byte lightmode;
        public byte update_percent;
        public byte update_mode;
        public int hardware_version;
        public int version_type;
        public String version = "";
        public int lossrate;
        public int tfstat;
        public int total;
        public int free;
        public int is_utc_time = 1;
        public int language;
        public int frame_rate = 15;
        public int close_camera;
        public int close_light;
        public int reverse_mode;
        public int record_mode;
        public int day_night_mode;
        public int ldc_mode;
        public int mic_mode;
        public int speak_mode;
        public int switch_light;
        public int alarm_ring;
        public int alarm_sensitivity;
        public int baby_crying_mode;
        public int double_bip_playback;
        public int face_detect;
        public int update_progress;
        public int update_stat;
        public int update_without_tf;
        public int run_always;
        public int work_mode;
        public List<SceneTimePlan> work_mode_plan_time = new ArrayList<>();
        public int battery_precent;
        public int charger_plugin;
        public int signal_quality;
        public byte v1_encode_type;
        public int v1_extend_abnormal_sound;
        public byte v1_extend_abnormal_sound_sensitivity;
        public int v1_extend_human_detect;
        public int v1_lapse_left_time;
        public int v1_voice_ctrl;
        public int v2_alarm_mode;
        public int v2_beep_mode;
        public int v2_extend_abnormal_sound;
        public int v2_extend_abnormal_sound_sensitivity;
        public int v2_extend_gesture_mode;
        public int v2_extend_motion_roi;
        public int v2_extend_pgc_live;
        public int v2_extend_safe_remove_sd;
        public int v2_extend_upload_log;
        public int v2_extend_version_rollback;
        public int v2_extend_video_talkmode;
        public int v2_hd_resolution;
        public int v2_silent_upgrade;
        public int v2_speaker_volume;
        public SMsgAVIoctrlPTZInfoResp pizInfo = new SMsgAVIoctrlPTZInfoResp();
        public List<Integer> presets = new ArrayList<>();

        public SMsgAVIoctrlDeviceInfoResp() {
        }

        public SMsgAVIoctrlDeviceInfoResp(byte[] data) {
            interface_version = data[0];
            lossrate = data[1];
            tfstat = data[2];
            internet_lossrate = data[3];
            internet_visit = data[4];
            check_stat = data[5];
            total = Packet.byteArrayToInt_Little(data, 40);
            free = Packet.byteArrayToInt_Little(data, 44);
            silentmode = data[48];
            lightmode = data[49];
            update_stat = data[50];
            update_percent = data[51];
            record_mode = data[52];
            update_mode = data[53];
            update_without_tf = data[54];
        }

        /** The older SDK's binary reply of this device info. */
        public byte[] toStruct() {
            byte[] data = new byte[64];
            data[0] = interface_version;
            data[1] = (byte) lossrate;
            data[2] = (byte) tfstat;
            data[3] = internet_lossrate;
            data[4] = internet_visit;
            data[5] = check_stat;
            System.arraycopy(Packet.intToByteArray_Little(total), 0, data, 40, 4);
            System.arraycopy(Packet.intToByteArray_Little(free), 0, data, 44, 4);
            data[48] = silentmode;
            data[49] = lightmode;
            data[50] = (byte) update_stat;
            data[51] = update_percent;
            data[52] = (byte) record_mode;
            data[53] = update_mode;
            data[54] = (byte) update_without_tf;
            return data;
        }

        /** The firmware version the camera names itself by. */
        public String getSName() {
            return version;
        }
    }

    // The older SDK's request structs (binary, as the older helpers of com.dorvania.camera.sdk send them).

    /** Whether a payload is one of the older SDK's binary structs rather than the current JSON. */
    public static boolean isStruct(byte[] data) {
        return data != null && data.length > 0 && data[0] != '{';
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlDeviceVersionReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlTfFormate {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlFormatExtStorageReq {
        /** storage: which card, then 4 reserved bytes. */
        public static byte[] parseContent(int storage) {
            byte[] data = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(storage), 0, data, 0, 4);
            return data;
        }
    }

    public static class SMsgAVIoctrlUpgradeDeviceVersionReq {
        /** The firmware's address, as text ending in a zero byte. */
        public static byte[] parseContent(String url) {
            byte[] text = url == null ? new byte[0] : url.getBytes(StandardCharsets.UTF_8);
            return java.util.Arrays.copyOf(text, text.length + 1);
        }
    }

    public static class SMsgAVIoctrlListEventReq {
        /** channel (4 bytes), start and end (STimeDay), event type, status, 2 reserved bytes. */
        public static byte[] parseConent(int channel, long startTime, long endTime, int event, int status) {
            byte[] data = new byte[24];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
            System.arraycopy(STimeDay.parseContent(startTime), 0, data, 4, 8);
            System.arraycopy(STimeDay.parseContent(endTime), 0, data, 12, 8);
            data[20] = (byte) event;
            data[21] = (byte) status;
            return data;
        }
    }

    /** One recording in the older event list: its STimeDay, channel, status and length (s, 2 bytes). */
    public static class SAvEvent {
        public static int getTotalSize() {
            return 12;
        }
    }

    public static class SMsgAVIoctrlPTZInfoResp {
        public byte cruiseMode;
        public int curiseState;
        public int motionTrackState;
        public int startTime;
        public int endTime;
    }

    public static class SMsgAVIoctrlPTZPresetGETResp {
        public int presetIndex;
    }

    public static class RecordPlan {
        public static class RecordTime {
            public int starttime;
            public int endtime;
            public boolean enable;
            public String repeatday = "";
        }

        public int isAllDayRecord;
        public List<RecordTime> recordTimeList = new ArrayList<>();
    }

    public static class LightPlan {
        public static class RecordTime {
            public int starttime;
            public int endtime;
            public int minuteStartTime;
            public int minuteEndTime;
            public boolean enable;
            public String repeatday = "";
        }

        public List<RecordTime> recordTimeList = new ArrayList<>();
    }

    public static class SceneTimePlan {
        public int starttime;
        public int endtime;
        public boolean enable;
        public String repeatday = "";
    }

    public static class ApInfo {
        public int apEnable;
        public String apSsid = "";
        public String apPwd = "";
    }

    public static class SMsAVIoctrlMotionDetectCfg {
        public int open;
        public int resolution;
        public int top_left_x;
        public int top_left_y;
        public int bottom_right_x;
        public int bottom_right_y;
    }

    public static class SMsAVIoctrlRailDetectCfg {
        public int open;
        public int top_left_x;
        public int top_left_y;
        public int bottom_right_x;
        public int bottom_right_y;
    }

    public static class SMsAVIoctrlGetRealtimeStateResp {
        public int battery_precent;
        public int charger_plugin;
        public int signal_quality;
    }

    public static class SMsAVIoctrlVideoBackupGetResp {
        public int is_mi_router;
        public int is_sd;
        public int enable;
        public int resolution;
        public int backup_period;
        public int user_path;
        public long router_sd_total_size;
        public long router_sd_free_size;
        public long router_sd_cam_used_size;
        public long extra_sd_total_size;
        public long extra_sd_free_size;
        public long extra_sd_cam_used_size;
    }

    public static class SMsgAVIoctrlDoorBellPirModeResp {
        public boolean[] area = new boolean[0];
        public int pirSensity;
    }

    public static class SMsgAVIoctrlGetAlarmVoiceAccessStatusResp {
        public int state;
        public int currentAlarmType;
    }

    public static class SMsgAVIoctrlGetDeviceLanguageStatusResp {
        public int installState;
        public int currentLanguageType;
    }

    public static class SMsgAVIoctrlGetPlayModeResp {
        public int speed;

        public int getSpeed() {
            return speed;
        }
    }

    public static class SMsgAVIoctrlSetPlayModeResp {
        public int speed;

        public int getSpeed() {
            return speed;
        }
    }

    public static class SMsgAVIoctrlOnlineStatusResp {
        public int online = 1;
        public long lastOnlineTime;
    }

    public static class SMsgAVIoctrlPanoramaCaptureScheduleResp {
        public int state;
        public int percent;
    }

    public static class SMsgAVIoctrlTriggerDeviceSyncResp {
        public int result;
    }

    public static class SMsgAVIoctrlVersionRecoverResp {
        public int result;

        public int getResult() {
            return result;
        }
    }

    public static class SMsgAVIoctrlCloudStorageResp {
        public int result;
    }

    public static class SMsgAVIoctrlListEventResp {
        public int total;
    }

    public static class SMsgAVIoctrlDoorBellPlayVoiceResp {
        public String voiceId;

        public SMsgAVIoctrlDoorBellPlayVoiceResp(String voiceId) {
            this.voiceId = voiceId;
        }
    }

    public static class SMsAVIoctrlBabyDeviceInfoResp {
        public int light;
        public int volume;
        public int brightness;
        /** What the baby camera's sensors measure: degrees Celsius and relative humidity (%). */
        public int temperature;
        public int humidity;
    }

    public static class SMsAVIoctrlBabyMusic {
        public int status;
        public String voiceId;

        public SMsAVIoctrlBabyMusic(int status, String voiceId) {
            this.status = status;
            this.voiceId = voiceId;
        }
    }

    public static class SMsAVIoctrlBabyMusicResp {
        public int status;
        public String voiceId = "";
        public int progress;
    }

    public static class SMsgAUIoctrlTNPIpcamKickResp {
        public int reason;

        public static SMsgAUIoctrlTNPIpcamKickResp parse(byte[] data, boolean encrypted) {
            SMsgAUIoctrlTNPIpcamKickResp resp = new SMsgAUIoctrlTNPIpcamKickResp();
            if (data != null && data.length >= 4) {
                resp.reason = Packet.byteArrayToInt_Little(data, 0);
            }
            return resp;
        }
    }

    public static class SFrameInfo {
        /** An audio frame's creation time in ms; frameIndex only orders frames, not time. */
        public static long createAudioTimestamp(long frameIndex) {
            return System.currentTimeMillis();
        }
    }
}
