/*
 * No-argument callback; ListenerManager.postNeedLogin invokes each registered instance.
 */
package com.dranero.reward.listener;

public interface OnLoginListener {
    void onNeedLogin();
}
