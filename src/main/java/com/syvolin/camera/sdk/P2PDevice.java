package com.syvolin.camera.sdk;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * What a camera connection needs to know about one device: its ids, password, P2P kind (type 1
 * TUTK, 2 TNP, 3 TX), the TNP server string and license, the model it connects as and the
 * connection hints (mode, relay ratio, network) that AntsCameraManagerProxy fills in.
 */
public class P2PDevice {
    public static final int TYPE_TUTK = 1;
    public static final int TYPE_TNP = 2;
    public static final int TYPE_TX = 3;

    /** A TNP DID reads PREFIX-NUMBER-CHECK, e.g. "TNPXGAC-123456-ABCDE"; a TUTK UID has no dashes. */
    private static final Pattern TNP_DID = Pattern.compile("^[A-Za-z]+-\\d+-[A-Za-z]+$");

    public String uid;
    public String p2pid;
    public String account;
    public String pwd;
    public int type;
    public String tnpServerString;
    public String tnpLicenseKey;
    public String model;
    public boolean isEncrypted;
    public int timeMode;
    /** 1 when the device is reached on its own access point, 0 otherwise. */
    public byte apMode;
    public boolean isWakeup;
    public boolean isForceRelay;
    /** 0 for a CM device (showDid starting with "A"), 1 for all others. */
    public int notCmDevice;

    public String productId;
    public String deviceName;
    public String xp2pInfo;

    public String p2pMode = "P2P";
    public int relayRatio;
    public int netType;

    public P2PDevice(String uid, String p2pid, String account, String pwd, int type,
                     String tnpServerString, String tnpLicenseKey, String model, boolean isEncrypted,
                     int timeMode, byte apMode, boolean isWakeup, boolean isForceRelay, int notCmDevice) {
        this.uid = uid;
        this.p2pid = p2pid;
        this.account = account;
        this.pwd = pwd;
        this.type = type;
        this.tnpServerString = tnpServerString;
        this.tnpLicenseKey = tnpLicenseKey;
        this.model = model;
        this.isEncrypted = isEncrypted;
        this.timeMode = timeMode;
        this.apMode = apMode;
        this.isWakeup = isWakeup;
        this.isForceRelay = isForceRelay;
        this.notCmDevice = notCmDevice;
    }

    /**
     * The P2P kind a device id belongs to: 2 for a TNP DID, 1 for anything else.
     */
    public static int getDeviceType(String did) {
        if (!TextUtils.isEmpty(did) && TNP_DID.matcher(did).matches()) {
            return TYPE_TNP;
        }
        return TYPE_TUTK;
    }

    public String getTypeDes() {
        switch (type) {
            case TYPE_TNP:
                return "TNP";
            case TYPE_TX:
                return "TX";
            default:
                return "TUTK";
        }
    }

    @Override
    public String toString() {
        return "P2PDevice{uid=" + uid + ", p2pid=" + p2pid + ", type=" + getTypeDes() + ", model=" + model + "}";
    }
}
