// Stand-in for Umeng's app-exchange SDK (com.umeng.newxp, an app-recommendation ad service, not
// served): the listener of a data request.
package com.umeng.newxp.controller;

public class XpListenersCenter {

    /** A request for the recommended apps starts, then its answer comes with the number of apps. */
    public interface InitializeListener {
        void onStartRequestData(int type);

        void onReceived(int count);
    }
}
