/*
 * Gathers integer and long constants for the player package as interface fields, so any class
 * implementing or naming PlayerConstants can read them, and adds a small mutable IntPair holder.
 * Groups reuse the same numbers: STATE_LOADING and COUNT_SIX are both 6, and MODE_LIVE,
 * QUALITY_HIGH and LEVEL_LOW are all 1. A value therefore only has meaning alongside the group it
 * was taken from.
 */
package com.syvolin.yiplayer;

public interface PlayerConstants {
    /**
     * Message codes run without gaps from 12 to 37 here and continue from 38 to 49 starting at
     * MSG_ZOOM below, so each MSG_ value is distinct within its group.
     */
    int MSG_PREPARED = 12;
    int MSG_STARTED = 13;
    int MSG_PAUSED = 14;
    int MSG_STOPPED = 15;
    int MSG_SEEK_DONE = 16;
    int MSG_BUFFER_START = 17;
    int MSG_BUFFER_END = 18;
    int MSG_ERROR = 19;
    int MSG_COMPLETE = 20;
    int MSG_VIDEO_SIZE = 21;
    int MSG_RETRY = 22;
    int MSG_TIMEOUT = 23;
    int MSG_NETWORK_SLOW = 24;
    int MSG_NETWORK_LOST = 25;
    int MSG_SNAPSHOT = 26;
    int MSG_RECORD_START = 27;
    int MSG_RECORD_STOP = 28;
    int MSG_MUTE = 29;
    int MSG_UNMUTE = 30;
    int MSG_FULLSCREEN = 31;
    int MSG_WINDOWED = 32;
    int MSG_ROTATE = 33;
    int MSG_LIVE = 34;
    int MSG_PLAYBACK = 35;
    int MSG_CLOUD = 36;
    int MSG_ALARM = 37;

    int STATE_LOADING = 6;
    int MODE_LIVE = 1;
    int MODE_PLAYBACK = 2;
    int FLAG_SOUND = 4;
    int FLAG_VIDEO = 8;
    /**
     * Error codes occupy 10000 through 10007 plus 10010, well above every state, mode and result
     * value in this interface.
     */
    int CODE_AUTH_FAILED = 10000;
    int CODE_OFFLINE = 10001;
    int CODE_BUSY = 10002;
    int CODE_NO_STREAM = 10003;
    int CODE_NO_SPACE = 10004;
    int CODE_UNKNOWN = 10010;
    int RESULT_OK = 0;
    int RESULT_WARN = 1;
    int RESULT_FAIL = 2;
    int STATE_IDLE = 7;
    int STATE_ENDED = 8;
    int RESULT_CANCEL = 3;
    int CODE_TIMEOUT = 10005;
    int CODE_DISCONNECTED = 10006;
    int CODE_PASSWORD_WRONG = 10007;

    int QUALITY_HIGH = 1;
    int QUALITY_LOW = 2;
    int QUALITY_AUTO = 0;
    int QUALITY_SMOOTH = 3;
    int ORIENTATION_0 = 0;
    int ORIENTATION_90 = 1;
    int MSG_ZOOM = 38;
    int MSG_PAN = 39;
    int MSG_TILT = 40;
    int MSG_PRESET = 41;
    int MSG_SCAN = 42;
    int MSG_TALK = 43;
    int MSG_LIGHT = 44;
    int MSG_SIREN = 45;
    int MSG_TRACK = 46;
    int MSG_CRUISE = 47;
    int MSG_HOME = 48;
    int MSG_PRIVACY = 49;
    int TYPE_NONE = 0;
    int TYPE_MOTION = 1;
    int TYPE_SOUND = 2;
    int TYPE_HUMAN = 3;
    int TYPE_FACE = 4;
    int TYPE_CRY = 5;
    int TYPE_GESTURE = 6;
    int TYPE_SMOKE = 7;

    int PAGE_FIRST = 0;
    int PAGE_SECOND = 1;
    int PAGE_THIRD = 2;
    int PAGE_FOURTH = 3;
    int PAGE_FIFTH = 4;
    int PAGE_SIXTH = 5;
    int SPEED_2X = 2;
    int SPEED_3X = 3;
    int TIMEOUT_SHORT = 1000;
    int INTERVAL_MS = 1000;
    int CODE_REFRESH = 1001;
    int TIMEOUT_LONG = 30000;
    int LEVEL_NONE = 0;
    int LEVEL_LOW = 1;
    int LEVEL_MID = 2;
    int LEVEL_HIGH = 3;

    long ONE_DAY_MS = 86400;
    long FIVE_MIN_MS = 300000;
    long HALF_HOUR_MS = 1800000;
    long SIZE_70MB = 73400320;
    long ONE_HOUR_MS = 3600000;
    int STATE_OFF = 0;
    int STATE_ON = 1;
    int FLAG_OFF = 0;
    int FLAG_ON = 1;
    int COUNT_TWO = 2;
    int COUNT_THREE = 3;
    int COUNT_FOUR = 4;
    int COUNT_FIVE = 5;
    int COUNT_SIX = 6;
    int COUNT_SEVEN = 7;
    int COUNT_EIGHT = 8;
    int COUNT_NINE = 9;
    int COUNT_TEN = 10;
    int COUNT_ELEVEN = 11;

    /**
     * Mutable holder of two ints. Its fields are package-private, so only code in
     * com.syvolin.yiplayer can read or change them after construction.
     */
    class IntPair {
        int first;
        int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

}
