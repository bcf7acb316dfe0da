package com.syvolin.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvolin.base";
  public static final String BUILD_TYPE = "release";
  public static final String DEFAULT_FLAVOR = "";
  public static final int UNSET_INT = -1;
}
