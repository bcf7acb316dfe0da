package com.syvolin.base.bean;

/**
 * A camera setting kept by the server; its key is the field name in the device's setting data.
 */
public enum SettingInfo {
    alarm_abs_sensitivity,
    alarm_baby_crying,
    alarm_people,
    alarm_region_motion,
    alarm_ring,
    alarm_roi,
    alarm_sensitivity,
    alarm_voice,
    cam_encode,
    cam_led,
    cam_mic,
    cam_mirrorflip,
    cam_speak_mode,
    cam_video,
    direction_reset,
    ei_push,
    ei_push_audio,
    ei_push_video,
    ei_upload,
    end_time,
    light_time_duration,
    night_mode,
    pir_record_duration_time,
    ptz_motion_track,
    push_interval,
    start_time,
    time_periods,
    white_light;

    public String getKey() {
        return name();
    }
}
