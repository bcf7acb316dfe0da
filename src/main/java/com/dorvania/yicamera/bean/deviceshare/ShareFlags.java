package com.dorvania.yicamera.bean.deviceshare;

/**
 * Each field holds 0 or 1 for one bit position; bit0 is fixed at 1.
 */
public class ShareFlags {

    public int bit5;
    public int bit4;
    public final int bit0 = 1;
    public int bit2;
    public int bit1;
    public int bit3;

    // Packs the flags into one int; bit0 is always set
    public static int toBits(ShareFlags flags) {
        int bits = 0;
        bits |= (flags.bit5 << 5);
        bits |= (flags.bit4 << 4);
        bits |= (flags.bit3 << 3);
        bits |= (flags.bit2 << 2);
        bits |= (flags.bit1 << 1);
        bits |= flags.bit0;
        return bits;
    }

    /**
     * Reads bits 1, 2, 3, 4 and 5; bit0 stays 1 whatever the input. For example, 0x36 gives bit5=1,
     * bit4=1, bit2=1, bit1=1.
     */
    public static ShareFlags fromBits(int bits) {
        ShareFlags flags = new ShareFlags();
        flags.bit5 = ((bits) >> 5) & 0x01;
        flags.bit4 = ((bits) >> 4) & 0x01;
        flags.bit3 = ((bits) >> 3) & 0x01;
        flags.bit2 = ((bits) >> 2) & 0x01;
        flags.bit1 = ((bits) >> 1) & 0x01;
        return flags;
    }

}
