package com.syvolin.yiplayer.event;

/**
 * Posted when a camera's alarm region is switched on or off or set anew, so that views showing
 * the region refresh. Has no fields.
 */
public class AlarmRegionSettingEvent {
}
