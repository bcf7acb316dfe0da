/*
 * Lists the ad placement kinds that ADUtils.getADType turns into numeric codes.
 */
package com.dranero.reward.type;

/**
 * Title:AD类型
 */
public enum ADType {

    AD_SPLASH,/**开屏广告*/
    AD_BANNER,/**banner广告*/
    AD_INSERT,/**插屏广告*/
    AD_ICON,
    AD_ACTIVITY,
    AD_OUTPUT,
    AD_INSERT_WEB,
    YJF_NO_ENTRANCE, YJF_FRAGMENT;
    
}
