/*
 * Process-wide registry that routes ad and login events to listeners held in static maps and one
 * static field. Web events go to each registered EmarWebActivity whose isBackWeb is false, login
 * prompts go to each stored OnLoginListener, and no-entry ad results or errors go to the single
 * listener set by registerVideoListener.
 */
package com.dranero.reward.listener;

import com.dranero.reward.ads.yjf.YJFNoEntrance;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.view.EmarWebActivity;

import java.util.HashMap;

public class ListenerManager {
    /**
     * Keyed by activity; postWebEvent calls the key's onResult, not the stored listener.
     */
    private static HashMap<EmarWebActivity, onPlayVideoListener> webListenerMap;
    private static HashMap<YJFNoEntrance, OnLoginListener> loginListenerMap;
    private static OnNoEntranceListener mListener;

    static {
        webListenerMap = new HashMap<>();
        loginListenerMap = new HashMap<>();
    }

    private static final class Instance {
        private static ListenerManager instance = new ListenerManager();
    }

    private ListenerManager() {
    }

    public static ListenerManager getInstance() {
        return Instance.instance;
    }

    public void postWebEvent(int adType, int result) {
        // HashMap iteration order is unspecified, so activities are notified in no fixed order.
        for (EmarWebActivity activity : webListenerMap.keySet()) {
            if (!activity.isBackWeb) {
                activity.onResult(adType, result);
            }
        }
    }

    public void addWebVideoListener(EmarWebActivity activity, onPlayVideoListener listener) {
        // A null listener or an already-registered activity is ignored, so the first listener
        // stays until removeWebVideoListener.
        if (listener != null && !webListenerMap.containsKey(activity)) {
            webListenerMap.put(activity, listener);
        }
    }

    public void removeWebVideoListener(EmarWebActivity activity) {
        if (webListenerMap.containsKey(activity)) {
            webListenerMap.remove(activity);
        }
    }

    public void addOnLoginListener(YJFNoEntrance core, OnLoginListener listener) {
        // Same rule as web listeners: the first non-null listener per core is kept.
        if (listener != null && !loginListenerMap.containsKey(core)) {
            loginListenerMap.put(core, listener);
        }
    }

    public void removeLoginListener(YJFNoEntrance core) {
        if (loginListenerMap.containsKey(core)) {
            loginListenerMap.remove(core);
        }
    }

    public void postNeedLogin() {
        for (YJFNoEntrance core : loginListenerMap.keySet()) {
            loginListenerMap.get(core).onNeedLogin();
        }
    }

    public void registerVideoListener(OnNoEntranceListener listener) {
        // Replaces any previous listener; passing null makes postNoADEvent and postNoADError do
        // nothing.
        mListener = listener;
    }

    public void postNoADEvent(int adType, int result) {
        if (mListener != null) {
            mListener.onResult(adType, result);
        }
    }

    public void postNoADError(EmarAdError error) {
        if (mListener != null) {
            mListener.onError(error);
        }
    }

}
