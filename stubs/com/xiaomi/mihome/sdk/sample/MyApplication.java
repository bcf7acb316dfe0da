// Stand-in for the MiHome SDK sample app's application (outside code, not served): hands its Mi Home
// API on to the tree's own MiAccountApi and MiHomeLocalApi, for the Mi account that the sample signed in.
package com.xiaomi.mihome.sdk.sample;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.MiAccountProfile;
import com.xiaomi.mihome.sdk.internal.MiAccountApi;
import com.xiaomi.mihome.sdk.internal.MiHomeLocalApi;

public class MyApplication {
    /** Set by the sample's Mi account sign-in. */
    public static Context sContext;
    public static long sClientId;
    public static String sAccessToken;
    public static String sMacKey;
    public static String sMacAlgorithm;

    /** The smart configs asked for ("ssid pkmac uid"), as a device hearing them would take them. */
    public static final List<String> sSmartConfigs = new ArrayList<String>();

    public static MiHomeApi getMiHomeApi() {
        return new MiHomeApi();
    }

    public static class MiHomeApi {
        public void getMiAccountProfile(MiHomeCallback<MiAccountProfile> callback) {
            new MiAccountApi(sContext, sClientId, sAccessToken, sMacKey, sMacAlgorithm).getMiAccountProfile(callback);
        }

        public void startSmartConfig(String ssid, String pwd, String bmac, String capabilities, String pkmac,
                String setupcode, long salt, int uid, MiHomeCallback<Void> callback) {
            sSmartConfigs.add(ssid + " " + pkmac + " " + uid);
            new MiHomeLocalApi(sContext).startSmartConfig(ssid, pwd, bmac, capabilities, pkmac, setupcode, salt, uid,
                    callback);
        }
    }
}
