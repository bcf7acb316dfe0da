package com.dorvania.yicamera.constants;

import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.calendar.config.RetentionConfig;

/**
 * Writes the retention fields inherited from RetentionConfig, so every reader of those fields sees
 * the latest region choice.
 */
public class RetentionPeriods extends RetentionConfig {

    /**
     * Recomputes the retention period in days, seconds and milliseconds for the current server region.
     */
    public static void  refreshRetentionPeriods() {
        // Must be called again whenever the server region changes; otherwise the fields keep the
        // previous region's values.
        if(RegionConfig.isChinaServer()) {
            retentionDays = 30; // China server set 30 days
        } else {
            retentionDays = 7; // Abroad server set 7 days
        }
        // Days are widened to long before multiplying, so the seconds and milliseconds cannot
        // overflow int. For 30 days that gives 2,592,000 s and 2,592,000,000 ms.
        retentionSeconds = retentionDays * 86400L;
        retentionMillis = retentionSeconds * 1000L;
    }
}
