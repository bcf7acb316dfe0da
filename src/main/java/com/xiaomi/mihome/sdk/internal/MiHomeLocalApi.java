/*
 * Wraps the native miio LAN calls: sending an RPC to a device, fetching a device token, listing
 * devices by broadcast, and starting or stopping Wi-Fi smart config. RPC and token replies are
 * JSON strings that go through handleResponse, where a JSONParser turns the "result" value into
 * the callback's type and the reply's code picks onSuccess or onFailure. The device list is built
 * from a typed result and its callbacks are posted to the main looper. The other methods call the
 * callback directly from the reply handler.
 */
package com.xiaomi.mihome.sdk.internal;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.LocalDevice;
import com.xiaomi.mihome.sdk.api.model.LocalTokenInfo;
import com.xiaomi.mihome.sdk.internal.util.ThreadPool;
import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalDeviceListResponse;
import com.xiaomi.miio.MiioLocalDeviceListResult;
import com.xiaomi.miio.MiioLocalErrorCode;
import com.xiaomi.miio.MiioLocalResponse;
import com.xiaomi.miio.MiioLocalResult;
import com.xiaomi.miio.MiioLocalRpcResponse;
import com.xiaomi.miio.MiioLocalRpcResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class  MiHomeLocalApi {

    private static final String TAG = "mihome-sdk";

    private Context mContext;

    public MiHomeLocalApi(Context context) {
        mContext = context;
    }

    /**
     * Converts the text of the reply's result value into the callback type; a JSONException thrown
     * here makes handleResponse report -1001.
     */
    private interface JSONParser<T> {
        T parse(String jsonResponse) throws JSONException;
    }

    public void rpcDevice(String ip, long did, String token, String method, String params,
            final MiHomeCallback<String> callback) {
        // The request body is {"method": method, "params": params, "id": 1}. params is put as a
        // string value, so it is serialized in quotes rather than as nested JSON.
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("method", method);
            bodyObj.put("params", params);
            bodyObj.put("id", 1);
        } catch (JSONException e) {
            // do nothing
        }

        MiioLocalAPI.async_rpc(ip, bodyObj.toString(), did, token, new MiioLocalRpcResponse() {

            @Override
            public void onResponse(final String repsonseStr) {
                handleResponse(repsonseStr, new JSONParser<String>() {

                    @Override
                    public String parse(String jsonResponse) throws JSONException {
                        // Passes the result through as text, so an object or array result arrives
                        // as its JSON string.
                        return jsonResponse;
                    }
                }, callback);
            }
        });
    }

    public void fetchToken(String ip, final MiHomeCallback<LocalTokenInfo> callback) {
        MiioLocalAPI.async_get_token(ip, new MiioLocalRpcResponse() {

            @Override
            public void onResponse(final String repsonseStr) {
                handleResponse(repsonseStr, new JSONParser<LocalTokenInfo>() {

                    @Override
                    public LocalTokenInfo parse(String jsonResponse) throws JSONException {
                        LocalTokenInfo token = new LocalTokenInfo();
                        JSONObject jsonObj = new JSONObject(jsonResponse);
                        token.mDid = jsonObj.optString("did");
                        token.mToken = jsonObj.optString("token");
                        return token;
                    }
                }, callback);
            }
        }, 9);

    }

    public void getDeviceList(final MiHomeCallback<List<LocalDevice>> callback) {

        try {
            // Both the broadcast address lookup and the call itself can throw IOException, which
            // is reported as Integer.MIN_VALUE.
            MiioLocalAPI.async_device_list(getBroadcastAddress(), new MiioLocalDeviceListResponse() {

                @Override
                public void onResponse(final MiioLocalDeviceListResult result) {
                    if (result.code == MiioLocalErrorCode.SUCCESS) {
                        // Each entry's fields are copied into a LocalDevice; an empty result list
                        // gives an empty device list on success.
                        final List<LocalDevice> deviceList = new ArrayList<LocalDevice>();
                        List<MiioLocalRpcResult> list = result.list;
                        int len = list.size();
                        for (int i=0; i<len; i++) {
                            MiioLocalRpcResult item = list.get(i);
                            LocalDevice device = new LocalDevice();
                            device.mDid = item.did;
                            device.mIp = item.ip;
                            device.mToken = item.token;
                            device.mData = item.data;
                            deviceList.add(device);
                        }
                        if (callback != null) {
                            // A Handler on the main looper delivers the callback on the UI thread,
                            // whichever thread runs onResponse.
                            Handler uiHandler = new Handler(mContext.getMainLooper());
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onSuccess(deviceList);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            Handler uiHandler = new Handler(mContext.getMainLooper());
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFailure(result.code.getCode(), null);
                                }
                            });
                        }
                    }
                }
            });
        } catch (IOException e) {
            if (callback != null) {
                Handler uiHandler = new Handler(mContext.getMainLooper());
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onFailure(Integer.MIN_VALUE, null);
                    }
                });
            }
        }

    }

    public void startSmartConfig(final String ssid, final String pwd, final String bmac, final String capabilities,
            final String pkmac, final String setupcode, final long salt, final int uid, final MiHomeCallback<Void> callback ) {
        
        // Runs on the shared pool, and the callback is invoked from the response without switching
        // to the main thread.
        ThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                MiioLocalAPI.do_smart_config(ssid, pwd, bmac, capabilities, pkmac, setupcode, salt, uid, new MiioLocalResponse() {
                    
                    @Override
                    public void onResponse(MiioLocalResult result) {
                        if (result.code == MiioLocalErrorCode.SUCCESS) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(result.code.getCode(), null);
                            }
                        }
                        
                    }
                });
                
            }
        });

    }

    public void stopSmartConfig() {
        MiioLocalAPI.stop_smart_config();
    }

    private InetAddress getBroadcastAddress() throws UnknownHostException {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * code is read with optInt, so a reply without a code counts as 0 and is treated as success
     * when it carries a result. For example, {"code":0,"result":{"did":"1"}} hands the text of the
     * result object to the parser, and {"code":-5} calls onFailure(-5, null).
     */
    private <T> void handleResponse(String responseStr, JSONParser<T> parser,
            MiHomeCallback<T> callback) {
        try {
            JSONObject response = new JSONObject(responseStr);
            int code = response.optInt("code");
            switch (code) {
            case 0: {
                Object resultObj = response.opt("result");
                if (resultObj == null) {
                    throw new JSONException("No value for result");
                }
                // With a null parser, success is still reported, carrying null.
                if (callback != null) {
                    // An absent result is reported through onFailure with -1001 below.
                    callback.onSuccess(parser != null ? parser.parse(resultObj.toString()) : null);
                }

                break;
            }
            // Any nonzero code is passed to the callback unchanged.
            default: {
                if (callback != null) {
                    callback.onFailure(code, null);
                }

                break;
            }
            }
        } catch (JSONException e) {
            if (callback != null) {
                // -1001 means the response was not valid JSON, had no result, or the parser
                // rejected the result.
                callback.onFailure(-1001, null);
            }
        }
    }
}
