// Stands for Huawei's HMS Scan Kit analyzer (not served by the registry): finds the codes in a frame in
// the background.
package com.huawei.hms.ml.scan;

import com.huawei.a.a.f;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.ArrayList;
import java.util.List;

public class HmsScanAnalyzer {
    private final HmsScanAnalyzerOptions options;

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
        this.options = options;
    }

    public boolean isAvailable() {
        return true;
    }

    public f<List<HmsScan>> analyzInAsyn(final MLFrame frame) {
        return f.call(() -> {
            List<HmsScan> scans = new ArrayList<>();
            HmsScan scan = ScanUtil.decode(frame.readBitmap());
            if (scan != null) {
                scans.add(scan);
            }
            return scans;
        });
    }
}
