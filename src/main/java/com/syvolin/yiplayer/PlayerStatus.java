/*
 * Declares what a player-side status object exposes: device identity and network details,
 * connection, recording and mute flags, and battery, signal, volume, quality and stream readings,
 * plus text built from a Context. Callers read it through getters. setVolumeLevel and setSpeed are
 * its only setters, and isSameDevice compares one implementation with another. The constants are
 * shared numeric values that implementors and callers compare against.
 */
package com.syvolin.yiplayer;

import android.content.Context;
import android.util.Pair;

public interface PlayerStatus {
    /**
     * LEVEL values run without gaps from -1 to 4.
     */
    int LEVEL_MINUS_1 = -1;
    int LEVEL_0 = 0;
    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;
    int LEVEL_4 = 4;

    /**
     * CODE values are not contiguous: 17, 18, 20 and 33 to 100 have no constant. Code that maps a
     * received number must not assume every value in that span is named.
     */
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    int CODE_9 = 9;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_14 = 14;
    int CODE_15 = 15;
    int CODE_16 = 16;
    int CODE_19 = 19;
    int CODE_21 = 21;
    int CODE_22 = 22;
    int CODE_23 = 23;
    int CODE_24 = 24;
    int CODE_25 = 25;
    int CODE_26 = 26;
    int CODE_27 = 27;
    int CODE_28 = 28;
    int CODE_29 = 29;
    int CODE_30 = 30;
    int CODE_31 = 31;
    int CODE_32 = 32;
    int CODE_101 = 101;

    Pair<String, String> getWifiInfo();

    String getFirmwareVersion();

    String getRegion();

    String getDescription();

    String getDeviceName();

    String getDeviceUid();

    String getIpAddress();

    String getStatusText(Context context);

    String getTitle(Context context);

    String getExtraInfo();

    int getMaxCount();

    boolean isConnected();

    boolean isRecording();

    boolean isLocal();

    boolean isSupported();

    /** Whether the user has opened this alert. */
    boolean isRead();

    boolean isSameDevice(PlayerStatus status);

    void setVolumeLevel(int volume);

    void setSpeed(int speed);

    int getSignalStrength();

    int getBatteryLevel();

    int getVideoQuality();

    int getPlaybackState();

    int getStreamType();

    int getVolume();

    int[] getSegments(int channel);

    boolean isMuted();

    String getSummary(Context context);

    String getTimezone();

    long getStartTimestamp();

    int getChannel();
}
