package com.dranero.reward.listener;

/**
 * Told how a reward video ended: which kind of ad it was and the result code.
 */
public interface onPlayVideoListener {
    void onResult(int adType, int result);
}
