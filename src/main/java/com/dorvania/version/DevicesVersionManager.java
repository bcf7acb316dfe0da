/*
 * Keeps one DeviceVersionCtrl per camera UID in a lazily created, process-wide instance, so
 * upgrade state and observers carry over between screens. Release drops every entry.
 * getDeviceVersionCtrlForUpgrade instead returns a fresh instance that is never stored.
 */
package com.dorvania.version;

import com.syvolin.base.ui.BaseActivity;
import com.syvolin.camera.sdk.AntsCamera;

import java.util.HashMap;
import java.util.Map;

public class DevicesVersionManager
{
	private Map<String, DeviceVersionCtrl> mMapDevicesVersion = new HashMap<String, DeviceVersionCtrl>();
	private static DevicesVersionManager s_instance = null;
	public static DevicesVersionManager get()
	{
		if (s_instance == null)
		{
			s_instance = new DevicesVersionManager();
		}
		return s_instance;
	}
	
	public static void Release()
	{
		if (s_instance != null)
		{
			s_instance.mMapDevicesVersion.clear();
			s_instance = null;
		}
	}
	
	/**
	 * Reuses the stored controller for the UID or creates and stores one. It always rebinds the
	 * activity, but replaces the camera only when one is given.
	 */
	public DeviceVersionCtrl getDeviceVersionCtrl(AntsCamera camera, BaseActivity activity, String strUID)
	{
		DeviceVersionCtrl deviceVersionCtrl = mMapDevicesVersion.get(strUID);
		if (deviceVersionCtrl == null)
		{
			deviceVersionCtrl = new DeviceVersionCtrl();
			mMapDevicesVersion.put(strUID, deviceVersionCtrl);
		}
		if(camera != null){
			deviceVersionCtrl.setCamera(camera);
		}
		deviceVersionCtrl.setActivity(activity);
		
		return deviceVersionCtrl;
	}

	public DeviceVersionCtrl getDeviceVersionCtrlForUpgrade(AntsCamera camera, BaseActivity activity, String strUID)
	{
		DeviceVersionCtrl deviceVersionCtrl = new DeviceVersionCtrl();
		if(camera != null){
			deviceVersionCtrl.setCamera(camera);
		}
		deviceVersionCtrl.setActivity(activity);

		return deviceVersionCtrl;
	}

}
