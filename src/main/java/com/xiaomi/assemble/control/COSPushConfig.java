/*
 * Holds a debug switch and the app key and secret, read from AppConstants into mutable static
 * fields.
 */
package com.xiaomi.assemble.control;

import com.dorvania.yicamera.constants.AppConstants;

public class COSPushConfig {
  public static final boolean DEBUG = true;
  public static String COS_APP_KEY = AppConstants.encodedSecretG;
  public static String COS_APP_SECRET = AppConstants.encodedSecretH;


}
