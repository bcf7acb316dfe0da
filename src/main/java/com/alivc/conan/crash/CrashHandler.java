/*
 * Keeps one process-wide uncaught-exception handler that reports each crash to every registered
 * CrashReporter and then hands the crash to the handler that was the default before. register
 * returns a string id, and the setters use that id to add details to its reporter. install hooks
 * the handler in, and uninstall removes it only once every id has been unregistered. The reporter
 * map and the set of seen throwables are shared with the crashing thread, so both are locked.
 */
package com.alivc.conan.crash;

import android.text.TextUtils;
import android.util.Log;

import com.alivc.conan.CrashMonitor;
import com.alivc.conan.ProcessInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CrashHandler extends CrashMonitor {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    private Set<Throwable> reportedThrowables;
    private Map<String, CrashReporter> configs;

    /**
     * Ids count up from this value (100), so the first register call returns "101" and the next
     * returns "102".
     */
    private int idCounter = 0b1100100;

    private CrashHandler() {
        reportedThrowables = new HashSet<>();
        // Make it thread safe
        configs = Collections.synchronizedMap(new HashMap<String, CrashReporter>());
    }

    public static CrashHandler getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static CrashHandler instance = new CrashHandler();
    }

    private void createHandler() {
        if (exceptionHandler == null) {
            exceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (e == null) {
                        return;
                    }
                    // Each throwable is reported only once
                    synchronized (reportedThrowables) {
                        // Compares with ==, not equals, so only the very same Throwable object is
                        // skipped; entries stay in the set until uninstall clears it.
                        for (Throwable ex : reportedThrowables)
                            if (ex == e)
                                return;
                        reportedThrowables.add(e);
                    }
                    // Any failure while reporting is swallowed, so it cannot stop the crash from
                    // reaching the previous handler below.
                    try {
                        String msg = e.getMessage();
                        String ex = Log.getStackTraceString(e);
                        long id = t != null ? t.getId() : -1L;
                        // Iterating over a synchronizedMap's entry set needs the map's own lock,
                        // or a register or unregister on another thread could break this loop.
                        synchronized (configs) {
                            for (Map.Entry<String, CrashReporter> cfg : configs.entrySet()) {
                                cfg.getValue().reportCrash(msg, ex, id, t.getName(), ProcessInfo.getProcessName());
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    // Passes the crash on to the handler that was the default before install, so
                    // the platform's normal crash handling still runs after reporting.
                    if (defaultHandler != exceptionHandler) {
                        defaultHandler.uncaughtException(t, e);
                    }
                }
            };
        }

    }

    private void installDefaultHandler() {
        // Without this check, a second install would record this handler as its own predecessor
        // and it would call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != exceptionHandler) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        }
    }

    public String register(CrashConfig config) {
      if(config == null) {
        throw new IllegalArgumentException("Unable to initialize the CrashHandler with illegal configuration!");
      }
          synchronized (configs) {
              // Incrementing inside the map lock keeps ids unique when threads register at the
              // same time.
              String id = String.valueOf(++idCounter);
              configs.put(id, new CrashReporter(config));
              return id;
          }

    }

    public void unregister(String id) {
        configs.remove(id);
    }

    public void setTag(String id, final String flag) {
        // Null or empty values and unknown ids are ignored without error; the user id, channel and
        // extra info setters below work the same way.
        if (!TextUtils.isEmpty(flag)) {
            CrashReporter cfg = configs.get(id);
          if(cfg != null) {
            cfg.setTag(flag);
          }
        }
    }

    public void setUserId(String id, final String userId) {
        if (!TextUtils.isEmpty(userId)) {
          CrashReporter cfg = configs.get(id);
          if(cfg != null) {
            cfg.setUserId(userId);
          }
        }
    }

    public void setAppChannel(String id, final String appChannel) {
        if (!TextUtils.isEmpty(appChannel)) {
          CrashReporter cfg = configs.get(id);
          if(cfg != null) {
            cfg.setAppChannel(appChannel);
          }
        }
    }

    public void setExtraInfo(String id, final String extraInfo) {
        if (!TextUtils.isEmpty(extraInfo)) {
          CrashReporter cfg = configs.get(id);
          if(cfg != null) {
            cfg.setExtraInfo(extraInfo);
          }
        }
    }

    public void install() {
        createHandler();
        installDefaultHandler();
    }

    public void uninstall() {
        // Does nothing while any reporter is still registered, so every id must be unregistered
        // first.
        if (!configs.isEmpty())
            return;
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        exceptionHandler = null;
        configs.clear();
        reportedThrowables.clear();
    }
}
