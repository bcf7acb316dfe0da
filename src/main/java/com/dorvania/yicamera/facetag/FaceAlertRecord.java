/*
 * Links a face id to an alert id; time is not set by the constructor and stays 0 until it is
 * assigned directly.
 */
package com.dorvania.yicamera.facetag;

/**
 * 人脸预警记录实体
 */
public class FaceAlertRecord {
    public long faceId;

    public long time;
    public String alertId;

    public FaceAlertRecord(long faceId,String alertId){
        this.faceId = faceId;
        this.alertId = alertId;
    }

    public long getFaceId() {
        return faceId;
    }

    public String getAlertId() {
        return alertId;
    }
}
