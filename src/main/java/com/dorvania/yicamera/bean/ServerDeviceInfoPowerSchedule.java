/*
 * Models one timed power-on or power-off entry, stored in device JSON under "schedule_power" and
 * keyed by the type string. The time is a yyMMddHHmm string. parse reads an entry and switches off
 * a non-repeating entry whose time has already passed. updateScheduleTime moves an enabled past
 * time forward by one day, and update writes the entry back. The static helpers build a disabled
 * default entry for today.
 */
package com.dorvania.yicamera.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDeviceInfoPowerSchedule implements Serializable, Cloneable {
    public static final String TYPE_SCHEDULE_ON = "schedule_power_on";
    public static final String TYPE_SCHEDULE_OFF = "schedule_power_off";
    /**
     * Two digits each for year, month, day, hour and minute, ten characters in total; parse,
     * updateScheduleTime and the default helpers all rely on this layout.
     */
    private static final String DATE_PATTERN = "yyMMddHHmm";
    public int enable;
    public String repeater;
    public String time;

    /**
     * Calls equals on type, so a null type throws; any value other than TYPE_SCHEDULE_ON gets 2200
     * (22:00), while power-on gets 0800 appended to today's date prefix from AppDateUtil.
     */
    public static String getDefaultSchedulePeriod(String type) {
        if (type.equals(ServerDeviceInfoPowerSchedule.TYPE_SCHEDULE_ON)) {
            return AppDateUtil.formatDateYyMmDd(System.currentTimeMillis()) + "0800";
        } else {
            return AppDateUtil.formatDateYyMmDd(System.currentTimeMillis()) + "2200";
        }
    }

    /**
     * The default entry is disabled, has an empty repeater and uses the default time for its type.
     */
    public static ServerDeviceInfoPowerSchedule getDefaultServerDeviceInfoPowerSchedule(String type) {
        ServerDeviceInfoPowerSchedule powerSchedule = new ServerDeviceInfoPowerSchedule();
        powerSchedule.enable = 0;
        powerSchedule.repeater = "";
        powerSchedule.time = getDefaultSchedulePeriod(type);
        return powerSchedule;
    }

    public void parse(JSONObject scheduleObj, DeviceServerInfo deviceServerInfo) {
        if (scheduleObj == null) {
            return;
        }

        // Missing keys read as 0 for enable and "" for repeater.
        enable = scheduleObj.optInt("enable");
        repeater = scheduleObj.optString("repeater");
        String strTime = scheduleObj.optString("time");
        // An empty or missing time leaves the previous time field unchanged.
        if (!TextUtils.isEmpty(strTime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
                //非中国区域按设备时区解析
                if (!RegionConfig.isChinaCountry() && deviceServerInfo != null) {
                    // In China, or when deviceServerInfo is null, the formatter keeps the phone's
                    // default time zone.
                    sdf.setTimeZone(TimeZone.getTimeZone(deviceServerInfo.timezone));
                }
                Date date = sdf.parse(strTime);
                // time is stored only when parse does not throw; on a ParseException the old value
                // stays and the trace is printed.
                time = strTime;
                // Only an entry with an empty repeater is disabled once its time has passed;
                // entries with a repeater keep their enable flag.
                if (TextUtils.isEmpty(repeater)) {
                    if (date != null && date.before(new Date())) {
                        enable = 0;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "ServerDeviceInfoPowerSchedule{" +
                "enable=" + enable +
                ", repeater='" + repeater + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

    /**
     * Writes into object["schedule_power"][type] and keeps both the other type's entry and any
     * other keys; missing levels are created and then put back so they are attached.
     */
    public void update(JSONObject object, String type) {
        try {
            JSONObject powerSchedule = object.optJSONObject("schedule_power");
            if (powerSchedule == null) {
                powerSchedule = new JSONObject();
            }
            JSONObject schedule = powerSchedule.optJSONObject(type);
            if (schedule == null) {
                schedule = new JSONObject();
            }
            schedule.put("enable", enable);
            schedule.put("repeater", repeater);
            schedule.put("time", time);
            powerSchedule.put(type, schedule);
            object.put("schedule_power", powerSchedule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 已启用且时间已过的定时顺延一天
     */
    public void updateScheduleTime(DeviceServerInfo deviceServerInfo) {
        // Moves the time by at most one day. For example, an enabled time of today 08:00 checked
        // at 10:00 becomes tomorrow 08:00, but a time three days in the past would still be in the
        // past afterwards.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
            //非中国区域按设备时区解析
            if (!RegionConfig.isChinaCountry() && deviceServerInfo != null) {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(deviceServerInfo.timezone));
            }
            Date date = simpleDateFormat.parse(time);
            Date nowDate = new Date();
            if (date != null) {
                Calendar todayCal = Calendar.getInstance();
                todayCal.setTime(date);
                // A disabled entry is never shifted, even when its time is past.
                if (date.before(nowDate) && enable == 1) {
                    todayCal.add(Calendar.DAY_OF_MONTH,1);
                }
                // time is re-formatted with the same formatter even when no day was added, so an
                // unchanged date is written back unchanged.
                time = simpleDateFormat.format(todayCal.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
