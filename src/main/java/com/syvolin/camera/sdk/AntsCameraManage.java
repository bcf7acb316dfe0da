package com.syvolin.camera.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps one AntsCamera per device uid, in the order they were opened, so every screen of a
 * device shares its connection; and closes them, all or some, to stay within the sessions the
 * P2P library allows at once.
 */
public class AntsCameraManage {
    private static final LinkedHashMap<String, AntsCamera> cameras = new LinkedHashMap<>();
    private static int maxSessions = 8;

    /** Installs what handles a camera's password refusal (see PasswordInvalidProcesser). */
    public static void setPasswordInvalidProcesser(PasswordInvalidProcesser processer) {
        AntsCamera.passwordInvalidProcesser = processer;
    }

    public static synchronized AntsCamera getAntsCamera(P2PDevice device) {
        AntsCamera camera = cameras.get(device.uid);
        if (camera == null) {
            camera = new AntsCameraTnp(device);
            cameras.put(device.uid, camera);
        } else {
            camera.updatePasswordOnly(device.pwd);
            camera.updateP2PDeviceInfo(device);
        }
        return camera;
    }

    public static synchronized void setMaxSessions(int sessions) {
        maxSessions = sessions;
    }

    public static void openAllCamera() {
        for (AntsCamera camera : snapshot()) {
            camera.connect();
        }
    }

    public static void closeAllCamera() {
        for (AntsCamera camera : snapshot()) {
            camera.disconnect();
        }
    }

    public static void closeAllCameraExcludeUid(String uid) {
        for (AntsCamera camera : snapshot()) {
            if (!camera.getUID().equals(uid)) {
                camera.disconnect();
            }
        }
    }

    /**
     * When as many sessions are open as allowed, closes the one opened earliest among the TNP
     * cameras other than uid's, to make room for uid's.
     */
    public static void closeEarliestConnectTnpCamera(String uid) {
        int connected = 0;
        AntsCamera earliest = null;
        for (AntsCamera camera : snapshot()) {
            if (camera.isConnected()) {
                connected++;
                if (earliest == null && camera.getCameraType() == P2PDevice.TYPE_TNP && !camera.getUID().equals(uid)) {
                    earliest = camera;
                }
            }
        }
        if (connected >= maxSessions && earliest != null) {
            earliest.disconnect();
        }
    }

    public static void remove(AntsCamera camera) {
        if (camera != null) {
            remove(camera.getUID());
        }
    }

    public static void remove(String uid) {
        AntsCamera camera;
        synchronized (AntsCameraManage.class) {
            camera = cameras.remove(uid);
        }
        if (camera != null) {
            camera.disconnect();
        }
    }

    private static synchronized List<AntsCamera> snapshot() {
        return new ArrayList<>(cameras.values());
    }
}
