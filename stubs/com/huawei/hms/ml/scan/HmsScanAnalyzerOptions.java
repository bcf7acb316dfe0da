// Stands for Huawei's HMS Scan Kit options (not served by the registry): which codes to look for.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    final int scanType;
    final boolean photoMode;

    private HmsScanAnalyzerOptions(int scanType, boolean photoMode) {
        this.scanType = scanType;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int scanType = HmsScan.ALL_SCAN_TYPE;
        private boolean photoMode;

        public Creator setHmsScanTypes(int type, int... otherTypes) {
            this.scanType = type;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanType, photoMode);
        }
    }
}
