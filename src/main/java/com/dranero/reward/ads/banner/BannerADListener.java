/*
 * Adds banner show and click callbacks to the shared ad listener.
 */
package com.dranero.reward.ads.banner;

import com.dranero.reward.ads.ADListener;

public interface BannerADListener extends ADListener {
    void onADShow();
    void onADClick();
}
