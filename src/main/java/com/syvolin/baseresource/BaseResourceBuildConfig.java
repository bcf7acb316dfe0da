/*
 * Fixed build settings for the resource library: a release build with debug off, no flavor,
 * VERSION_CODE -1 and an empty version name.
 */
package com.syvolin.baseresource;

public final class BaseResourceBuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.syvolin.baseresource";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.syvolin.baseresource";
}
