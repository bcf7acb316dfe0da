/*
 * Groups splash settings: ad data, show flags, ad type and a ratio.
 */
package com.dorvania.yicamera.bean.gson;

public class SplashConfig {
    public MiSplashAdInfos miSplashAdInfos;
    public int gdtShowTimes;
    public AdIsShow adIsShow;
    public String adType;
    public int ratio;
}
