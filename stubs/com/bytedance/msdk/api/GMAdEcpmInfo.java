/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. The price info of one loaded ad.
 */
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String preEcpm;
    private final int reqBiddingType;

    public GMAdEcpmInfo(String preEcpm, int reqBiddingType) {
        this.preEcpm = preEcpm;
        this.reqBiddingType = reqBiddingType;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public int getReqBiddingType() {
        return reqBiddingType;
    }
}
