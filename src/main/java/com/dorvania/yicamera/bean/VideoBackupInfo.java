/*
 * Holds a camera's video backup settings and the storage sizes of two targets, the router SD and
 * the extra SD, and moves them between three forms: a device response, a JSON object and an
 * Android Parcel. loadFromResp copies a device reply field by field. toJson and fromJson use the
 * shared KEY_ constants, so a round trip keeps every field. writeToParcel and CREATOR write and
 * read the same twelve values in the same order.
 */
package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONObject;

public class VideoBackupInfo implements Parcelable {
    /**
     * Kept as raw ints exactly as the device reply carries them; no value is checked or mapped
     * here.
     */
    public int isMiRouter;
    public int isSd;
    public int enable;
    public int resolution;
    public int backupPeriod;
    public int userPath;
    /**
     * Sizes stay longs in JSON and in the Parcel; their unit is whatever the device reports.
     */
    public long routerSdTotalSize;
    public long routerSdFreeSize;
    public long routerSdCamUsedSize;
    public long extraSdTotalSize;
    public long extraSdFreeSize;
    public long extraSdCamUsedSize;


    /**
     * JSON key names shared by toJson and fromJson. Renaming one changes the stored format, and
     * fromJson then reads JSON that used the old name as 0 for that field.
     */
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_IS_MI_ROUTER = "is_mi_router";
    private static final String KEY_IS_SD = "is_sd";
    private static final String KEY_BACKUP_PERIOD = "backup_period";
    private static final String KEY_USER_PATH = "user_path";
    private static final String KEY_ROUTER_SD_TOTAL_SIZE = "router_sd_total_size";
    private static final String KEY_ROUTER_SD_FREE_SIZE = "router_sd_free_size";
    private static final String KEY_ROUTER_SD_CAM_USED_SIZE = "router_sd_cam_used_size";
    private static final String KEY_EXTRA_SD_TOTAL_SIZE = "extra_sd_total_size";
    private static final String KEY_EXTRA_SD_FREE_SIZE = "extra_sd_free_size";
    private static final String KEY_EXTRA_SD_CAM_USED_SIZE = "extra_sd_cam_used_size";
    private static final String KEY_RESOLUTION = "resolution";


    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any exception is printed, and the object is still returned holding the keys put so far.
        try {
            json.put(KEY_IS_MI_ROUTER, this.isMiRouter);
            json.put(KEY_IS_SD, this.isSd);
            json.put(KEY_ENABLE, this.enable);
            json.put(KEY_RESOLUTION, this.resolution);
            json.put(KEY_BACKUP_PERIOD, this.backupPeriod);
            json.put(KEY_USER_PATH, this.userPath);
            json.put(KEY_ROUTER_SD_TOTAL_SIZE, this.routerSdTotalSize);
            json.put(KEY_ROUTER_SD_FREE_SIZE, this.routerSdFreeSize);
            json.put(KEY_ROUTER_SD_CAM_USED_SIZE, this.routerSdCamUsedSize);
            json.put(KEY_EXTRA_SD_TOTAL_SIZE, this.extraSdTotalSize);
            json.put(KEY_EXTRA_SD_FREE_SIZE, this.extraSdFreeSize);
            json.put(KEY_EXTRA_SD_CAM_USED_SIZE, this.extraSdCamUsedSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns true only when jsonStr parses as a JSON object; the opt calls then fill absent or
     * non-numeric keys with 0 instead of failing. Example: {"enable":1} sets enable to 1 and the
     * other eleven fields to 0.
     */
    public boolean fromJson(String jsonStr) {
        boolean ret = false;
        try {
            // Parsing comes before any assignment, so input that fails to parse leaves every field
            // as it was and returns false.
            JSONObject json = new JSONObject(jsonStr);
            this.isMiRouter = json.optInt(KEY_IS_MI_ROUTER);
            this.isSd = json.optInt(KEY_IS_SD);
            this.enable = json.optInt(KEY_ENABLE);
            this.resolution = json.optInt(KEY_RESOLUTION);
            this.backupPeriod = json.optInt(KEY_BACKUP_PERIOD);
            this.userPath = json.optInt(KEY_USER_PATH);
            this.routerSdTotalSize = json.optLong(KEY_ROUTER_SD_TOTAL_SIZE);
            this.routerSdFreeSize = json.optLong(KEY_ROUTER_SD_FREE_SIZE);
            this.routerSdCamUsedSize = json.optLong(KEY_ROUTER_SD_CAM_USED_SIZE);
            this.extraSdTotalSize = json.optLong(KEY_EXTRA_SD_TOTAL_SIZE);
            this.extraSdFreeSize = json.optLong(KEY_EXTRA_SD_FREE_SIZE);
            this.extraSdCamUsedSize = json.optLong(KEY_EXTRA_SD_CAM_USED_SIZE);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void loadFromResp(AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp resp) {
        // Overwrites all twelve fields from the reply. resp must not be null, since its fields are
        // read without a check.
        this.isMiRouter = resp.is_mi_router;
        this.isSd = resp.is_sd;
        this.enable = resp.enable;
        this.resolution = resp.resolution;
        this.backupPeriod = resp.backup_period;
        this.userPath = resp.user_path;
        this.routerSdTotalSize = resp.router_sd_total_size;
        this.routerSdFreeSize = resp.router_sd_free_size;
        this.routerSdCamUsedSize = resp.router_sd_cam_used_size;
        this.extraSdTotalSize = resp.extra_sd_total_size;
        this.extraSdFreeSize = resp.extra_sd_free_size;
        this.extraSdCamUsedSize = resp.extra_sd_cam_used_size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoBackupInfo> CREATOR = new Creator<VideoBackupInfo>() {
        @Override
        public VideoBackupInfo createFromParcel(Parcel source) {
            // Reads six ints and then six longs in exactly the order writeToParcel writes them. A
            // Parcel carries no field names, so reordering one side alone would shift values into
            // the wrong fields.
            VideoBackupInfo info = new VideoBackupInfo();
            info.isMiRouter = source.readInt();
            info.isSd = source.readInt();
            info.enable = source.readInt();
            info.resolution = source.readInt();
            info.backupPeriod = source.readInt();
            info.userPath = source.readInt();
            info.routerSdTotalSize = source.readLong();
            info.routerSdFreeSize = source.readLong();
            info.routerSdCamUsedSize = source.readLong();
            info.extraSdTotalSize = source.readLong();
            info.extraSdFreeSize = source.readLong();
            info.extraSdCamUsedSize = source.readLong();
            return info;
        }

        @Override
        public VideoBackupInfo[] newArray(int size) {
            return new VideoBackupInfo[size];
        }
    };

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // The labels differ from the field and JSON names, and each target's sizes are listed
        // used, free, total, the reverse of the field order.
        sb.append("isMiRouter:").append(this.isMiRouter).append(" isSdcard:")
                .append(this.isSd).append(" enable:").append(this.enable)
                .append(" resolution:").append(this.resolution)
                .append(" backupPeriod:").append(this.backupPeriod)
                .append(" userPath:").append(this.userPath)
                .append(" backupRouterCamUsedSize:").append(this.routerSdCamUsedSize)
                .append(" backupRouterFreeSize:").append(this.routerSdFreeSize)
                .append(" backupRouterTotalSize:").append(this.routerSdTotalSize)
                .append(" backupExtDiskCamUsedSize:").append(this.extraSdCamUsedSize)
                .append(" backupExtDiskFreeSize:").append(this.extraSdFreeSize)
                .append(" backupExtDiskTotalSize:").append(this.extraSdTotalSize);

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with CREATOR.createFromParcel; flags is not used.
        dest.writeInt(isMiRouter);
        dest.writeInt(isSd);
        dest.writeInt(enable);
        dest.writeInt(resolution);
        dest.writeInt(this.backupPeriod);
        dest.writeInt(this.userPath);
        dest.writeLong(this.routerSdTotalSize);
        dest.writeLong(this.routerSdFreeSize);
        dest.writeLong(this.routerSdCamUsedSize);
        dest.writeLong(this.extraSdTotalSize);
        dest.writeLong(this.extraSdFreeSize);
        dest.writeLong(this.extraSdCamUsedSize);
    }
}
