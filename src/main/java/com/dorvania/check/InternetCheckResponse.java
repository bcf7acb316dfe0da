/*
 * Holds the labels and result values of a diagnostic network check response, and four enums that
 * turn raw result text into typed outcomes. Each enum's from() picks a constant by exact string
 * match, toString() returns that constant's raw text, and toInfoString() looks up a localized
 * message through the given Context. The mode enum also maps from integer codes and from a value
 * and info-mode pair. The index constants at the end number three positions: connect, remote IP
 * and mode.
 */
package com.dorvania.check;

import android.content.Context;

import com.dorvania.yicamera.R;

public class  InternetCheckResponse {

    /**
     * An HTML line break followed by a newline, kept as a plain string constant.
     */
    public static final String RESPONSE_PREFIX_RESULT_TOKEN = "<br>\n";
    public static final String RESPONSE_PREFIX_IOTC_INITIALIZE = "IOTC_Initialize(): ";
    /**
     * Same text as the session-check and connect OK values, but each from() compares only against
     * its own constant, so changing one affects only its enum.
     */
    public static final String RESPONSE_RESULT_IOTC_INITIALIZE_OK = "OK(0)";


    public static final String RESPONSE_PREFIX_IOTC_SESSION_CHECK = "IOTC_Session_Check(): ";
    public static final String RESPONSE_RESULT_IOTC_SESSION_CHECK_OK = "OK(0)";

    /**
     * The JSON-form connect constants; "null" here is a four-letter literal string, not a Java
     * null reference.
     */
    public static final String RESPONSE_PREFIX_IOTC_CONNECT_JSON = "Err";
    public static final String RESPONSE_JSON_RESULT_CONNECT_OK = "null";
    public static final String RESPONSE_PREFIX_IOTC_CONNECT = "IOTC_Connect(): ";
    public static final String RESPONSE_RESULT_IOTC_CONNECT_OK = "OK(0)";
    /**
     * from() must see this text exactly, including the "(-10)" suffix, to yield the unlicensed
     * result.
     */
    public static final String RESPONSE_RESULT_IOTC_CONNECT_IOTC_ER_UNLICENSE = "IOTC_ER_UNLICENSE(-10)";


    /**
     * Label prefixes end in ": ", so a value read after one must not include the label or the
     * space.
     */
    public static final String RESPONSE_PREFIX_ISSECURE = "isSecure: ";
    public static final String RESPONSE_PREFIX_NATTYPE = "NatType: ";
    public static final String RESPONSE_PREFIX_GID = "GID: ";
    public static final String RESPONSE_PREFIX_UID = "UID: ";
    public static final String RESPONSE_PREFIX_PID = "PID: ";
    public static final String RESPONSE_PREFIX_VID = "VID: ";
    public static final String RESPONSE_PREFIX_CORD = "CorD: ";
    public static final String RESPONSE_PREFIX_IOTC_GET_VERSION = "IOTC_Get_Version(): ";

    public static final String RESPONSE_PREFIX_MODE = "Mode: ";
    /**
     * The JSON-form labels drop the trailing ": " that their text-form counterparts carry.
     */
    public static final String RESPONSE_PREFIX_MODE_JSON = "Mode";
    public static final String RESPONSE_RESULT_MODE_P2P = "P2P";
    public static final String RESPONSE_RESULT_MODE_RELAY = "RELAY";
    public static final String RESPONSE_RESULT_MODE_WAIT = "WAIT";

    public static final String RESPONSE_PREFIX_RX_PACKETCOUNT = "RX_PacketCount: ";

    public static final String RESPONSE_PREFIX_REMOTEIP = "RemoteIP: ";
    public static final String RESPONSE_PREFIX_REMOTEIP_JSON = "RemoteIP";
    public static final String RESPONSE_PREFIX_REMOTEPORT = "RemotePort: ";
    public static final String RESPONSE_PREFIX_REMOTE_IOTCVERSION = "Remote_IOTCVersion: ";
    public static final String RESPONSE_PREFIX_TX_PACKETCOUNT = "TX_PacketCount: ";


    public enum RESPONSE_RESULT_IOTC_INITIALIZE {
        RESPONSE_RESULT_IOTC_INITIALIZE_OK,
        RESPONSE_RESULT_IOTC_INITIALIZE_UNKNOWN;

        public static RESPONSE_RESULT_IOTC_INITIALIZE from(String strValue) {
            // compareTo == 0 means exact, case-sensitive equality: "OK(0) " with a trailing space
            // or "ok(0)" gives UNKNOWN. A null strValue throws NullPointerException rather than
            // giving UNKNOWN.
            if(strValue.compareTo(InternetCheckResponse.RESPONSE_RESULT_IOTC_INITIALIZE_OK) == 0) {
                return RESPONSE_RESULT_IOTC_INITIALIZE_OK;
            }

            return RESPONSE_RESULT_IOTC_INITIALIZE_UNKNOWN;
        }

