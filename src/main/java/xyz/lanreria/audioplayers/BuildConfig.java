package xyz.lanreria.audioplayers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "xyz.lanreria.audioplayers";
  public static final String BUILD_TYPE = "release";
}
