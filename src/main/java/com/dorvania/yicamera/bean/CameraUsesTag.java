/*
 * Serializable record of a camera usage tag: its alert settings plus a list of sub-tags, ordered
 * by numeric id.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraUsesTag implements Serializable, Comparable<CameraUsesTag> {
    public String tagOrder;
    public String updatedBy;
    public int humanFlag;
    public String tagName;
    public int pushType;
    public int audioDecibel;
    public int audioFlag;
    public String createdBy;
    public int pushSensitivity;
    /**
     * Starts as "0" so that compareTo can parse the id of a new tag.
     */
    public String id = "0";
    public int userFlag;
    public int pushInterval;
    public String timePeriods;
    public int moveFlag;
    public ArrayList<CameraUsesSubTag> iotSubTagList = new ArrayList<CameraUsesSubTag>();

    @Override
    public int compareTo(CameraUsesTag cameraUsesTag) {
        if (cameraUsesTag == null) return 1;
        if (Integer.parseInt(this.id) < Integer.parseInt(cameraUsesTag.id))
            return -1;
        else if (Integer.parseInt(this.id) > Integer.parseInt(cameraUsesTag.id))
            return 1;
        else
            return 0;
    }

    /**
     * A tag counts as custom only when userFlag is exactly 1.
     */
    public boolean isCustom() {
        return userFlag == 1;
    }
}