        /**
         * Overrides Enum's default, so the OK constant prints as "OK(0)" instead of its constant
         * name, and from(toString()) gives back OK. The UNKNOWN constant prints "UNKNOWN", which
         * from() also maps back to UNKNOWN.
         */
        public String toString() {
            String strValue = "UNKNOWN";
            switch (this) {
                case RESPONSE_RESULT_IOTC_INITIALIZE_OK:
                    strValue = InternetCheckResponse.RESPONSE_RESULT_IOTC_INITIALIZE_OK;
                    break;
                case RESPONSE_RESULT_IOTC_INITIALIZE_UNKNOWN:
                    strValue = "UNKNOWN";
                    break;
            }
            return strValue;
        }

        public String toInfoString(Context context) {
            // The unknown message is the default and only OK overwrites it, so any constant added
            // without a case shows the unknown text.
            String strInfo = context.getString(R.string.checknet_error_internet_response_result_unknown);
            switch (this) {
                case RESPONSE_RESULT_IOTC_INITIALIZE_OK:
                    strInfo = context.getString(R.string.checknet_error_internet_response_result_ok);
                    break;
            }
            return strInfo;
        }
    }

    public enum RESPONSE_RESULT_IOTC_SESSION_CHECK {
        RESPONSE_RESULT_IOTC_SESSION_CHECK_OK,
        RESPONSE_RESULT_IOTC_SESSION_CHECK_UNKNOWN;

        public static RESPONSE_RESULT_IOTC_SESSION_CHECK from(String strValue) {
            // Same exact-match rule as the initialize result: anything other than "OK(0)" falls to
            // UNKNOWN.
            if(strValue.compareTo(InternetCheckResponse.RESPONSE_RESULT_IOTC_SESSION_CHECK_OK) == 0) {
                return RESPONSE_RESULT_IOTC_SESSION_CHECK_OK;
            }

            return RESPONSE_RESULT_IOTC_SESSION_CHECK_UNKNOWN;
        }

        public String toString() {
            String strValue = "UNKNOWN";
            switch (this) {
                case RESPONSE_RESULT_IOTC_SESSION_CHECK_OK:
                    strValue = InternetCheckResponse.RESPONSE_RESULT_IOTC_SESSION_CHECK_OK;
                    break;
                case RESPONSE_RESULT_IOTC_SESSION_CHECK_UNKNOWN:
                    strValue = "UNKNOWN";
                    break;
            }
            return strValue;
        }

        public String toInfoString(Context context) {
            String strInfo = context.getString(R.string.checknet_error_internet_response_result_unknown);
            switch (this) {
                case RESPONSE_RESULT_IOTC_SESSION_CHECK_OK:
                    strInfo = context.getString(R.string.checknet_error_internet_response_result_ok);
                    break;
            }
            return strInfo;
        }
    }

    public enum RESPONSE_RESULT_IOTC_CONNECT {
        RESPONSE_RESULT_IOTC_CONNECT_OK,
        RESPONSE_RESULT_IOTC_CONNECT_IOTC_ER_UNLICENSE,
        RESPONSE_RESULT_IOTC_CONNECT_UNKNOWN;

        public static RESPONSE_RESULT_IOTC_CONNECT from(String strValue) {
            if(strValue.compareTo(InternetCheckResponse.RESPONSE_RESULT_IOTC_CONNECT_OK) == 0) {
                return RESPONSE_RESULT_IOTC_CONNECT_OK;
            } else if(strValue.compareTo(InternetCheckResponse.RESPONSE_RESULT_IOTC_CONNECT_IOTC_ER_UNLICENSE) == 0) {
                return RESPONSE_RESULT_IOTC_CONNECT_IOTC_ER_UNLICENSE;
            }

            return RESPONSE_RESULT_IOTC_CONNECT_UNKNOWN;
        }

        public String toString() {
            // There is no case for UNKNOWN; this initial value covers it.
            String strValue = "UNKNOWN";
            switch (this) {
                case RESPONSE_RESULT_IOTC_CONNECT_OK:
                    strValue = InternetCheckResponse.RESPONSE_RESULT_IOTC_CONNECT_OK;
                    break;
                case RESPONSE_RESULT_IOTC_CONNECT_IOTC_ER_UNLICENSE:
                    strValue = InternetCheckResponse.RESPONSE_RESULT_IOTC_CONNECT_IOTC_ER_UNLICENSE;
                    break;
            }
            return strValue;
        }

        public String toInfoString(Context context) {
            String strInfo = context.getString(R.string.checknet_error_internet_response_result_unknown);
            switch (this) {
                case RESPONSE_RESULT_IOTC_CONNECT_OK:
                    strInfo = context.getString(R.string.checknet_error_internet_response_result_ok);
                    break;
                case RESPONSE_RESULT_IOTC_CONNECT_IOTC_ER_UNLICENSE:
                    // Only the connect enum has a distinct failure message; every other unmatched
                    // value uses the generic unknown text.
                    strInfo = context.getString(R.string.checknet_error_internet_response_result_connect_iotc_er_unlicense);
                    break;
            }
            return strInfo;
        }
    }

