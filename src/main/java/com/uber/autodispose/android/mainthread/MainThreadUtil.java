package com.uber.autodispose.android.mainthread;

import android.os.Looper;

import com.uber.autodispose.android.AutoDisposeAndroidPlugins;

import io.reactivex.functions.BooleanSupplier;

public class MainThreadUtil {

  private MainThreadUtil() {}

  /**
   * Built once and reused so each isMainThread call does not create a new supplier.
   */
  private static final BooleanSupplier mainThreadCheck = MainThreadUtil::checkMainLooper;

  public static boolean isMainThread() {
    // The answer comes from AutoDisposeAndroidPlugins.onCheckMainThread, which is given this looper check
    // rather than the result.
    return AutoDisposeAndroidPlugins.onCheckMainThread(mainThreadCheck);
  }

  private static boolean checkMainLooper() throws Exception {
    // A thread with no looper gets null here, which never equals the main looper, so the result is
    // false.
    return Looper.myLooper() == Looper.getMainLooper();
  }
}
