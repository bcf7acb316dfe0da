/*
 * Pairs each alarm voice language with a short code string and the camera SDK's LanguageType
 * value, so code can move between the two.
 */
package com.dorvania.yicamera.bean;

import com.syvolin.camera.sdk.LanguageType;

public enum AlarmVoiceLanguage {
    /**
     * The empty code maps to L_NONE.
     */
    Language_NONE("", LanguageType.L_NONE),
    Language_EN("EN", LanguageType.L_EN),
    Language_CN("CN", LanguageType.L_CN),
    Language_TH("TH", LanguageType.L_TH),
    Language_ES("ES", LanguageType.L_ES),
    Language_DE("DE", LanguageType.L_DE),
    Language_RF("RF", LanguageType.L_RF),
    Language_IT("IT", LanguageType.L_IT),
    Language_JA("JA", LanguageType.L_JA),
    Language_KO("KO", LanguageType.L_KO),
    Language_PT("PT", LanguageType.L_PT),
    Language_PL("PL", LanguageType.L_PL),
    Language_RU("RU", LanguageType.L_RU),
    Language_TR("TR", LanguageType.L_TR),
    Language_VN("VN", LanguageType.L_VN),
    ;

    /**
     * Public and non-final, so both fields can be reassigned at run time, which changes that
     * constant for the whole app.
     */
    public String language;
    public LanguageType languageType;

    AlarmVoiceLanguage(String language, LanguageType languageType) {
        this.languageType = languageType;
        this.language = language;
    }
}
