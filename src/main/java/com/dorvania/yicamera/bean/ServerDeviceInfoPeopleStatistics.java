/*
 * Maps the "HumanTraffic" section of a device JSON object to flat fields and back. parse reads the
 * on flag, a time period and a rectangular area with a resolution. update writes the same fields
 * into the same nested shape and leaves any other keys alone. clone gives a field-by-field copy,
 * so a copy can be edited and then written with update without touching the original.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ServerDeviceInfoPeopleStatistics implements Serializable, Cloneable {
    public boolean isEnabled = false;
    public int timePeriodFlag = 0;
    public long timePeriodStart = 0;
    public long timePeriodEnd = 0;
    public int videoResolution = 0;
    public int areaTopLeftX = 0;
    public int areaTopLeftY = 0;
    public int areaBottomRightX = 0;
    public int areaBottomRightY = 0;

    /**
     * super.clone copies every field, and all of them are primitives; because the class implements
     * Cloneable the catch cannot fire, and callers must cast the returned Object.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public void parse(JSONObject object) {
        JSONObject humanTraffic = object.optJSONObject("HumanTraffic");
        // If "HumanTraffic" is absent, the method changes nothing and every field keeps its
        // earlier value.
        if (humanTraffic != null) {
            // Only a stored 1 counts as enabled; a missing key reads as 0 and gives false.
            isEnabled = humanTraffic.optInt("open") == 1;
            JSONObject time = humanTraffic.optJSONObject("timeperiod");
            if (time != null) {
                timePeriodFlag = time.optInt("flag");
                // Start and end are read with optInt and widened into the long fields.
                timePeriodStart = time.optInt("start");
                timePeriodEnd = time.optInt("end");
            } else {
                // A missing "timeperiod" resets flag, start and end to 0 instead of keeping the
                // old values.
                timePeriodFlag = 0;
                timePeriodStart = 0;
                timePeriodEnd = 0;
            }
            JSONObject area = humanTraffic.optJSONObject("area");
            if (area != null) {
                videoResolution = area.optInt("resolution");
                areaTopLeftX = area.optInt("leftTopX");
                areaTopLeftY = area.optInt("leftTopY");
                areaBottomRightX = area.optInt("rightBottomX");
                areaBottomRightY = area.optInt("rightBottomY");
            } else {
                // A missing "area" sets the resolution to 5 rather than 0, while all four corner
                // coordinates reset to 0.
                videoResolution = 5;
                areaTopLeftX = 0;
                areaTopLeftY = 0;
                areaBottomRightX = 0;
                areaBottomRightY = 0;
            }
        }
    }

    /**
     * Merges into the existing nested objects, so keys already inside HumanTraffic, timeperiod or
     * area that this class does not know about are kept. For example, update on an empty object
     * yields {"HumanTraffic":{"open":0,"area":{...},"timeperiod":{...}}}.
     */
    public void update(JSONObject object) {
        try {
            JSONObject humanTraffic = object.optJSONObject("HumanTraffic");
            if (humanTraffic == null) {
                // Missing levels are created here, so update also works on an object that has no
                // HumanTraffic yet.
                humanTraffic = new JSONObject();
            }
            JSONObject time = humanTraffic.optJSONObject("timeperiod");
            JSONObject area = humanTraffic.optJSONObject("area");
            if (time == null) {
                time = new JSONObject();
            }
            if (area == null) {
                area = new JSONObject();
            }
            time.put("flag", timePeriodFlag);
            time.put("start", timePeriodStart);
            time.put("end", timePeriodEnd);
            area.put("resolution", videoResolution);
            area.put("leftTopX", areaTopLeftX);
            area.put("leftTopY", areaTopLeftY);
            area.put("rightBottomX", areaBottomRightX);
            area.put("rightBottomY", areaBottomRightY);
            humanTraffic.put("open", isEnabled ? 1 : 0);
            humanTraffic.put("area", area);
            humanTraffic.put("timeperiod", time);
            // Putting the object back is what attaches any newly created objects; without this the
            // changes would be lost when HumanTraffic was absent.
            object.put("HumanTraffic", humanTraffic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
