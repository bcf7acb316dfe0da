/*
 * Tracks the device's current network: a type code (-1 for none, 0 for mobile, 1 for Wi-Fi, 2 for
 * Ethernet), a mobile subtype kept as the network class, the Wi-Fi SSID and the local IP. Each
 * using* method drops a repeat report that arrives within 10 seconds of the last accepted change,
 * then records the new state and the time it was accepted. setNonNetwork clears the state back to
 * -1, and the getters expose whatever was last recorded.
 */
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


/**
 *  the class keeps the current network type, network class and SSID
 *  
 *
 */
public final class GlnkNetStateReceiver extends BroadcastReceiver
{
	/**
	 * -1 means no network; setNonNetwork resets to it and returns early when already there.
	 */
	private int			netType 			= -1;
	/**
	 * Holds the mobile subtype passed to usingMobileNetWork; the Wi-Fi and Ethernet paths reset it
	 * to 0.
	 */
	private int			networkClass		= 0;

	private String		localIP				= null;
	private String 		lastSSID 			= "";
	/**
	 * Milliseconds from System.currentTimeMillis() of the last accepted change, the base of the
	 * 10-second filter; setNonNetwork leaves it untouched.
	 */
	private long		lastChangedTime 	= 0;
	
	private GlnkService mGlnkService		= null;
	
	protected GlnkNetStateReceiver(GlnkService service) {
		mGlnkService	= service;
	}
	
	private void setNonNetwork( ) {
		if ( getNetType() == -1 )
			return;		// the network already is non network!
		
		setNetType( -1 );
		lastSSID 		= "";
		localIP			= null;
	}
	
	private void usingEthernet( String ip ) {
		if ( ip == null )
			return;		// invalid ethernet
		
		long timeNow = System.currentTimeMillis();
		
		// Any Ethernet report within 10 seconds of the last accepted one is dropped, even with a
		// different IP: accepted at t=0, a report at t=9000 ms is ignored, one at t=10000 ms is
		// accepted.
		if ( getNetType() == 2 ) {
			if ( (timeNow - lastChangedTime) < 10000 )
				return;		// some change in 10 seconds, filter this!!
		}

		networkChanged( 2, 0 );
		setNetType( 2 );
		localIP			= ip;
		setNetworkClass( 0 );
		lastSSID		= "";
		lastChangedTime	= timeNow;
	}
	
	private void usingWifiNetWork( String ssid ) {
		
		if ( ssid == null )
			return;		// invalid SSID, should not go here
		
		long timeNow = System.currentTimeMillis();
		
		// Only the same SSID, compared case-insensitively, is filtered, so a switch to another
		// SSID is taken at once.
		if ( getNetType() == 1 ) {	// WIFI_NETWORK
			if ( ssid.equalsIgnoreCase(lastSSID) ) {
				if ( (timeNow - lastChangedTime) < 10000 ){
					return;		// some change in 10 seconds, filter this!!
				}
			}
		}

		networkChanged( 1, 0 );
		setNetType( 1 );
		setNetworkClass( 0 );
		lastSSID		= ssid;
		lastChangedTime	= timeNow;
	}

	private void usingMobileNetWork( int subType ) {
		
		long timeNow = System.currentTimeMillis();
		
		if ( getNetType() == 0 ) {	// MOBILE_NETWORK(2G/3G)
			// Filters only a repeat of the same subtype while already on mobile; a different
			// subtype is recorded immediately.
			if ( subType == getNetworkClass() ) {
				if ( (timeNow - lastChangedTime) < 10000 ){
					return;		// some change in 10 seconds, filter this!!
				}
			}
		}

		networkChanged( 0, subType );
		setNetType( 0 );
		setNetworkClass( subType );
		lastSSID		= "";
		lastChangedTime	= timeNow;		
	}
	
	private void networkChanged( int curNetType, int curNetSubType ) {
	}
	
    public void onReceive(Context context, Intent intent)
    {
    }

	public int getNetType() {
		return this.netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public int getNetworkClass() {
		return networkClass;
	}

	public void setNetworkClass(int networkClass) {
		this.networkClass = networkClass;
	}
	
	public String getLocalIP() {
		return localIP;
	}
	
	public String getSSID() {
		return lastSSID;
	}
}
