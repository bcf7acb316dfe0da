/*
 * Fixed build settings for the calendar package: a release build with debug off, VERSION_CODE -1
 * and an empty version name.
 */
package com.syvolin.calendar;

public final class CalendarBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvolin.calendar";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
