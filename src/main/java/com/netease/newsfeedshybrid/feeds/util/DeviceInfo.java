/*
 * Builds one device identifier per process and returns it as a SHA hex digest. getUniqueID caches
 * what getUniqueIDImp returns in a static field. getUniqueIDImp picks its source by platform
 * level. Below Android M it takes the first non-empty value of IMEI, Wi-Fi MAC and Android ID,
 * with a fixed fallback. From M on it joins the Android ID and a serial number with a tab. Each
 * reader returns an empty string instead of null when its source is unavailable.
 */
package com.netease.newsfeedshybrid.feeds.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

public class DeviceInfo
{
    private static final String TAG = "DeviceInfo";
    /**
     * Filled on the first getUniqueID call; later calls return it unchanged, even if the sources
     * it came from change.
     */
    private static String sDeviceId;//保证全局中只读取一次，防止不一致
    /**
     * An Android ID equal to this value, in any letter case, is treated as unavailable and becomes
     * an empty string.
     */
    public static final String INVALID_ANDROID_ID = "9774d56d682e549c";//此ID始终不变
    /**
     * Last fallback of getUniqueID23Below when IMEI, MAC and Android ID are all empty.
     */
    public static final String DEFAULT_ANDROID_ID = "0000000000000000";

    public static final int ANDROID_PLATFORM = 1;

    public static String getSerial()
    {
        String serialID = "";

        try
        {
            Class<?> c = Build.class;
            Field serial = c.getField("SERIAL");
            Object serialValue = serial.get(null);
            serialID = serialValue.toString();
        } catch (Exception e)
        {
            serialID = "";
        }

        if (serialID == null)
        {
            serialID = "";
        }

        return serialID;
    }

    public static String getAndroidId(Context context)
    {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidID == null || androidID.toLowerCase().equals(INVALID_ANDROID_ID))
        {
            androidID = "";
        }

        return androidID;
    }

    public static String getIMEI(Context context)
    {
        String imei = "";
        // The IMEI is read only when READ_PHONE_STATE is granted; otherwise the result stays
        // empty.
        if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()))
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }

        if (imei == null)
        {
            imei = "";
        }
        return imei;
    }

    public static String getMacAddr(Context context)
    {
        String wifiMac = null;
        if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()))
        {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            // Exceptions from getConnectionInfo are swallowed, leaving info null and the result
            // empty.
            try
            {
                info = wifi.getConnectionInfo();
            } catch (Exception e)
            {
            }
            if (info != null)
            {
                wifiMac = info.getMacAddress();
            }
        }


        if (wifiMac == null)
        {
            wifiMac = "";
        }

        return wifiMac;
    }

    @SuppressLint("MissingPermission")
    public static String getUniqueID(Context context)
    {
        // A cached value of "", null or the literal text "null" counts as absent, so
        // getUniqueIDImp runs again on the next call.
        if (isStringEmpty(sDeviceId))
        {
            sDeviceId = getUniqueIDImp(context);
        }
        return sDeviceId;
    }

    public static String getUniqueID23Below(Context context)
    {
        // Falls through the sources in order and stops at the first non-empty one; for example, a
        // device without the phone-state permission but with a Wi-Fi MAC yields the MAC.
        String id = getIMEI(context);
        if ("".equals(id))
        {
            id = getMacAddr(context);
        }

        if ("".equals(id))
        {
            id = getAndroidId(context);
        }

        if ("".equals(id))
        {
            id = DEFAULT_ANDROID_ID;
        }

        return id;
    }

    public static String getUniqueID23EqualOrUp(Context context)
    {
        String serialID = "";
        String androidID = getAndroidId(context);
        // The serial is cut to its first 20 characters, so a 25-character serial keeps only the
        // leading 20. An empty Android ID still leaves the tab, giving "\t" followed by the
        // serial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            serialID = getSerial();
            if (serialID.length() > 20)
            {
                serialID = serialID.substring(0, 20);
            }
        }

        return androidID + "\t" + serialID;
    }

    public static String getUniqueIDImp(Context context)
    {
        String id = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            id = getUniqueID23Below(context);
        } else
        {
            id = getUniqueID23EqualOrUp(context);
        }

        // Both branches hash the raw id, so the returned value is always the hex digest and never
        // the IMEI, MAC or serial itself.
        return DeviceInfoCryptUtil.SHA(id);
    }

    private static boolean isStringEmpty(String string)
    {
        if (string == null || string.equals("") || string.equals("null"))
            return true;
        return false;
    }
}
