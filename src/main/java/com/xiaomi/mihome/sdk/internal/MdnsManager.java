/*
 * Tracks Mi devices announced over mDNS on the current Wi-Fi network and tells registered
 * listeners when a device id appears or disappears. A JmDNS instance bound to the Wi-Fi IPv4
 * address is created on a private HandlerThread, and it is recreated on every network change. Its
 * service listener parses each announced name into a device id and model and passes them to
 * addDevice or removeDeivce. Those methods update a shared id-to-device map and the weakly held
 * listener list under one lock. getDeviceList hands out a snapshot of the map.
 */
package com.xiaomi.mihome.sdk.internal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.xiaomi.mihome.sdk.api.model.MdnsDevice;
import com.xiaomi.mihome.sdk.internal.util.DeviceUtil;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MdnsManager {
	/**
	 * The mDNS service type given to JmDNS when subscribing; only services of this type reach
	 * MiioListener.
	 */
	private static String MIIO_TAG = "_miio._udp.local.";
	
	
	public interface MdnsDeviceListener {
		public void onNewDevice(String did);
		
		public void onRemoveDeivce(String did);
	}
	
	/**
	 * Guards mRequestList and the check-then-put on mCurrentDeviceMap, so two threads adding the
	 * same id cannot both notify listeners even though the map itself is concurrent.
	 */
	private Object mLock = new Object();
	
	private ConcurrentHashMap<String, MdnsDevice> mCurrentDeviceMap = new ConcurrentHashMap<String, MdnsDevice>();

	private JmDNS mJmdns;
	/**
	 * All JmDNS creation and closing runs on this thread's looper through mInternalHandler, so
	 * those steps never overlap.
	 */
	final HandlerThread mThread = new HandlerThread("MiHomeSdk-DiscoverManager");
	Handler mInternalHandler;
	
	/**
	 * Weak references let a listener be collected without unregistering; cleared entries are
	 * skipped during notification but stay in the list.
	 */
	List<WeakReference<MdnsDeviceListener>> mRequestList = new ArrayList<WeakReference<MdnsDeviceListener>>();
	
	private Context mAppContext;
	private NetworkManager mNetworkManager;
	
	
	public MdnsManager(Context appContext, NetworkManager networkManager) {
		super();
		mAppContext = appContext;
		mNetworkManager = networkManager;
		
		mNetworkManager.registerListener(mNetworkListener);
		
		// The thread must be started before getLooper, which waits until the looper is ready, and
		// the handler must exist before open posts to it.
		mThread.start();
		mInternalHandler = new Handler(mThread.getLooper());
		
		open();
	}
	
	/**
	 * Listeners hear only about ids not yet in the map. A repeat announcement for a known id just
	 * replaces the stored device, for example with a newer IP, without a callback. A device with a
	 * null or empty id is dropped.
	 */
	private void addDevice(MdnsDevice device) {
		if (device == null || TextUtils.isEmpty(device.mDid)) {
			return;
		}
		
		synchronized (mLock) {
			if (!mCurrentDeviceMap.containsKey(device.mDid)) {
				for (int i=0; i<mRequestList.size(); i++) {
					MdnsDeviceListener listener = mRequestList.get(i).get();
					if (listener != null) {
						// A failing listener is ignored, so the remaining listeners are still
						// notified and the device is still stored.
						try {
							listener.onNewDevice(device.mDid);
						} catch (Exception e) {
							
						}
						
					}
				}
			}
			mCurrentDeviceMap.put(device.mDid, device);
		}		
	}
	
	private void removeDeivce(String did) {

		synchronized (mLock) {
			// Listeners hear about a removal only for an id that was stored.
			if (mCurrentDeviceMap.containsKey(did)) {
				mCurrentDeviceMap.remove(did);
				for (int i=0; i<mRequestList.size(); i++) {
					MdnsDeviceListener listener = mRequestList.get(i).get();
					if (listener != null) {
						try {
							listener.onRemoveDeivce(did);
						} catch (Exception e) {
							
						}
						
					}
				}
			} 
		}		
	}
	
	/**
	 * Forgets all devices without notifying any listener.
	 */
	private void clear() {
		synchronized (mLock) {
			mCurrentDeviceMap.clear();
		}		
	}
	
	/**
	 * Registration is by identity, so adding the same listener twice keeps a single entry.
	 */
	public void addStateChangedListener(MdnsDeviceListener listener) {
		if (listener != null ) {
			synchronized (mLock) {
				for (WeakReference<MdnsDeviceListener> ls : mRequestList) {
					if (ls.get() == listener) {
						return;
					}
				}
				mRequestList.add(new WeakReference<MdnsDeviceListener>(listener));
			}
		}
	}
	
	/**
	 * Removes only the first entry whose referent is this listener.
	 */
	public void removeStateChangedListener(MdnsDeviceListener listener) {
		if (listener != null ) {
			synchronized (mLock) {
				for (int i=0; i<mRequestList.size(); i++) {
					if (mRequestList.get(i).get() == listener) {
						mRequestList.remove(i);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new list of the stored device objects, so later map changes do not alter it. The
	 * list is empty when nothing has been found.
	 */
	public List<MdnsDevice> getDeviceList() {
		List<MdnsDevice> list = new ArrayList<MdnsDevice>();
		
		synchronized (mLock) {
			Iterator<Map.Entry<String, MdnsDevice>> iterator = mCurrentDeviceMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MdnsDevice> entry = iterator.next();
				list.add(entry.getValue());
			}
		}
		
		return list;
	}
	
	/**
	 * Runs on the handler thread, and any previous JmDNS is closed first, so only one instance
	 * listens at a time. A creation failure is only printed, which leaves discovery stopped until
	 * the next network change.
	 */
	private void open() {
		mInternalHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					
					if(mJmdns != null) {
						mJmdns.close();
					}
					
					WifiManager wifi = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiinfo = wifi.getConnectionInfo();
					// getIpAddress holds the first octet in the lowest byte, so bytes are taken
					// low to high: 0x0101A8C0 becomes C0, A8, 01, 01, that is 192.168.1.1.
					int intaddr = wifiinfo.getIpAddress();
					
					byte[] byteaddr = new byte[] {
							(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
							(byte) (intaddr >> 16 & 0xff),
							(byte) (intaddr >> 24 & 0xff) };
					
					InetAddress addr = InetAddress.getByAddress(byteaddr);
					
					mJmdns = JmDNS.create(addr);
					// Removing before adding keeps mMiioListener registered only once on this
					// instance.
					mJmdns.removeServiceListener(MIIO_TAG, mMiioListener);
					mJmdns.addServiceListener(MIIO_TAG, mMiioListener);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void close() {
		mInternalHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				
				// Drops all devices before the instance is closed, without removal callbacks.
				clear();
				try {
					if(mJmdns !=null) {
						mJmdns.close();
					}
					mJmdns = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private MiioListener mMiioListener = new MiioListener();
	
	/**
	 * Turns JmDNS events into map updates; the instance name carries both the device id and the
	 * model. Added and resolved events whose name yields no id or no model are ignored.
	 */
	private class MiioListener implements ServiceListener {

		@Override
		public void serviceAdded(ServiceEvent event) {
			String serviceInfoStr = event.getInfo().getName();
			// Uses the address inside the service info, as the resolved event below does; when the
			// added event carries none, the IP already stored for the device is kept.
			InetAddress ipAddr = event.getInfo().getAddress();
			String did = DeviceUtil.getDidFromMdns(serviceInfoStr);
			String model = DeviceUtil.getModelFromMdns(serviceInfoStr);
			if (TextUtils.isEmpty(did) || TextUtils.isEmpty(model)) {
				return;
			}
			MdnsDevice device = new MdnsDevice();
			device.mDid = did;
			device.mModel = model;
			device.mIp = ipAddr != null ? ipAddr.getHostAddress() : null;
			if (device.mIp == null) {
				MdnsDevice known = mCurrentDeviceMap.get(did);
				if (known != null) {
					device.mIp = known.mIp;
				}
			}
			addDevice(device);
		}

		@Override
		public void serviceRemoved(ServiceEvent event) {
			ServiceInfo serviceInfo = event.getInfo();
			String did = DeviceUtil.getDidFromMdns(serviceInfo.getName());
			
			removeDeivce(did);
		}

		@Override
		public void serviceResolved(ServiceEvent event) {
			String serviceInfoStr = event.getInfo().getName();
			String did = DeviceUtil.getDidFromMdns(serviceInfoStr);
			String model = DeviceUtil.getModelFromMdns(serviceInfoStr);
			// A resolved event's address always replaces the IP stored for that device.
			String ip = event.getInfo().getAddress().getHostAddress();
			if (TextUtils.isEmpty(did) || TextUtils.isEmpty(model)) {
				return;
			}

			MdnsDevice device = new MdnsDevice();
			device.mDid = did;
			device.mModel = model;
			device.mIp = ip;
			addDevice(device);
		}

	}
	
	/**
	 * Each network change rebuilds the JmDNS instance so it binds to the new Wi-Fi address;
	 * devices seen on the old network stay in the map.
	 */
	NetworkManager.NetworkListener mNetworkListener = new NetworkManager.NetworkListener() {
		
		@Override
		public void onNetworkChanged() {
			open();
		}
	};
}
