// Stands for the miio local SDK (Xiaomi's LAN device library, native and not served; a plain
// stand-in for the devices it talks to): no Xiaomi device is on this network, so a device list
// comes back empty, a call to a device or for its token times out, and a smart-config broadcast
// that no device hears is stopped or times out.
package com.xiaomi.miio;

import java.net.InetAddress;

public class MiioLocalAPI {
    private static final String NO_ANSWER = "{\"code\":" + MiioLocalErrorCode.TIMEOUT.getCode() + "}";

    public static void async_rpc(String ip, String body, long did, String token, MiioLocalRpcResponse response) {
        response.onResponse(NO_ANSWER);
    }

    public static void async_get_token(String ip, MiioLocalRpcResponse response, int retries) {
        response.onResponse(NO_ANSWER);
    }

    public static void async_device_list(InetAddress broadcast, MiioLocalDeviceListResponse response) {
        response.onResponse(new MiioLocalDeviceListResult(MiioLocalErrorCode.SUCCESS));
    }

    public static void do_smart_config(String ssid, String password, String bssid, String capabilities, String pkmac,
                                       String setupCode, long salt, int uid, MiioLocalResponse response) {
        response.onResponse(new MiioLocalResult(MiioLocalErrorCode.TIMEOUT));
    }

    public static void async_smart_config_with_uid(String ssid, String password, String bssid, String capabilities,
                                                   int uid, MiioLocalResponse response) {
        response.onResponse(new MiioLocalResult(MiioLocalErrorCode.TIMEOUT));
    }

    public static void stop_smart_config() {
    }
}
