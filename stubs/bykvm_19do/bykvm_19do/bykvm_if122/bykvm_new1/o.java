/*
 * Stand-in for an inner class of the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served,
 * shipped under this shrunk name): an ad service, so a plain stand-in that lets the app's code run.
 * a(ad, ...) gives the price info of one network's ad; the stand-in's ads carry no price.
 */
package bykvm_19do.bykvm_19do.bykvm_if122.bykvm_new1;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.base.TTBaseAd;

public final class o {
    private o() {
    }

    public static GMAdEcpmInfo a(TTBaseAd ad, boolean withBidding) {
        return new GMAdEcpmInfo("0", 0);
    }
}
