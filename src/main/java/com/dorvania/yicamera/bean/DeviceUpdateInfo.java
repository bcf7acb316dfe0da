/*
 * Holds what a device firmware update check reports and how an over-the-air upgrade is going, and
 * can be passed between components as a Parcelable. writeToParcel and the CREATOR carry only the
 * first block of fields, up to silentUpgrade and without releaseNote, in one fixed order. Every
 * other field comes back at its initial value on the receiving side. Booleans travel as ints, 1
 * for true and 0 for false.
 */
package com.dorvania.yicamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceUpdateInfo implements Parcelable {
    /**
     * Every field is public and mutable and starts at a default: false, an empty string, zero, or
     * -1 for otaProgress and percent.
     */
    public boolean needUpdate = false;
    public boolean forceUpdate = false;
    public String newVersion = "";
    public String newMessage = "";
    public String multiMessage = "";
    public String downloadPath = "";
    /**
     * releaseNote is neither parceled nor printed by toString, so a copy read from a Parcel holds
     * it as an empty string.
     */
    public String releaseNote = "";
    public boolean updating = false;
    public int otaProgress = -1;
    public String otaStatus = "";
    public int otaFailedCode = 0;
    public String otaFailedReason = "";
    public String sname = "";
    public String protocol = "";
    public String currentVersion = "";
    public String preVersion = "";
    public boolean supportRecover = false;
    public int silentUpgrade = 0;
    // The newer OTA query (callers that imported this bean under com.syvolin.base.bean) fills
    // these; they are not written to the Parcel.
    public boolean valid = false;
    public boolean hasUpdate = false;
    public boolean hasNewVersion = false;
    public boolean isAvailable = false;
    public boolean rollbackSupported = false;
    public boolean isSupportRollback = false;
    public String memo = "";
    public String memoJson = "";
    public String firmwareUrl = "";
    public String downloadUrl = "";
    public String url = "";
    public String path = "";
    public String md5 = "";
    public String description = "";
    public String newestVersion = "";
    public String deviceUid = "";
    public String status = "";
    public int percent = -1;
    public int upgradeType = 0;
    public long fileSize = 0;
    public int needSdCard = 0;
    public String channel = "";
    public String branch = "";
    public String branchName = "";
    public String regionBranch = "";
    public String firmwareBranch = "";
    public String firmwareVersion = "";
    public String versionInfo = "";
    public String serverRegion = "";
    public int upgradeMode = 0;
    public boolean canUpgrade = false;
    public String targetVersion = "";

    public DeviceUpdateInfo() {
    }

    /**
     * The instance is built with its defaults first, and then the parceled fields are overwritten.
     * This is why the fields that are not parceled arrive as their initial values rather than
     * null.
     */
    public static final Parcelable.Creator<DeviceUpdateInfo> CREATOR = new Creator<DeviceUpdateInfo>() {
        public DeviceUpdateInfo[] newArray(int size) {
            return new DeviceUpdateInfo[size];
        }

        public DeviceUpdateInfo createFromParcel(Parcel in) {
            DeviceUpdateInfo updateInfo = new DeviceUpdateInfo();
            // Only 1 reads as true; writeToParcel emits 1 or 0 for each boolean.
            updateInfo.needUpdate = in.readInt() ==1 ?true:false;
            updateInfo.forceUpdate = in.readInt() ==1 ?true:false;
            // readString gives back null when null was written, so these strings can be null on
            // the receiving side even though they start empty.
            updateInfo.newVersion = in.readString();
            updateInfo.newMessage = in.readString();
            updateInfo.multiMessage = in.readString();
            updateInfo.downloadPath = in.readString();
            updateInfo.updating = in.readInt() ==1 ?true:false;
            updateInfo.otaProgress = in.readInt();
            updateInfo.otaStatus = in.readString();
            updateInfo.otaFailedCode = in.readInt();
            updateInfo.otaFailedReason = in.readString();
            updateInfo.sname = in.readString();
            updateInfo.protocol = in.readString();
            updateInfo.currentVersion = in.readString();
            updateInfo.preVersion = in.readString();
            updateInfo.supportRecover = in.readInt() == 1?true:false;
            updateInfo.silentUpgrade = in.readInt();
            return updateInfo;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match createFromParcel value for value: seventeen values, with ints
        // and strings interleaved. Inserting a field in one method without the other shifts every
        // later read.
        out.writeInt(this.needUpdate?1:0);
        out.writeInt(this.forceUpdate?1:0);
        out.writeString(this.newVersion);
        out.writeString(this.newMessage);
        out.writeString(this.multiMessage);
        out.writeString(this.downloadPath);
        out.writeInt(this.updating?1:0);
        out.writeInt(this.otaProgress);
        out.writeString(this.otaStatus);
        out.writeInt(this.otaFailedCode);
        out.writeString(this.otaFailedReason);
        out.writeString(this.sname);
        out.writeString(this.protocol);
        out.writeString(this.currentVersion);
        out.writeString(this.preVersion);
        out.writeInt(this.supportRecover?1:0);
        out.writeInt(this.silentUpgrade);
    }

    @Override
    public String toString() {
        // Prints only the parceled fields, under labels whose prefixes differ from the field
        // names.
        return "DeviceUpdateInfo, mNeedUpdate:" + this.needUpdate
                + ", mForceUpdate:" + this.forceUpdate
                + ", mNewVersion:" + this.newVersion
                + ", mNewMessage:" + this.newMessage
                + ", multiMessage:" + this.multiMessage
                + ", mDownloadPath:" + this.downloadPath
                + ", xUpdating:" + this.updating
                + ", xOtaProgress:" + this.otaProgress
                + ", xOtaStatus:" + this.otaStatus
                + ", xOtaFailedCode:" + this.otaFailedCode
                + ", xOtaFailedReason:" + this.otaFailedReason
                + ", nSname:" + this.sname
                + ", nProtocol:" + this.protocol
                + ", nCurrentVersion:" + this.currentVersion
                + ", nPreVersion:" + this.preVersion
                + ", nSupportRecover:" + this.supportRecover
                + ", nSilentUpgrade:" + this.silentUpgrade;
    }
}
