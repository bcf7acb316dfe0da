/*
 * Opens camera sessions through AntsCameraManage and remembers the last connection type and relay
 * ratio each camera reported, per device uid and per Wi-Fi BSSID. openCamera fills a device with
 * the values stored for the current BSSID, gets its camera and attaches a listener that writes new
 * reports back into p2pInfoCache. loadP2pInfo and saveP2pInfo move that cache to and from
 * "-p2pInfo.bat". checkNetworkChange refreshes the type 2 cameras of visible devices when the
 * BSSID differs from the one last stored in preferences.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.network.BssidChangeEvent;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.WifiAdmin;
import com.syvolin.babycam.IAntsCameraManager;
import com.syvolin.base.RxBus;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AntsCameraManagerProxy implements IAntsCameraManager {

    private static final String TAG = "AntsCameraManagerProxy";

    /**
     * Caps how many BSSID entries p2pInfoCache keeps for each uid; updateP2pInfo drops the
     * first-inserted entry once eight are stored.
     */
    public static final int MAX_SESSIONS = 8;
    /**
     * Maps uid to (BSSID to "type:ratio"), e.g. "typeA:25". The inner LinkedHashMap keeps
     * insertion order, which updateP2pInfo relies on to find the entry to evict.
     */
    private static HashMap<String, LinkedHashMap<String, String>> p2pInfoCache = new HashMap<>();

    public static AntsCamera openCamera(P2PDevice p2PDevice) {
        final Context context = AntsApplication.getAntsApplication().getApplicationContext();
        // fillP2pDevice returns its argument, so only a null device makes this return null; the
        // fill also changes the caller's object in place.
        if (p2PDevice == null || fillP2pDevice(p2PDevice) == null) {
            return null;
        }
        final P2PDevice device = p2PDevice;
        AntsCamera camera = AntsCameraManage.getAntsCamera(fillP2pDevice(p2PDevice));
        // A listener is attached only when the camera has none, so reopening a known camera does
        // not stack listeners, and reports keep going to the uid captured on the first open.
        if (camera.getAntsCameraListener() == null) {
            camera.setAntsCameraListener(new CameraListenerAdapter() {
                @Override
                public void receiveP2pTypeInfo(String p2pType, int retransmission) {
                    AntsLog.D(TAG + " receiveP2pTypeInfo: " + p2pType + ",relayRatio=" + retransmission);
                    updateP2pInfo(context, device.uid, p2pType, retransmission);
                }
            });
        }
        // The password is passed on each open, including to a camera that an earlier call already
        // returned.
        camera.updatePasswordOnly(device.pwd);
        return camera;
    }

    @Override
    public AntsCamera createCamera(P2PDevice p2pDevice) {
        if (p2pDevice != null) {
            return openCamera(p2pDevice);
        }
        return null;
    }

    @Override
    public AntsCamera getAntsCameraByDevice(P2PDevice device) {
        return createCamera(device);
    }

    @Override
    public P2PDevice deviceInfoToP2pDevice(String uid) {
        return getDevice(uid);
    }

    @Override
    public P2PDevice getDevice(String uid) {

        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (deviceInfo != null) {
            return deviceInfo.toP2PDevice();
        }
        return null;
    }

    /**
     * 通过bssid , 得到的最新type
     */
    private static String getP2pMode(Context context, String uid) {
        // Returns "P2P" when there is no BSSID or nothing is stored for this uid and BSSID;
        // otherwise it returns the part before the colon, so "typeA:25" gives "typeA".
        String mode = "P2P";
        String bssid = WifiAdmin.getBssid(context);
        if (!TextUtils.isEmpty(bssid)) {
            if (p2pInfoCache != null && p2pInfoCache.containsKey(uid)) {
                LinkedHashMap<String, String> p2pInfoMap = p2pInfoCache.get(uid);
                if (p2pInfoMap.containsKey(bssid)) {
                    String p2pInfo = p2pInfoMap.get(bssid);
                    mode = p2pInfo.split(":")[0];
                }
            }
        }
        return mode;
    }

    public static void openAllCameras() {
        AntsCameraManage.openAllCamera();
    }

    public static void setMaxSessions(int i) {
        AntsCameraManage.setMaxSessions(i);
    }

    public static void saveP2pInfo(Context context) {
        FileUtils2.saveObjectToCache(context, "-p2pInfo.bat", p2pInfoCache);
    }

    public static void updateP2pInfo(Context context, String uid, String p2pType, int relayRatio) {
        String bssid = WifiAdmin.getBssid(context);
        // Without a BSSID nothing is stored, and only the log line runs.
        if (!TextUtils.isEmpty(bssid)) {
            if (p2pInfoCache.containsKey(uid)) {
                LinkedHashMap<String, String> p2pInfoMap = p2pInfoCache.get(uid);
                int size = p2pInfoMap.size();
                String[] keys = new String[size];
                p2pInfoMap.keySet().toArray(keys);
                // Eviction happens only for a new BSSID: with eight stored, a ninth removes
                // keys[0], the first inserted, so eight remain. Putting an existing BSSID again
                // keeps its original position, so the order reflects when a BSSID was first seen,
                // not when it was last updated.
                if (size >= MAX_SESSIONS && !p2pInfoMap.containsKey(bssid)) {
                    p2pInfoMap.remove(keys[0]);
                }
                p2pInfoMap.put(bssid, p2pType + ":" + relayRatio);
                p2pInfoCache.put(uid, p2pInfoMap);
            } else {
                LinkedHashMap<String, String> p2pInfoMap = new LinkedHashMap<String, String>();
                p2pInfoMap.put(bssid, p2pType + ":" + relayRatio);
                p2pInfoCache.put(uid, p2pInfoMap);
            }
        }

        AntsLog.D(TAG + " updateP2pInfo: " + p2pInfoCache.toString());
    }

    public static void closeCamerasExcept(String uid) {
        AntsCameraManage.closeAllCameraExcludeUid(uid);
    }

    public static void closeEarliestCamera(String uid) {
        AntsCameraManage.closeEarliestConnectTnpCamera(uid);
    }

    public static void closeAllCameras() {
        AntsCameraManage.closeAllCamera();
    }

    public static void loadP2pInfo(Context context) {
        // Storing the current BSSID first makes the next checkNetworkChange compare against the
        // network present at load time.
        saveLastBssid(context);

        // A missing cache file gives null, which is replaced with an empty map so that
        // updateP2pInfo and getRelayRatio can call containsKey without a null check.
        p2pInfoCache = (HashMap<String, LinkedHashMap<String, String>>) FileUtils2.readObjectFromCache(context, "-p2pInfo.bat");
        if (p2pInfoCache == null) {
            p2pInfoCache = new HashMap<>();
        }
        AntsLog.d(TAG, "loadP2pInfo: " + p2pInfoCache.toString());
    }

    /**
     * 通过bssid , 得到的最新连接
     */
    private static int getRelayRatio(Context context, String uid) {
        // Returns 0 when no entry exists; otherwise it returns the number after the colon, so
        // "typeA:25" gives 25.
        int relayRatio = 0;
        String bssid = WifiAdmin.getBssid(context);
        if (!TextUtils.isEmpty(bssid)) {
            if (p2pInfoCache.containsKey(uid)) {
                LinkedHashMap<String, String> p2pInfoMap = p2pInfoCache.get(uid);
                if (p2pInfoMap.containsKey(bssid)) {
                    String p2pInfo = p2pInfoMap.get(bssid);
                    relayRatio = Integer.parseInt(p2pInfo.split(":")[1]);
                }
            }
        }
        return relayRatio;
    }

    private static P2PDevice fillP2pDevice(P2PDevice device) {
        Context context = AntsApplication.getAntsApplication().getApplicationContext();
        // Only type 2 devices get the stored mode, the relay ratio and the current net type; other
        // types come back unchanged. In both cases the same object is returned.
        if (device.type == 2) {
            device.p2pMode = getP2pMode(context, device.uid);
            device.relayRatio = getRelayRatio(context, device.uid);
            device.netType = WifiAdmin.getNetType(context);
        }
        return device;
    }

    public static void checkNetworkChange(Context context) {
        WifiAdmin.ConnectivityType connectivityType = WifiAdmin.getConnectivityType(context);
        if (connectivityType != WifiAdmin.ConnectivityType.NONE) {
            String bssid = WifiAdmin.getBssid(context);
            String bssidOld = PreferenceHelper.getInstance().getString("LAST_CONNECT_BSSID", "");
            // This runs only while connected, and only when the BSSID differs from the stored one.
            // Cameras are updated before the new BSSID is stored and before BssidChangeEvent is
            // posted.
            if (bssidOld != null && !bssidOld.equals(bssid)) {
                //bssid 改变
                updateAntsCameras(bssid);
                PreferenceHelper.getInstance().putString("LAST_CONNECT_BSSID", bssid);
                RxBus.getInstance().post(new BssidChangeEvent());
            }
        } else {
            AntsLog.d(TAG, " not connect");
        }
    }

    private static void saveLastBssid(Context context) {
        String bssid = WifiAdmin.getBssid(context);
        PreferenceHelper.getInstance().putString("LAST_CONNECT_BSSID", bssid);
    }

    private static void updateAntsCameras(String bssid) {
        AntsLog.d(TAG, " updateAntsCameras: bssid " + bssid);
        DevicesManager manager = DevicesManager.getInstance();
        // Only visible devices are refreshed. Each type 2 device gets the values stored for the
        // BSSID that WifiAdmin reports now; the bssid argument is only logged.
        List<DeviceInfo> deviceInfoList = manager.getVisibleDevices();
        for (DeviceInfo info : deviceInfoList) {
            P2PDevice p2PDevice = info.toP2PDevice();
            if (p2PDevice.type == 2) {
                P2PDevice deviceInfo = fillP2pDevice(p2PDevice);
                // fillP2pDevice returns the same object, so the camera lookup and the update both
                // use the one filled device.
                AntsCameraManage.getAntsCamera(p2PDevice).updateP2PDeviceInfo(deviceInfo);
            }
        }
    }

}
