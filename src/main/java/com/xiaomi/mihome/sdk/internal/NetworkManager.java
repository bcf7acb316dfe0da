/*
 * Watches connectivity broadcasts and tells registered listeners when the active network changes
 * in a way that involves Wi-Fi, including a switch from one Wi-Fi network to another. The
 * constructor registers an inner receiver at once. The receiver seeds its previous type and SSID
 * from the network active at that moment. On each broadcast it compares the new state with the
 * stored one, calls onNetworkChanged when needed, and then saves the new state. The two type
 * getters read what the receiver stored.
 */
package com.xiaomi.mihome.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager {

    Context mAppContext;
    private NetworkBroadcastReceiver mNetworkReceiver;
    List<NetworkListener> mNetworkListeners = new ArrayList<NetworkManager.NetworkListener>();
    /**
     * Stands for "no active network" in lastType and thisType.
     */
    public static final int TYPE_NONE = -100;

    public NetworkManager(Context context) {
        this.mAppContext = context;
        mNetworkReceiver = new NetworkBroadcastReceiver();
        mAppContext.registerReceiver(mNetworkReceiver,
                                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * After any broadcast has been handled, lastType equals thisType, so this method and
     * getThisNetworkType agree. Before the first broadcast, thisType is still TYPE_NONE.
     */
    public int getLastNetworkType() {
        if (mNetworkReceiver != null) {
            return mNetworkReceiver.getLastType();
        }

        return TYPE_NONE;
    }

    public int getThisNetworkType() {
        if (mNetworkReceiver != null) {
            return mNetworkReceiver.getThisType();
        }

        return TYPE_NONE;
    }
    
    public interface NetworkListener {
        public void onNetworkChanged();
    }
    
    /**
     * Calls listeners in order. A listener that throws is removed, and i steps back so the
     * listener shifted into its slot still runs. Example: with A, B and C where B throws at i=1, B
     * is removed, i goes to 0 and then 1, and C is called.
     */
    private void onNetworkChanged() {
        for (int i=0;i<mNetworkListeners.size();i++) {
            NetworkListener listener = mNetworkListeners.get(i);
            try {
                listener.onNetworkChanged();
            } catch (Exception e) {
                // drop listeners that fail
                mNetworkListeners.remove(i);
                i--;
            }
        }
    }
    
    /**
     * Duplicates are allowed, and each entry is called once per change. unregisterListener removes
     * one entry per call.
     */
    public void registerListener(NetworkListener listener) {
        if (listener != null)
            mNetworkListeners.add(listener);
    }
    
    public void unregisterListener(NetworkListener listener) {
        if (listener != null) {
            mNetworkListeners.remove(listener);
        }
    }

    class NetworkBroadcastReceiver extends BroadcastReceiver {

        private int lastType = TYPE_NONE;
        private int thisType = TYPE_NONE;
        private String lastSsid;
        
        /**
         * Seeds lastType and lastSsid from the network active at construction, so the first
         * broadcast is compared with the real state. thisType stays TYPE_NONE until that
         * broadcast.
         */
        public NetworkBroadcastReceiver() {
            ConnectivityManager connManager = (ConnectivityManager) mAppContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                lastType = TYPE_NONE;
            } else {
                lastType = networkInfo.getType();
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String thisSSid = wifiInfo.getSSID();
                    lastSsid = thisSSid;
                }
            }
        }
        
        private int getThisType() {
            return thisType;
        }

        private int getLastType() {
            return lastType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                thisType = networkInfo.getType();
                // When the type has changed, lastSsid is refreshed, and listeners are notified
                // only if Wi-Fi is on either side or there was no network before. A switch between
                // two non-Wi-Fi types is therefore silent.
                if (thisType != lastType) {
                    // get currentSsid
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String thisSSid = wifiInfo.getSSID();
                        lastSsid = thisSSid;
                    }
                    else {
                        lastSsid = null;
                    }
                    if (thisType == ConnectivityManager.TYPE_WIFI || lastType == ConnectivityManager.TYPE_WIFI || lastType == TYPE_NONE) {
                        onNetworkChanged();
                    }
                } else {
                    // When the type is unchanged and on Wi-Fi, listeners are notified if the SSID
                    // differs or either SSID is null, so a null SSID notifies every time.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String thisSSid = wifiInfo.getSSID();
                        if(lastSsid == null || thisSSid == null || !thisSSid.equals(lastSsid))
                        {
                            onNetworkChanged();
                        }
                        lastSsid = thisSSid;
                    }
                    else {
                        lastSsid = null;
                    }
                }
                // Saved after notifying, so a listener that calls getLastNetworkType during its
                // callback still sees the previous type.
                lastType = thisType;
            } else {
                // On losing the network, listeners are notified only if a network was active
                // before.
                thisType = TYPE_NONE;
                if (lastType != TYPE_NONE) {
                    onNetworkChanged();
                }
                lastType = TYPE_NONE;
            }
        }
    }

}
