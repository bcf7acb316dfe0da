/*
 * Stores media player settings in the app's default SharedPreferences. Each setter writes one key
 * with apply(), and the matching getter reads that same key back with a fallback value. A setter
 * and its getter share a key only as a repeated string literal, so changing the text on one side
 * breaks the pair and the getter keeps returning its default. No call order is needed, because a
 * key that was never written just yields the fallback.
 */
package com.syvolin.base.view.media.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlayerPreferences {
    private Context applicationContext;
    private SharedPreferences sharedPreferences;

    /**
     * These are the values for the pref_key_player int. setPlayerType stores any int without
     * checking that it is 0, 1 or 2, and getPlayerType returns PLAYER_TYPE_DEFAULT (0) when
     * nothing has been saved.
     */
    public static final int PLAYER_TYPE_DEFAULT = 0;
    public static final int PLAYER_TYPE_SYSTEM = 1;
    public static final int PLAYER_TYPE_EXO = 2;

    public PlayerPreferences(Context context) {
        // The application context is kept instead of the passed one, so this object does not hold
        // on to an Activity that may later be destroyed.
        this.applicationContext = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    public void setPlayerType(int playerType) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // getter called right afterwards sees the new value, but the disk write can still be
        // pending.
        sharedPreferences.edit().putInt("pref_key_player", playerType).apply();
    }

    public void setPixelFormat(String pixelFormat) {
        sharedPreferences.edit().putString("pref_key_pixel_format", pixelFormat).apply();
    }

    public void setBackgroundPlayEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("pref_key_enable_background_play", enabled).apply();
    }

    public boolean isBackgroundPlayEnabled() {
        // Every boolean getter in this class defaults to false, so each flag reads as off until
        // its setter stores true.
        return sharedPreferences.getBoolean("pref_key_enable_background_play", false);
    }

    public int getPlayerType() {
        return sharedPreferences.getInt("pref_key_player", PLAYER_TYPE_DEFAULT);
    }

    public void setLastDirectory(String path) {
        sharedPreferences.edit().putString("pref_key_last_directory", path).apply();
    }

    public void setUsingMediaCodec(boolean using) {
        sharedPreferences.edit().putBoolean("pref_key_using_media_codec", using).apply();
    }

    public void setMediaCodecAutoRotate(boolean autoRotate) {
        sharedPreferences.edit().putBoolean("pref_key_using_media_codec_auto_rotate", autoRotate).apply();
    }

    public boolean isUsingMediaCodec() {
        return sharedPreferences.getBoolean("pref_key_using_media_codec", false);
    }

    public void setMediaCodecHandleResolutionChange(boolean enable) {
        sharedPreferences.edit().putBoolean("pref_key_media_codec_handle_resolution_change", enable).apply();
    }

    public boolean isMediaCodecAutoRotate() {
        return sharedPreferences.getBoolean("pref_key_using_media_codec_auto_rotate", false);
    }

    public void setUsingOpenSLES(boolean using) {
        sharedPreferences.edit().putBoolean("pref_key_using_opensl_es", using).apply();
    }

    public boolean isMediaCodecHandleResolutionChange() {
        return sharedPreferences.getBoolean("pref_key_media_codec_handle_resolution_change", false);
    }

    public void setNoViewEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("pref_key_enable_no_view", enabled).apply();
    }

    public boolean isUsingOpenSLES() {
        return sharedPreferences.getBoolean("pref_key_using_opensl_es", false);
    }
    public String getPixelFormat() {
        // When no pixel format has been saved, callers get an empty string rather than null.
        return sharedPreferences.getString("pref_key_pixel_format", "");
    }

    public void setSurfaceViewEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("pref_key_enable_surface_view", enabled).apply();
    }

    public void setTextureViewEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("pref_key_enable_texture_view", enabled).apply();
    }

    public boolean isNoViewEnabled() {
        return sharedPreferences.getBoolean("pref_key_enable_no_view", false);
    }

    public void setDetachedSurfaceTextureEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("pref_key_enable_detached_surface_texture", enabled).apply();
    }

    public boolean isSurfaceViewEnabled() {
        return sharedPreferences.getBoolean("pref_key_enable_surface_view", false);
    }

    public void setUsingMediaDataSource(boolean using) {
        sharedPreferences.edit().putBoolean("pref_key_using_mediadatasource", using).apply();
    }

    public boolean isTextureViewEnabled() {
        return sharedPreferences.getBoolean("pref_key_enable_texture_view", false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        return sharedPreferences.getBoolean("pref_key_enable_detached_surface_texture", false);
    }

    public boolean isUsingMediaDataSource() {
        return sharedPreferences.getBoolean("pref_key_using_mediadatasource", false);
    }

    public String getLastDirectory() {
        // Falls back to the root path "/" when no directory has been stored.
        return sharedPreferences.getString("pref_key_last_directory", "/");
    }
}