    public enum RESPONSE_RESULT_MODE {
        /**
         * Codes 0 to 3 are fixed by the constructor arguments, and from(int) and getValue() must
         * stay in step with them.
         */
        RESPONSE_RESULT_MODE_P2P(0),
        RESPONSE_RESULT_MODE_RELAY(1),
        RESPONSE_RESULT_MODE_WAIT(2),
        RESPONSE_RESULT_MODE_UNKNOWN(3);
        /**
         * The initializer 3 is always replaced, because every constant passes a value to the
         * constructor.
         */
        private int value = 3;

        private RESPONSE_RESULT_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static RESPONSE_RESULT_MODE from(int value) {
            // Any code other than 0, 1 or 2 gives UNKNOWN. For example, -1, 3 and 7 all map to
            // UNKNOWN.
            switch (value) {
                case 0:
                    return RESPONSE_RESULT_MODE_P2P;
                case 1:
                    return RESPONSE_RESULT_MODE_RELAY;
                case 2:
                    return RESPONSE_RESULT_MODE_WAIT;
                default:
                    return RESPONSE_RESULT_MODE_UNKNOWN;
            }
        }

        // Unknown unless nValue is non-zero and the info mode is valid; info mode 1 means relay
        public static RESPONSE_RESULT_MODE fromInfoRespData(int nValue, int nSInfoMode) {
            // Traces: (5, 1) gives RELAY, while (5, 0) and (5, 2) give P2P. Both (0, 1) and (5,
            // -1) give UNKNOWN. WAIT is never returned here.
            if(nValue != 0 && nSInfoMode >= 0) {
                if(nSInfoMode == 1) {
                    return RESPONSE_RESULT_MODE_RELAY;
                }
                return RESPONSE_RESULT_MODE_P2P;
            }
            return RESPONSE_RESULT_MODE_UNKNOWN;
        }

        /**
         * This overload takes text, unlike from(int) above. The match is case-sensitive, so "p2p"
         * or "Relay" gives UNKNOWN, and a null argument throws.
         */
        public static RESPONSE_RESULT_MODE from(String strValue) {
            if(strValue.compareTo(InternetCheckResponse.RESPONSE_RESULT_MODE_P2P) == 0) {
                return RESPONSE_RESULT_MODE_P2P;
            } else if(strValue.compareTo(InternetCheckResponse.RESPONSE_RESULT_MODE_RELAY) == 0) {
                return RESPONSE_RESULT_MODE_RELAY;
            } else if(strValue.compareTo(InternetCheckResponse.RESPONSE_RESULT_MODE_WAIT) == 0) {
                return RESPONSE_RESULT_MODE_WAIT;
            }

            return RESPONSE_RESULT_MODE_UNKNOWN;
        }

        public String toString() {
            // Every mode constant has a case here, so the initial "UNKNOWN" only matters if a
            // constant is added without one.
            String strValue = "UNKNOWN";
            switch (this) {
                case RESPONSE_RESULT_MODE_P2P:
                    strValue = InternetCheckResponse.RESPONSE_RESULT_MODE_P2P;
                    break;
                case RESPONSE_RESULT_MODE_RELAY:
                    strValue = InternetCheckResponse.RESPONSE_RESULT_MODE_RELAY;
                    break;
                case RESPONSE_RESULT_MODE_WAIT:
                    strValue = InternetCheckResponse.RESPONSE_RESULT_MODE_WAIT;
                    break;
                case RESPONSE_RESULT_MODE_UNKNOWN:
                    strValue = "UNKNOWN";
                    break;
            }
            return strValue;
        }

        public String toInfoString(Context context) {
            // The mode enum defaults to its own unknown-mode message rather than the generic
            // unknown result message used by the other enums.
            String strInfo = context.getString(R.string.checknet_error_internet_response_result_mode_unknown);
            switch (this) {
                case RESPONSE_RESULT_MODE_P2P:
                    strInfo = context.getString(R.string.checknet_error_internet_response_result_mode_p2p);
                    break;
                case RESPONSE_RESULT_MODE_RELAY:
                    strInfo = context.getString(R.string.checknet_error_internet_response_result_mode_relay);
                    break;
                case RESPONSE_RESULT_MODE_WAIT:
                    strInfo = context.getString(R.string.checknet_error_internet_response_result_mode_wait);
                    break;
            }
            return strInfo;
        }
    }

    /**
     * Positions 0, 1 and 2 are distinct and contiguous.
     */
    public static final int RESPONSE_JSON_INDEX_CONNECT = 0;
    public static final int RESPONSE_JSON_INDEX_REMOTEIP = 1;
    public static final int RESPONSE_JSON_INDEX_MODE = 2;

}
