package com.syvolin.camera.sdk;

/**
 * The alarm sounds a camera plays; the ordinal is the code the camera and the server take (a
 * sound's "vaKey", and its title's index in R.array.alarm_voice_title).
 * L_DEFAULT is the camera's own sound, L_user_defined one the user recorded, the others the
 * sounds the server offers.
 */
public enum AlarmType {
    L_DEFAULT, L_user_defined, L_DOG_BARK, L_DOORBELL, L_WHISTLE, L_ALARM_BELL
}
