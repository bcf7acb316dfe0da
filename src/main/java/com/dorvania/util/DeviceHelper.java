/*
 * Wraps the private SharedPreferences file named "device" with typed save, read and remove
 * helpers; every write and removal goes through commit, so it is stored synchronously before the
 * method returns.
 */
package com.dorvania.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceHelper {

    private Context context;
    private SharedPreferences sharedPreferences;

    public DeviceHelper(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public void saveConfig(String key, String Value) {
        SharedPreferences.Editor shareDate = sharedPreferences.edit();
        shareDate.putString(key, Value);
        shareDate.commit();
    }

    public void saveConfig(String key, int Value) {
        SharedPreferences.Editor shareDate = sharedPreferences.edit();
        shareDate.putInt(key, Value);
        shareDate.commit();
    }

    public void saveConfig(String key, boolean Value) {
        SharedPreferences.Editor shareDate = sharedPreferences.edit();
        shareDate.putBoolean(key, Value);
        shareDate.commit();
    }

    /**
     * A missing key reads as the empty string, while the int and boolean readers return the
     * caller's default.
     */
    public String getConfig(String key) {
        return sharedPreferences.getString(key, "");
    }

    public int getConfig(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public boolean getConfig(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void removeConfig(String key) {
        sharedPreferences.edit().remove(key).commit();
    }
}
