package com.aliyun.common.d;

/**
 * Build identification constants; all values are fixed at compile time.
 */
public class SdkVersion {

    /**
     * the sdk version name
     */
    public static final String VERSION_NAME = "3.22.0";
    public static final String PRODUCT_NAME = "svideo_pro";

    public static final String BUILD_ID = "14962033";
    /** The SDK's version code (the license parameters send it): its build number. */
    public static final int versionCode = 14962033;

    public static final String PATCH_LEVEL = "0";

    public static final String COMMIT_ID = "85dca2f";
    public static final String UI_COMMIT_ID = "f8c46c3";
    public static final String CORE_COMMIT_ID = "0140f76";

}
