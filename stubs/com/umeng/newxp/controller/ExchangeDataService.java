// Stand-in for Umeng's app-exchange SDK (com.umeng.newxp, an app-recommendation ad service, not
// served): the source of the recommended apps, told to its listener.
package com.umeng.newxp.controller;

public class ExchangeDataService {
    public XpListenersCenter.InitializeListener initializeListener;
    public int autofill = 1;
}
