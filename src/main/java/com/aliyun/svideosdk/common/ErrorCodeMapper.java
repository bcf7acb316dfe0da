/*
 * Translates integer codes into the constants of ErrorCodes through one lookup table. The static
 * block fills the table once, during class initialization, so it is complete before mapCode can
 * run. After that the shown code only reads it. mapCode does one lookup and uses the input itself
 * as the fallback, so unknown codes pass through unchanged.
 */
package com.aliyun.svideosdk.common;

import android.util.SparseIntArray;

/**
 * Maps internal error codes to the codes defined in {@link ErrorCodes}.
 * Codes without a mapping are returned unchanged.
 */
public class ErrorCodeMapper {
    /**
     * SparseIntArray keeps its int keys sorted and looks them up by binary search. It is written
     * only in the static block below and only read by mapCode after that.
     */
    private static final SparseIntArray CODE_MAP = new SparseIntArray();

    // Later entries replace earlier ones for the same key
    static {
        // Every key in this block is a positive value in the 0x40003000 range, and every value is
        // a negative ErrorCodes constant. So a positive input that comes back negative was mapped,
        // and a positive input that comes back unchanged had no entry.
        CODE_MAP.put(0x40003000, ErrorCodes.ERROR_20003_4);
        CODE_MAP.put(0x40003002, ErrorCodes.ERROR_20010_4);
        CODE_MAP.put(0x40003003, ErrorCodes.ERROR_20010_4);
        CODE_MAP.put(0x40003016, ErrorCodes.ERROR_20010_4);
        CODE_MAP.put(0x40003083, ErrorCodes.ERROR_20010_4);
        CODE_MAP.put(0x40003005, ErrorCodes.ERROR_20010_4);
        CODE_MAP.put(0x40003092, ErrorCodes.ERROR_20010_4);
        CODE_MAP.put(0x40003096, ErrorCodes.ERROR_20010_4);
        CODE_MAP.put(0x40003084, ErrorCodes.ERROR_20010_2);
        CODE_MAP.put(0x40003085, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003022, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003023, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003024, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003078, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003079, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003081, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003073, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003075, ErrorCodes.ERROR_20004_8);
        CODE_MAP.put(0x40003080, ErrorCodes.ERROR_20004_11);
        CODE_MAP.put(0x40003088, ErrorCodes.ERROR_20002_2);
        CODE_MAP.put(0x40003086, ErrorCodes.ERROR_20003_10);
        CODE_MAP.put(0x40003087, ErrorCodes.ERROR_20011_22);
        CODE_MAP.put(0x40003010, ErrorCodes.ERROR_20002_2);
        CODE_MAP.put(0x40003036, ErrorCodes.ERROR_20004_5);
        CODE_MAP.put(0x40003035, ErrorCodes.ERROR_20004_5);
        CODE_MAP.put(0x40003050, ErrorCodes.ERROR_20004_5);
        CODE_MAP.put(0x40003047, ErrorCodes.ERROR_20004_9);
        CODE_MAP.put(0x40003048, ErrorCodes.ERROR_20004_9);
        CODE_MAP.put(0x40003049, ErrorCodes.ERROR_20004_10);
        CODE_MAP.put(0x40003051, ErrorCodes.ERROR_20004_6);
        CODE_MAP.put(0x40003026, ErrorCodes.ERROR_20003_11);
        CODE_MAP.put(0x40003030, ErrorCodes.ERROR_20003_11);
        CODE_MAP.put(0x40003027, ErrorCodes.ERROR_20003_12);
        CODE_MAP.put(0x40003031, ErrorCodes.ERROR_20003_12);
        CODE_MAP.put(0x40003077, ErrorCodes.ERROR_20002_3);
        CODE_MAP.put(0x40003029, ErrorCodes.ERROR_20003_13);
        CODE_MAP.put(0x40003025, ErrorCodes.ERROR_20003_13);
        // 0x40003042 through 0x40003046 are put again further down. Only 0x40003076, of the six
        // keys given ERROR_20004_13 here, still maps to ERROR_20004_13 once the block finishes.
        CODE_MAP.put(0x40003042, ErrorCodes.ERROR_20004_13);
        CODE_MAP.put(0x40003043, ErrorCodes.ERROR_20004_13);
        CODE_MAP.put(0x40003044, ErrorCodes.ERROR_20004_13);
        CODE_MAP.put(0x40003045, ErrorCodes.ERROR_20004_13);
        CODE_MAP.put(0x40003046, ErrorCodes.ERROR_20004_13);
        CODE_MAP.put(0x40003076, ErrorCodes.ERROR_20004_13);
        CODE_MAP.put(0x40003032, ErrorCodes.ERROR_20003_14);
        CODE_MAP.put(0x40003040, ErrorCodes.ERROR_20005_3);
        CODE_MAP.put(0x40003041, ErrorCodes.ERROR_20008_4);
        // From here, several keys from above are reassigned. For example, 0x40003043 ends up
        // mapped to ERROR_20003_9 (-20003009), not ERROR_20004_13. 0x40003048 ends up with
        // ERROR_20002_5, not ERROR_20004_9.
        CODE_MAP.put(0x40003043, ErrorCodes.ERROR_20003_9);
        CODE_MAP.put(0x40003042, ErrorCodes.ERROR_20003_15);
        CODE_MAP.put(0x40003048, ErrorCodes.ERROR_20002_5);
        CODE_MAP.put(0x40003046, ErrorCodes.ERROR_20002_5);
        CODE_MAP.put(0x40003045, ErrorCodes.ERROR_20002_5);
        CODE_MAP.put(0x40003044, ErrorCodes.ERROR_20002_5);
        // 0x40003047, 0x40003049, 0x40003050 and 0x40003051 were also set above, and these later
        // puts are the values that remain.
        CODE_MAP.put(0x40003047, ErrorCodes.ERROR_20003_16);
        CODE_MAP.put(0x40003049, ErrorCodes.ERROR_20003_17);
        CODE_MAP.put(0x40003050, ErrorCodes.ERROR_20003_17);
        CODE_MAP.put(0x40003051, ErrorCodes.ERROR_20011_18);
        CODE_MAP.put(0x40003052, ErrorCodes.ERROR_20011_18);
        CODE_MAP.put(0x40003053, ErrorCodes.ERROR_20011_18);
        CODE_MAP.put(0x40003095, ErrorCodes.ERROR_20010_1);
        CODE_MAP.put(0x40003097, ErrorCodes.ERROR_20010_3);
    }


    /**
     * Main mapping function
     *
     * @param vendorCode code to map
     * @return the mapped code, otherwise the given code.
     */
    public static int mapCode(int vendorCode) {
        // The two-argument get returns the second argument when the key is absent. An unmapped
        // input such as 5 therefore returns 5, while 0x40003095 returns ERROR_20010_1, which is
        // -20010001.
        return CODE_MAP.get(vendorCode, vendorCode);
    }
}
