package com.ad.nativead;

import com.ad.listener.AdLoadListener;

/**
 * Holds the load listener of an ad.
 */
public class ListenerHolder<L extends AdLoadListener> {

    public L listener;


    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }
}
