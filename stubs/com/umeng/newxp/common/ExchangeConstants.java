// Stand-in for Umeng's app-exchange SDK (com.umeng.newxp, an app-recommendation ad service, not
// served): the list settings the app sets.
package com.umeng.newxp.common;

public class ExchangeConstants {
    public static boolean ONLY_CHINESE = true;
    public static boolean full_screen = true;
    public static boolean CONTAINER_AUTOEXPANDED = false;
}
