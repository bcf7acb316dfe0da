package com.dranero.reward;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dranero.reward";
  public static final String BUILD_TYPE = "release";
  public static final int developEnvironment = 1;
  public static final String adSdkName = "YJFSDK";
  public static final String adSdkVersionName = "1.3.12";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.12";
}
