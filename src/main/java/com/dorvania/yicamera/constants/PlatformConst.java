/*
 * Collects the string keys and ability names used in device platform data as shared constants.
 * Abilities maps each enum constant to the exact string used on the wire, and its toString returns
 * that string instead of the constant name.
 */
package com.dorvania.yicamera.constants;

public class PlatformConst {

    /**
     * These keys are compile-time constants, so they are inlined into callers, and matching on
     * them is exact, case-sensitive string equality.
     */
    public static final String didKey = "did";
    public static final String yKey = "y";
    public static final String yAltKey = "y";
    public static final String abilitiesKey = "abilities";
    public static final String supportKey = "support";
    public static final String verKey = "ver";
    public static final String verQiKey = "ver_qi";
    public static final String verFhKey = "ver_fh";
    public static final String verSdkKey = "ver_sdk";
    public static final String firmwareBranchKey = "firmwareBranch";
    public static final String firmwareNameKey = "firmwareName";
    public static final String vendorSummaryUrlKey = "vendorSummaryUrl";
    public static final String exKey = "ex";

    /**
     * A constant's text may differ from its name in case or wording. For example, SIM_4G is "4G",
     * SIGNAL_4G is "4G_signal", RECORD_RESOLUTION is "resolution_switch_lastsetting" and
     * DEVICE_4G_DORMANCY is "4g_pause_push_stream". valueOf matches names, so it cannot parse
     * these texts; look a constant up by comparing toString instead.
     */
    public enum Abilities {
        /**
         * Texts keep their mixed case, as in "LDC", "ROI", "H264" and "OTA_update", so comparisons
         * against incoming strings must not change their case.
         */
        IPCAM_ONOFF("ipcam_onoff"), STATUS_LED("status_led"), IMAGE_ROTATION("image_rotation"), LDC("LDC"),
        MIC("mic"), NIGHT_LED("night_led"), COVER_WARNING("cover_warning"),
        BREATH_LED("breath_led"), VOICE_BROADCAST("voice_broadcast"), MONITOR("monitor"),
        TALK_SINGLE("talk_single"), TALK_TWO("talk_two"),
        OTA_UPDATE("OTA_update"), SD_UPDATE("SD_update"), SILENCE_UPDATE("silence_update"), AP_UPDATE("AP_update"),
        MOVE_CONTROL("move_control"), PANORAMA_PHOTO("panorama_photo"), PRESET("preset"), MOTION_TRACK("motion_track"),
        PANORAMA_CRUISE("panorama_cruise"), PRESET_CRUISE("preset_cruise"),
        ALLDAY_CRUISE("allday_cruise"), DEFINED_CRUISE("defined_cruise"),
        MOVE_CORRECTION("move_correction"), MOVE_CHECK("move_check"),
        MOTION_DETECT_RECORD("motion_detect_record"), ALLDAY_RECORD("allday_record"),
        STORAGE_STATUS("storage_status"), STORAGE_FORMAT("storage_format"), RESOLUTION_SWITCH("resolution_switch"), FPS_SWITCH("fps_switch"),
        NETWORK_INFO("network_info"), BACKUP_MI("backup_mi"),
        RESET_IPCAM("reset_ipcam"), TIME_POWERON("time_poweron"),
        FAST_VIDEO("fast_video"), LAPSE_VIDEO("lapse_video"), WIRELESS_SWITCH("wireless_switch"), FAST_BIND("fast_bind"), QRCODE_BIND("qrcode_bind"),
        ROI("ROI"), FAST_VIDEO_PLAYBACK("fast_video_playback"), MOTION_DETECT("motion_detect"), MOTION_AREA("motion_area"), MOTION_SENSITIVITY("motion_sensitivity"), BABY_CRY("baby_cry"),
        HUMAN_DETECT("human_detect"), HUMAN_DETECT_ONLY("human_detect_only"), GESTURES("gestures"), VOICE_CMD("voice_cmd"), ABNORMAL_VOICE("abnormal_voice"), MOTION_TRACK_WARNING("motion_track_warning"),
        MOTION_VIDEO_UPLOAD("motion_video_upload"), VISITORS_FLOWRATE("visitors_flowrate"), ALLDAY_VIDEO_UPLOAD("allday_video_upload"),
        IMAGE_INDEX("image_index"), H264("H264"), H265("H265"),
        LIGHT_SWITCH("light_switch"), HIGH_LIGHT("high_light"), LIGHT_SWITCH_FLASH("light_switch_flash"), LIGHT_SWITCH_AUTO_OFF("light_switch_auto_off"), LIGHT_PLAN("light_plan"), VOICE_WARNING("voice_warning"), AP_MODE("ap_mode"), SIM_4G("4G"), SIGNAL_4G("4G_signal"), BATTERY_INFO("battery_info"), TIME_ZONE("time_zone"),
        F720T1080("720_to_1080"), F720T1080_VIDEO("720_to_1080_video"), DEFAULT_HD("high_resolution"), TIMED_RECORD("timed_recording"),
        LIGHT_ONOFF_TIMERRANGE("light_onoff_timerange"), TRANCKING_RECOVERY("trancking_recovery"), WHITE_LIGHT_30_OFF("white_light_30_off"), BATTERY_TIME_WAKEUP("battery_time_wakeup"), ALARM_VIDEO_CLIP("alarm_video_clip"),
        NIGHT_LED_NEW("night_led_new"), RESTART_CAM("restart_cam"), RESTART_CAM_OFF("restart_cam_onoff"), RESTART_CAM_DO("restart_cam_do"),
        SD_RECORDING_DURATION("sd_recording_duration"), RECORD_RESOLUTION("resolution_switch_lastsetting"),
        FACE_DETECT("face_detection"), SD_RECORDING_NEW("sd_recording_new"), SD_RECORDING_MODE("sd_recording_mode"),
        SD_RECORDING_QUALITY("sd_recording_quality"), DEVICE_4G_DORMANCY("4g_pause_push_stream"), SD_PLAYBACK_NEW("sd_playback"),
        ALARM_FREQ("alarm_freq"), ALARM_FREQ_HIGH("alarm_freq_high"), CLOSE_ALARM_FREQ("close_alarm_freq"), DEVICE_4G_ONLY_IMG("alert_img"), DOORBELL("doorbell"),
        DOORBELL_PIR("pir"), ALARM_BELL("alarm_bell"), VOICE_PACKET("vocie_packet"), PLAY_PAUSE("play_pause"), DETECTION_PERIOD("detection_period"), PIR_SETTING("pir_setting"),
        LIGHTING_TIME("lighting_time"), CLOSE_NIGHT_MODE("close_night_mode"), BABY_CAMERA("baby_camera"), PEOPLE_TRACK("people_track"), IMITATE_2_5K("imitate_2_5k"),
        IMITATE_3K("imitate_3_k"), IMITATE_2K("imitate_2_k"), SUPPORT_SPEED_2X("support_speed_2x"), BATTERY_ALARM_TIME("battery_alarm_time");

        /**
         * Set once in the constructor and not reassigned in the shown code; it is the only
         * per-constant state.
         */
        private String text;
        Abilities(String text) {
            this.text = text;
        }

        /**
         * Replaces Enum's default, which returns the constant name. String concatenation and
         * String.valueOf therefore give the wire text, e.g. MOTION_DETECT gives "motion_detect".
         */
        @Override
        public String toString() {
            return text;
        }
    }

}
