/*
 * No-argument callback named onExit, carrying no data.
 */
package com.dranero.reward.listener;

public interface OnWebExitListener {
    void onExit();
}
