package com.syvolin.camera.sdk;

/**
 * The languages of a camera's voice prompts; the ordinal is the code the camera takes.
 */
public enum LanguageType {
    L_NONE, L_EN, L_CN, L_TH, L_ES, L_DE, L_RF, L_IT, L_JA, L_KO, L_PT, L_PL, L_RU, L_TR, L_VN
}
