/*
 * Gives the app one shared handle on its settings store. getInstance builds it lazily, and every
 * getter and setter, whatever its name, ends in the same SharedPreferences. The get, put and set
 * overloads pick the stored type from the static type of the argument, so a value must be read
 * back through the overload of the type it was written with. Writes use apply, and a read made
 * right after a write in the same process already sees the new value.
 */
package com.syvolin.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvolin.base.BaseApplication;

/**
 * The app's key-value settings, kept in one private preferences file. Values read back with the
 * type they were put with; a missing key reads as "", false or 0 unless a default is given.
 */
public class PreferenceHelper {
    private static final String FILE_NAME = "yi_preferences";
    /**
     * volatile, so that the double-checked locking in getInstance hands other threads a fully
     * built helper and never a half-constructed one.
     */
    private static volatile PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance() {
        // The first check runs without the lock, so it is skipped cheaply once the helper exists.
        // The second check, inside the lock, stops two threads that both saw null from each
        // building a helper.
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    // The application object is the context here, so the helper holds no screen's
                    // context, however long it lives.
                    instance = new PreferenceHelper(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public static PreferenceHelper getHelper() {
        return getInstance();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String getStringOrDefault(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    /**
     * The overload is chosen by the default's type: get(key, 0) reads an int and get(key, 0L)
     * reads a long. Reading a key that was stored as the other type makes SharedPreferences throw
     * ClassCastException.
     */
    public int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return getLong(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes the file in the background, so no
        // result or failure reaches the caller.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    /**
     * Once the key is removed, it reads as the getter's default again.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
