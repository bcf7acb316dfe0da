package com.dranero.reward.listener;

import com.dranero.reward.error.EmarAdError;

/**
 * Told how a video shown without an entrance view ended, or why there was none.
 */
public interface OnNoEntranceListener {
    void onResult(int adType, int result);

    void onError(EmarAdError error);
}
