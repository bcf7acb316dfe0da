/*
 * Decodes a device-info response byte array into public int fields. Offsets 0–5 and 48–53 are read
 * as single bytes, and offsets 32, 36, 40 and 44 as ints through Packet.byteArrayToInt_Little. The
 * constants give named codes that callers can compare with those fields. The array must hold at
 * least 54 bytes, or the constructor throws ArrayIndexOutOfBoundsException.
 */
package com.tutk.IOTC;

public class MsgAVIoctrlDeviceInfoRespData {
    public static final int CHECKSTATE_CHECKING = 0;
    public static final int CHECKSTATE_END = 1;
    public static final int INTERFACE_VERSION_SUPPORT_TFCHECK = 1;
    public static final int INTERNET_VISIT_FAIL = 0;
    public static final int INTERNET_VISIT_OK = 1;
    public static final int LIGHT_MODE_CLOSE = 1;
    public static final int LIGHT_MODE_OPEN = 0;
    public static final int LOSSRATE_MAX = 99;
    public static final int RECORD_MODE_ALL = 1;
    public static final int RECORD_MODE_MOTION_DETECTION = 0;
    public static final int SILENT_MODE_CLOSE = 0;
    public static final int SILENT_MODE_OPEN = 1;
    public static final int TF_STATE_FORMATEDUNUSE = 3;
    public static final int TF_STATE_LOWER = 1;
    public static final int TF_STATE_NEEDFORMAT = 2;
    public static final int TF_STATE_NOTFOUND = 5;
    public static final int TF_STATE_OK = 0;
    public static final int TF_STATE_SMALLSIZE_UNSUPPORT = 4;
    public static final int UPDATE_MODE_FTP = 0;
    public static final int UPDATE_MODE_HTTP = 1;
    public static final int UPDATE_STATE_DOWNLOADED = 2;
    public static final int UPDATE_STATE_DOWNLOADING = 1;
    public static final int UPDATE_STATE_NORMAL = 0;
    public static final int UPDATE_STATE_NOTFCARD = 3;
    /**
     * The constructor never fills this array, so it stays at 26 '\0' chars.
     */
    public char[] rsvchar = new char[26];
    public int check_stat;
    public int channel;
    public int free;
    public int interface_version;
    public int internet_lossrate;
    public int internet_visit;
    public int lightmode;
    public int lossrate;
    public int recordmode;
    public int silentmode;
    public int tfstat;
    public int total;
    public int update_mode;
    public int update_percent;
    public int update_stat;
    public int version;

    public MsgAVIoctrlDeviceInfoRespData(byte[] data) {
        // Widening a byte to int keeps the sign, so a raw 0xFF is stored as -1, not 255, in every
        // single-byte field.
        byte resultbyte = data[0];
        this.interface_version = resultbyte;
        resultbyte = data[1];
        this.lossrate = resultbyte;
        resultbyte = data[2];
        this.tfstat = resultbyte;
        resultbyte = data[3];
        this.internet_lossrate = resultbyte;
        resultbyte = data[4];
        this.internet_visit = resultbyte;
        resultbyte = data[5];
        this.check_stat = resultbyte;
        // Offsets 6 to 31 are never read. The four int fields start at offsets spaced four bytes
        // apart.
        this.version = Packet.byteArrayToInt_Little(data, 32);
        this.channel = Packet.byteArrayToInt_Little(data, 36);
        this.total = Packet.byteArrayToInt_Little(data, 40);
        this.free = Packet.byteArrayToInt_Little(data, 44);
        // The trailing single-byte fields start right after the last int, which begins at 44.
        resultbyte = data[48];
        this.silentmode = resultbyte;
        resultbyte = data[49];
        this.lightmode = resultbyte;
        resultbyte = data[50];
        this.update_stat = resultbyte;
        resultbyte = data[51];
        this.update_percent = resultbyte;
        resultbyte = data[52];
        this.recordmode = resultbyte;
        resultbyte = data[53];
        this.update_mode = resultbyte;
    }
}
