/*
 * Callback given the new user id; ADManager.setUserId calls registered ones once.
 */
package com.dranero.reward.listener;

public interface RefreshUserIdListener {
    void refreshUserId(String userId);
}
