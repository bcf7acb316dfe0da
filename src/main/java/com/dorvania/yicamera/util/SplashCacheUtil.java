/*
 * Keeps a list of splash file paths persisted as JSON in PreferenceHelper under
 * "KEY_MI_SPLASH_CACHE". load must run before add or trim, because entries is null until then. add
 * appends and saves at once. trim deletes files from the head of the list until fewer than five
 * entries remain, then saves.
 */
package com.dorvania.yicamera.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.base.util.PreferenceHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedList;

public class SplashCacheUtil {

    public static class SplashCacheEntry {
        public String path;

        public SplashCacheEntry(String path) {
            this.path = path;
        }
    }

    private static LinkedList<SplashCacheEntry> entries;

    public static void load() {
        String data = PreferenceHelper.getInstance().getString("KEY_MI_SPLASH_CACHE");
        Type type = new TypeToken<LinkedList<SplashCacheEntry>>() {
        }.getType();
        // Gson returns null for a missing or empty stored string, which the check below replaces
        // with an empty list.
        entries = new Gson().fromJson(data, type);
        if (entries == null) {
            entries = new LinkedList<>();
        }
    }

    public static void add(SplashCacheEntry entry) {
        // add does not trim, so the list can grow past MAX_CACHE_SIZE until trim is called.
        entries.add(entry);
        String data = new Gson().toJson(entries);
        PreferenceHelper.getInstance().putString("KEY_MI_SPLASH_CACHE", data);
    }

    public static void trim() {

        // Using >= leaves at most four entries, room for one more add to reach five; with six
        // stored entries, two are removed.
        while (entries.size() >= MAX_CACHE_SIZE) {
            SplashCacheEntry entry = entries.get(0);
            FileUtils2.delete(new File(entry.path));
            // remove() drops the head, the same entry read by get(0) above, so the oldest
            // additions go first.
            entries.remove();
        }

        String data = new Gson().toJson(entries);
        PreferenceHelper.getInstance().putString("KEY_MI_SPLASH_CACHE", data);
    }

    private static final int MAX_CACHE_SIZE = 5;

}
