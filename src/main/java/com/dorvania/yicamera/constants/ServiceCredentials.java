/*
 * Holds application identifiers and signing values as static fields for other code to read. Fields
 * marked final are inlined into callers at compile time. The non-final ones can be reassigned at
 * runtime, and every reader of this class then sees the new value.
 */
package com.dorvania.yicamera.constants;

public class ServiceCredentials {

    public static String primaryAppId = "YOUR_APP_ID";
    public static final String signKeyA = "YOUR_SIGN_KEY_A";
    public static final String signKeyB = "YOUR_SIGN_KEY_B";
    public static final int constantOne = 1;
    public static final int constantFour = 4;
    public static final int constantTen = 10;

    public static String clientId = "YOUR_CLIENT_ID";

    /**
     * Starts at 0L and is not derived from clientId anywhere in the shown code.
     */
    public static long clientIdLong = 0L;

    public static String projectId = "YOUR_PROJECT_ID";
    public static String projectSecret = "YOUR_PROJECT_SECRET";
    public static  Object obj;
    public static String serverId = "YOUR_SERVER_ID";
    public static String serverSecret = "YOUR_SERVER_SECRET";
    public static String vendorCode = "YOUR_VENDOR_CODE";
    public static String productCode = "YOUR_PRODUCT_CODE";

    public static final String masterKey = "YOUR_MASTER_KEY";

    public static String tokenSeedA = "YOUR_TOKEN_SEED_A";
    public static String tokenSeedB = "YOUR_TOKEN_SEED_B";

}
