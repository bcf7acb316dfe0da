/*
 * Keeps the app-wide device list in AntsApplication.myDeviceList, the device database and live
 * camera objects in step, and tells observers when the list changes. A server list is fetched
 * through loadMyCameraListFromWebServer and parsed by parseMyUidList, then handed to
 * updateMyDeviceInfos or its synchronous twin. There isChanged compares it with memory,
 * clearLocalList wipes the database and memory when needed, and updateMyDeviceInfosExec rebuilds
 * both. Single-device add and update methods edit the same shared list, and every setChanged call
 * notifies observers at once, on the calling thread.
 */
package com.dorvania.base;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.bean.DeviceInfo;
import com.dorvania.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraManage;
import com.dorvania.db.DatabaseManager;
import com.dorvania.http.v2.HttpClientCallback;
import com.dorvania.http.v2.HttpClientFactory;
import com.dorvania.util.ActivityHelper;
import com.dorvania.util.AntsUtil;
import com.dorvania.util.PreferenceUtil;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesManager extends Observable {
	private static DevicesManager s_instance = null;
	
	/**
	 * This is lazy and synchronized, so two threads calling it at the same time for the first
	 * time share one instance.
	 */
	public static synchronized DevicesManager get() {
		if (s_instance == null) {
			s_instance = new DevicesManager();
		}
		return s_instance;
	}

	/**
	 * Only fetches: the account name comes from the helper's USER_NAME config and the list arrives
	 * in the callback, so nothing local changes here.
	 */
	public static void loadMyCameraListFromWebServer(ActivityHelper helper, HttpClientCallback<List<DeviceInfo>> callback) {
		String mAccount = helper.getConfig("USER_NAME");
		HttpClientFactory.getHttpClientApi().getDeviceList(mAccount, callback);
	}
	
	/**
	 * Returns true only when the counts differ or some incoming device is not contained in the
	 * current list, with membership decided by DeviceInfo.equals; for example 3 incoming devices
	 * against 2 stored ones return true at once. A null on either side returns false.
	 */
	private static boolean isChanged(final List<DeviceInfo> deviceInfos, final Context c) {
		if (deviceInfos == null || AntsApplication.myDeviceList == null) return false;
		if (deviceInfos.size() != AntsApplication.myDeviceList.size()) {
			return true;
		} else {			
			//检查是否有UID不同的情况，如果有，直接返回true，表示列表已经改变
			for(DeviceInfo deviceInfo : deviceInfos)
			{
				if (deviceInfo == null) continue;
				if (!AntsApplication.myDeviceList.contains(deviceInfo))
				{
					return true;
				}
			}
			/* *检查是否有属性不同的情况，如果有不同，则更新他们 
			 *由于服务器可能会更改一些设备属性，如username/password等，所以我们假设设
			 *备在AntsApplication列表与问服务器获取到的设备属性是不同的，需要更新
			 */
			for(DeviceInfo deviceInfo : deviceInfos)
			{
				// When the sets match, each stored entry equal to an incoming one gets its view
				// password, nick name and media-encryption flag copied in place. Password and
				// encryption changes are also pushed to the live camera if one exists, and any
				// change is written to the database. The method still returns false, so callers
				// keep the list instead of rebuilding it.
				for(DeviceInfo deviceInfoOld : AntsApplication.myDeviceList)
				{
					// Reset for each pair, so only entries that were actually edited are saved.
					boolean isChange = false;
					if (deviceInfoOld.equals(deviceInfo)) {
						if (!deviceInfo.viewPassword.equals(deviceInfoOld.viewPassword)) {
							deviceInfoOld.viewPassword = deviceInfo.viewPassword;
							isChange = true;
							
							AntsCamera mAntsCamera = AntsCameraManage.getAntsCamera(deviceInfoOld.toP2PDevice());
							if (mAntsCamera != null) {
								mAntsCamera.updatePassword(deviceInfoOld.viewPassword);
							}
						}
						if(!deviceInfo.nickName.equals(deviceInfoOld.nickName)) {
							isChange = true;
							deviceInfoOld.nickName = deviceInfo.nickName;
						}
						if (deviceInfo.isMediaEncrypted != deviceInfoOld.isMediaEncrypted) {
							isChange = true;
							deviceInfoOld.isMediaEncrypted = deviceInfo.isMediaEncrypted;
							AntsCamera mAntsCamera = AntsCameraManage.getAntsCamera(deviceInfoOld.toP2PDevice());
							if (mAntsCamera != null) {
								mAntsCamera.setEncrypted(deviceInfoOld.isMediaEncrypted);
							}
						}
						if (isChange) {
							DatabaseManager.getInstance().updateDevice(deviceInfoOld);
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Wipes every device from the database and the in-memory list only when isChanged reports a
	 * change, and returns that result; an exception while wiping is printed and true is still
	 * returned.
	 */
	private static boolean clearLocalList(final Context c, final List<DeviceInfo> deviceInfos) {
		boolean isChanged = isChanged(deviceInfos, c);
		if (isChanged) {
			try {
				DatabaseManager.getInstance().removeAllDevice();
				if (AntsApplication.myDeviceList != null) AntsApplication.myDeviceList.clear();				
				if (deviceInfos == null) return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns true as soon as the old list is cleared, but the rebuild runs on a new thread. The
	 * list may still be empty or partly filled when the caller continues, and observers are
	 * notified from that thread.
	 */
	public static boolean updateMyDeviceInfos(final Context c, final List<DeviceInfo> deviceInfos) {
		boolean isChanged = clearLocalList(c, deviceInfos);
		if (!isChanged) return false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateMyDeviceInfosExec(c, deviceInfos);
			}
		}).start();
		return true;
	}
	
	/**
	 * Same as updateMyDeviceInfos but rebuilds on the calling thread, so the list is complete when
	 * this returns.
	 */
	public static boolean updateMyDeviceInfosNotInThread(final Context c, final List<DeviceInfo> deviceInfos) {
		boolean isChanged = clearLocalList(c, deviceInfos);
		if (!isChanged) return false;
		updateMyDeviceInfosExec(c, deviceInfos);
		return true;
	}
	
	private static void updateMyDeviceInfosExec(final Context c, final List<DeviceInfo> deviceInfos) {
		if (deviceInfos == null) return;
		
		// Observers are notified once after the whole loop, not per device.
		for (DeviceInfo deviceInfo : deviceInfos) {
			// The database returns the entry to keep, which replaces the incoming one; a null
			// result skips the device entirely.
			deviceInfo = DatabaseManager.getInstance().addMyDevice(deviceInfo);
			if (null != deviceInfo) {
				// Reachability is read from a preference keyed by the device,
				// NETCHECK_INTERNET_DEVICE_ followed by its UID.
				deviceInfo.isInternetConnectable = PreferenceUtil.getInstance().getBoolean("NETCHECK_INTERNET_DEVICE_" + deviceInfo.UID);
				if (AntsApplication.myDeviceList == null) {
					AntsApplication.myDeviceList = new ArrayList<DeviceInfo>();
				}
				// A camera object that already exists for this device gets the new view password.
				AntsCamera mAntsCamera = AntsCameraManage.getAntsCamera(deviceInfo.toP2PDevice());
				if (mAntsCamera != null) {
					mAntsCamera.updatePassword(deviceInfo.viewPassword);
				}
				
				AntsApplication.myDeviceList.add(deviceInfo);
				addJaldeZoGid(deviceInfo);
			}
		}
		get().setChanged();
	}

	/**
	 * Registers only type 1 devices with GlnkClient by UID, with an empty string and two zero
	 * shorts; other types are left alone.
	 */
	protected static void addJaldeZoGid(DeviceInfo deviceInfo) {
		if (deviceInfo.type == 1)
		{
			GlnkClient.getInstance().addGID(deviceInfo.UID, "", (short)0, (short)0);
		}
	}

	public static void addMyDeviceInfoWithUpdateDatabase(final Context c, final DeviceInfo newDeviceInfo) {
		
		// Deleting the row by UID first keeps the database from holding two rows for the device.
		// In memory an equal entry is removed and the new one appended, so the device moves to the
		// end; no observer is notified here.
		DatabaseManager.getInstance().removeDeviceByUID(newDeviceInfo.UID);
		
		DeviceInfo info = DatabaseManager.getInstance().addMyDevice(newDeviceInfo);
		if (info == null) return;
		if (AntsApplication.myDeviceList == null) {
			AntsApplication.myDeviceList = new ArrayList<DeviceInfo>();
		}
		if (AntsApplication.myDeviceList.contains(info)) {
			AntsApplication.myDeviceList.remove(info);
		}
		AntsApplication.myDeviceList.add(info);
		
		addJaldeZoGid(info);
	}
	
	/**
	 * The database update runs on the calling thread, and the in-memory update runs later on a
	 * background thread.
	 */
	public static void updateMyDeviceInfoWithUpdateDatabase(Context c, final DeviceInfo newDeviceInfo) {
		DatabaseManager.getInstance().updateDevice(newDeviceInfo);

		updateMyDeviceInfo(c, newDeviceInfo);
	}

	/**
	 * Does nothing, not even start a thread, while the list is null, so no device reaches memory
	 * before the list exists.
	 */
	public static void updateMyDeviceInfo(final Context c, final DeviceInfo newDeviceInfo) {
		if (AntsApplication.myDeviceList != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateMyDeviceInfoExec(c, newDeviceInfo);
				}
			}).start();
		}
	}
	
	private static void updateMyDeviceInfoExec(Context c, DeviceInfo newDeviceInfo) {
		if (AntsApplication.myDeviceList == null || newDeviceInfo == null) return;
		
		int nDeviceCount = AntsApplication.myDeviceList.size();
		boolean bFound = false;
		// Every entry with the same UID is replaced, with a notification per replacement; if none
		// matches, the device is appended. For example [A, B] with a new B' gives [A, B'] and one
		// notification.
		for (int i_device = 0; i_device < nDeviceCount; i_device++) {
			DeviceInfo deviceInfo = AntsApplication.myDeviceList.get(i_device);
			if (deviceInfo != null && deviceInfo.UID.compareTo(newDeviceInfo.UID) == 0) {
				bFound = true;
				AntsApplication.myDeviceList.set(i_device, newDeviceInfo);
				get().setChanged();
			}
		}
		if (!bFound) {
			AntsApplication.myDeviceList.add(newDeviceInfo);
			get().setChanged();
		}
	}
	
	/**
	 * Returns the first entry whose UID matches exactly, or null when the list is null or holds no
	 * match.
	 */
	public static DeviceInfo getDeviceInfoByUid(String strUid) {
		if (AntsApplication.myDeviceList == null) return null;
		
		int nDeviceCount = AntsApplication.myDeviceList.size();
		for (int i_device = 0; i_device < nDeviceCount; i_device++) {
			DeviceInfo deviceInfo = AntsApplication.myDeviceList.get(i_device);
			if (deviceInfo != null && deviceInfo.UID.compareTo(strUid) == 0) {
				return deviceInfo;
			}			
		}
		return null;
	}
	@Override
	protected void setChanged() {
		super.setChanged();
		super.notifyObservers();
	}
	
	/**
	 * Builds one DeviceInfo per array element, with missing keys falling back to empty strings,
	 * false or type 0. A JSONException, including one from a malformed ipcParam string, ends the
	 * loop and returns the devices parsed so far.
	 */
	public static List<DeviceInfo> parseMyUidList(JSONArray jsonList){
		List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
		try {
			for(int i = 0;i < jsonList.length();i++)
			{
				JSONObject jo = jsonList.getJSONObject(i);
				
				String uid = jo.optString("uid");
				String name = jo.optString("name");
				String location = jo.optString("message");
				// The server flag marks a device public; private is always its opposite.
				boolean flag = jo.optBoolean("flag");
				boolean isPublic = flag;
				boolean isPrivate = !flag;
				boolean isShare = jo.optBoolean("share");
				boolean state = true;
				boolean p2pEncrypt = false;
				String password = jo.optString("password");
				int type = jo.optInt("type",0);
				String ipcParam = jo.optString("ipcParam");
				if (!TextUtils.isEmpty(ipcParam)) {
					JSONObject jsonIpcParam = new JSONObject(ipcParam);
					p2pEncrypt = jsonIpcParam.optBoolean("p2p_encrypt", false);
				}

				// An empty password is derived from the UID. Otherwise it is AES-decrypted with
				// the first 16 UID characters as key, which needs a UID of at least 16 characters.
				if (TextUtils.isEmpty(password)) {
					password = AntsUtil.caluDevicePassword(uid);
				} else {
					password = AntsUtil.AESDecrypt(uid.substring(0, 16), password);
				}
				DeviceInfo mDevice = new DeviceInfo(uid, name, location, isPrivate, isPublic, isShare, state, null);
				mDevice.viewPassword = password;
				mDevice.isMy = true;
				mDevice.type = type;
				mDevice.isMediaEncrypted = p2pEncrypt;
				// Fields this parser does not read are set to zero or null.
				mDevice.latitude = 0;
				mDevice.longitude = 0;
				mDevice.model = null;
				mDevice.localIp = null;
				mDevice.mac = null;
				mDevice.parentDid = null;
				mDevice.parentModel = null;
				mDevice.productId = null;
				mDevices.add(mDevice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mDevices;
	}
}
