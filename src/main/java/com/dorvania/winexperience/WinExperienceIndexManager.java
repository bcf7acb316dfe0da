/*
 * Process-wide registry that keeps one WinExperienceIndexUtil per device UID, so a screen opened
 * again for the same device gets back the same util and its checking state. get creates the single
 * instance on first use. release releases every util, clears the map and drops the instance, so
 * the next get starts empty.
 */
package com.dorvania.winexperience;

import android.content.Context;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.base.ui.ActivityHelper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WinExperienceIndexManager 
{
	private static WinExperienceIndexManager s_instance = null;
	
	/**
	 * Keyed by device UID. Hashtable synchronizes single calls but not iteration, which release
	 * guards by locking the map.
	 */
	private Map<String, WinExperienceIndexUtil> mMapWinExperienceIndexUtil = new Hashtable<String, WinExperienceIndexUtil>();
	
	public static synchronized WinExperienceIndexManager get()
	{
		if (s_instance == null)
			s_instance = new WinExperienceIndexManager();
		
		return s_instance;
	}
	
	public static void release()
	{
		if (s_instance != null)
		{
			synchronized (s_instance.mMapWinExperienceIndexUtil) 
			{
				Map<String, WinExperienceIndexUtil> mapUtil = s_instance.mMapWinExperienceIndexUtil;
				Set<Map.Entry<String, WinExperienceIndexUtil>> set = mapUtil.entrySet();
				for (Map.Entry<String, WinExperienceIndexUtil> entry : set)
				{
					entry.getValue().release();
				}
				mapUtil.clear();
			}
			
			s_instance = null;
		}
	}
	
	/**
	 * Iterates without locking the map. An exception while iterating or stopping is printed, and
	 * the remaining utils are skipped.
	 */
	public static void stopAllCheckAndConnect()
	{
		try 
		{
			if (s_instance != null)
			{
				Map<String, WinExperienceIndexUtil> mapUtil = s_instance.mMapWinExperienceIndexUtil;
				Set<Map.Entry<String, WinExperienceIndexUtil>> set = mapUtil.entrySet();
				Iterator<Map.Entry<String, WinExperienceIndexUtil>> it = set.iterator();
				while (it.hasNext())
				{
					Map.Entry<String, WinExperienceIndexUtil> entry = it.next();
					entry.getValue().stopConnect();
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when there is no instance or the UID has no util.
	 */
	public static void stopCheckAndConnect(String strUID)
	{
		if (s_instance != null)
		{
			WinExperienceIndexUtil seiUtil = s_instance.mMapWinExperienceIndexUtil.get(strUID);
			if (seiUtil != null)
				seiUtil.stopConnect();
		}
	}
	
	public void setWinExperienceIndexUtil(String strUid, WinExperienceIndexUtil util)
	{
		mMapWinExperienceIndexUtil.put(strUid, util);
	}
	
	public boolean isDeviceHasWinExperienceIndexUtil(String strUID)
	{
		return mMapWinExperienceIndexUtil.containsKey(strUID);
	}

	/**
	 * Returns null for a null device. An existing util for the UID is reused and given the new
	 * context; otherwise one is created and stored, so a later call with the same UID returns it.
	 */
	public WinExperienceIndexUtil getWinExperienceIndexUtil(Context c, DeviceInfo deviceInfo, ActivityHelper helper) 
	{
		if (deviceInfo == null)
			return null;
		
		WinExperienceIndexUtil seiUtil = mMapWinExperienceIndexUtil.get(deviceInfo.UID);
		if (seiUtil == null)
		{
			seiUtil = new WinExperienceIndexUtil(c, deviceInfo, helper);
			setWinExperienceIndexUtil(deviceInfo.UID, seiUtil);
		}
		else
		{
			seiUtil.setContext(c);
		}
		
		return seiUtil;
	}
}
