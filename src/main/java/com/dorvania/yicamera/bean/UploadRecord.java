/*
 * Keeps an upload's file name and URLs with its creation time, usable for 30 days.
 */
package com.dorvania.yicamera.bean;

import com.dorvania.yicamera.bean.gson.UploadBean;

public class UploadRecord {
    private static final int EXPIRE_DAYS = 30;
    /**
     * 30 * 24 * 60 * 60 = 2,592,000 seconds.
     */
    private static final long EXPIRE_SECONDS = EXPIRE_DAYS * 24 * 60 * 60;
    public String fileName;
    public String uploadUrl;
    public String shareUrl;
    public String downloadUrl;
    public long createdTime;

    /**
     * Returns null for a null bean; the time stamped is now, in milliseconds.
     */
    public static UploadRecord fromUpload(String fileName, UploadBean uploadBean) {
        if (uploadBean == null) {
            return null;
        }
        UploadRecord ur = new UploadRecord();
        ur.fileName = fileName;
        ur.downloadUrl = uploadBean.downloadUrl;
        ur.shareUrl = uploadBean.videoShareUrl;
        ur.uploadUrl = uploadBean.uploadUrl;
        ur.createdTime = System.currentTimeMillis();
        return ur;
    }

    public boolean isAvailable() {
        // Age is cut to whole seconds before comparing, so the record lapses once 2,592,000 s have
        // passed.
        return (System.currentTimeMillis() - createdTime) / 1000 < EXPIRE_SECONDS;
    }
}
