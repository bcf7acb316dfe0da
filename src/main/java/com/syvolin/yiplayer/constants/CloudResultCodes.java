/*
 * Adds two result codes to the constants inherited from RequestCodes.
 */
package com.syvolin.yiplayer.constants;

import com.syvolin.cloud.config.RequestCodes;

public class CloudResultCodes extends RequestCodes {
    public static final int RESULT_CODE_10010 = 10010;
    public static final int RESULT_CODE_10011 = 10011;
}
