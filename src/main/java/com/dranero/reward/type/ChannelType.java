/*
 * Pairs each ad channel with an int value, a message string and, for TT_CHANNEL_TYPE only, the
 * fully qualified names of its init and ad classes.
 */
package com.dranero.reward.type;

/**
 * Title:渠道类型
 */
public enum ChannelType {
    DEFAULT_TYPE(4,"ssp__yb__"),
    QQ_CHANNEL_TYPE(5, "ssp__qq__"),
    TT_CHANNEL_TYPE(14, "ssp__tt__","com.dranero.sspsdkimpl.TtInitImpl","com.dranero.sspsdkimpl.TtAdsImpl")
    ;

    private int value;
    private String message;
    private String initImplClass;
    private String adImplClass;

    /**
     * Leaves both class names null, so getInitImplClass and getAdImplClass return null for
     * DEFAULT_TYPE and QQ_CHANNEL_TYPE.
     */
    ChannelType(int value, String message) {
        this.value = value;
        this.message = message;

    }
    ChannelType(int value, String message, String InitImplClass) {
        this.value = value;
        this.message = message;
        this.initImplClass=InitImplClass;

    }
    ChannelType(int value, String message, String InitImplClass,String AdImplClass) {
        this.value = value;
        this.message = message;
        this.initImplClass=InitImplClass;
        this.adImplClass=AdImplClass;

    }

    /**
     * Non-null only for constants built with the four-argument constructor; here that is only
     * TT_CHANNEL_TYPE.
     */
    public String getAdImplClass() {
        return adImplClass;
    }

    public String getInitImplClass() {
        return initImplClass;
    }

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }

}
