// Stands for Huawei's HMS Scan Kit result (not served by the registry): one code found in a picture.
package com.huawei.hms.ml.scan;

public class HmsScan {
    public static final int ALL_SCAN_TYPE = 0;
    public static final int QRCODE_SCAN_TYPE = 1;

    private final String originalValue;
    private final int scanType;

    public HmsScan(String originalValue, int scanType) {
        this.originalValue = originalValue;
        this.scanType = scanType;
    }

    /** The text the code holds. */
    public String getOriginalValue() {
        return originalValue;
    }

    /** The zoom the scanner suggests for a code too small to read; this decoder suggests none (1). */
    public double getZoomValue() {
        return 1.0;
    }

    public int getScanType() {
        return scanType;
    }
}
