// Stand-in for the TNP P2P library's native entry points (com.p2p.pppp_api.PPPP_APIs), a camera
// SDK that can't be had here. It keeps whether the library is set up and answers as a set-up
// library does; the cameras themselves are reached through the camera stand-in.
package com.p2p.pppp_api;

public class PPPP_APIs {

    public static final int ERROR_PPPP_SUCCESSFUL = 0;
    public static final int ERROR_PPPP_NOT_INITIALIZED = -1;
    public static final int ERROR_PPPP_ALREADY_INITIALIZED = -2;

    private static final int API_VERSION = 0x03040000;

    private static boolean initialized;
    private static int maxSessions;

    public static synchronized int PPPP_Initialize(byte[] parameter, int maxNumSess) {
        if (initialized) {
            return ERROR_PPPP_ALREADY_INITIALIZED;
        }
        initialized = true;
        maxSessions = maxNumSess;
        return ERROR_PPPP_SUCCESSFUL;
    }

    public static synchronized int PPPP_DeInitialize() {
        if (!initialized) {
            return ERROR_PPPP_NOT_INITIALIZED;
        }
        initialized = false;
        maxSessions = 0;
        return ERROR_PPPP_SUCCESSFUL;
    }

    public static int PPPP_GetAPIVersion() {
        return API_VERSION;
    }

    /**
     * Probes the P2P servers for the device's UID and writes their answers into the buffer; the
     * servers can't be reached here, so no answer comes (0 bytes).
     */
    public static synchronized int PPPP_Probe(String uid, int timeoutSeconds, byte[] result, int size) {
        return initialized ? 0 : ERROR_PPPP_NOT_INITIALIZED;
    }
}
