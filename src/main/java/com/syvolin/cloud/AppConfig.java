/*
 * Build constants for the release build: debug off, version code 1 and version name "1.0".
 */
package com.syvolin.cloud;

public final class AppConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.syvolin.cloud";
  public static final String buildType = "release";
  public static final int versionCode = 1;
  public static final String versionName = "1.0";
}
