/*
 * Keeps two persisted counters, scan attempts and successful binds, in PreferenceHelper and turns
 * them into one summary event. Callers bump the counters during scanning, then
 * uploadUMengCalculationCount buckets the totals into a label, reports it through StatisticHelper
 * and zeroes both counters.
 */
package com.dorvania.util;

import android.content.Context;

import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

public class UMengUtils {
    private static final String TAG = "UMengUtils";

    public static void scanTotalCountIncrease(Context context) {
        // Reads the stored total, adds one and writes it back, so the count survives restarts
        // until a reset.
        int scanCount = PreferenceHelper.getInstance().getInt("SCAN_KEY");
        PreferenceHelper.getInstance().putInt("SCAN_KEY", ++scanCount);
    }

    public static void scanSuccessCountIncrease(Context context) {
        int scanSuccess =  PreferenceHelper.getInstance().getInt("BIND_SUCCESS_KEY");
        PreferenceHelper.getInstance().putInt("BIND_SUCCESS_KEY", ++scanSuccess);
    }

    public static void resetUMengCalculationCount(Context context) {
        PreferenceHelper.getInstance().putInt("SCAN_KEY",0);
        PreferenceHelper.getInstance().putInt("BIND_SUCCESS_KEY",0);
    }

    public static void uploadUMengCalculationCount(Context context) {
        int scanCount = PreferenceHelper.getInstance().getInt("SCAN_KEY");
        int scanSuccess =  PreferenceHelper.getInstance().getInt("BIND_SUCCESS_KEY");
        AntsLog.d(TAG,"Total:"+scanCount);
        AntsLog.d(TAG,"Success:"+scanSuccess);
        String countResult = null;
        // Totals 1 to 4 keep their exact number, and 5 or more share one bucket. For example, 3
        // scans with 1 success gives "Scan3_Success", and 7 scans with 0 gives
        // "Scan5plus_NotFound".
        if (scanCount > 0 && scanCount < 5) {
            if ( scanSuccess > 0) {
                countResult = "Scan"+scanCount+"_Success";
            } else {
                countResult = "Scan"+scanCount+"_NotFound";
            }
        } else if (scanCount >= 5){
            if (scanSuccess > 0) {
                countResult = "Scan5plus_Success";
            } else {
                countResult = "Scan5plus_NotFound";
            }
        }
        // A total of zero or below leaves the label null, so no event is sent.
        if (countResult != null) {
            StatisticHelper.onScanCameraSummary(context, countResult);
            AntsLog.d(TAG,"ScanResult:"+countResult);
        }
        // Runs even when nothing was sent, so each upload starts the next count from zero.
        resetUMengCalculationCount(context);
    }
}
