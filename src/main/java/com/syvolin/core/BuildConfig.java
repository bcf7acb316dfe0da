package com.syvolin.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvolin.core";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String FLAVOR = "";
}
