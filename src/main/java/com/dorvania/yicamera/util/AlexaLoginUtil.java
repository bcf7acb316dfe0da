/*
 * Holds one lazily created helper that builds authorization requests for linking the account to a
 * voice service. getInstance must run first, because it creates both the instance and the static
 * authWorkflow from the first Context it receives; later calls return the same instance and ignore
 * their Context. authorize, authorizeDevice and authorizeProfile each return silently while
 * authWorkflow is null. The two request builders read codeChallenge and codeVerifier as they are
 * at call time, so callers must set both beforehand.
 */
package com.dorvania.yicamera.util;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.syvolin.log.AntsLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaLoginUtil {

    public static String PRODUCT_ID = "INSERT YOUR PRODUCT ID FROM AMAZON DEVELOPER CONSOLE";
    public static String DEVICE_SERIAL_NUMBER = "INSERT UNIQUE DSN FOR YOUR DEVICE";

    /**
     * Both request builders pass this pair together with the AUTHORIZATION_CODE grant type; it
     * starts empty.
     */
    public static String codeChallenge = "";
    public static String codeVerifier = "";

    private static final String TAG = "AlexaLoginUtil";

    private static AlexaLoginUtil instance = null;
    private static com.amazon.identity.auth.device.api.workflow.a_2 authWorkflow;

    public static AlexaLoginUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (AlexaLoginUtil.class) {
                if (instance == null) {
                    instance = new AlexaLoginUtil();
                    authWorkflow = com.amazon.identity.auth.device.api.workflow.a_2.a(context);
                }
            }
        }
        return instance;
    }

    public void release() {
        if (authWorkflow != null) {
            authWorkflow.b();
        }
    }

    private AlexaLoginUtil() {
    }

    public void authorize(com.amazon.identity.auth.device.api.authorization.b_2 cb) {
        // A null callback is ignored rather than passed on.
        if (authWorkflow != null && cb != null) {
            authWorkflow.a(cb);
        }
    }

    public void authorizeDevice() {
        if (authWorkflow == null) {
            return;
        }

        // Builds {"productID": PRODUCT_ID, "productInstanceAttributes": {"deviceSerialNumber":
        // DEVICE_SERIAL_NUMBER}}, which goes with the second scope string.
        JSONObject productMetadata = new JSONObject();
        try {
            productMetadata.put("deviceSerialNumber", DEVICE_SERIAL_NUMBER);

            JSONObject productMap = new JSONObject();
            productMap.put("productInstanceAttributes", productMetadata);
            productMap.put("productID", PRODUCT_ID);

            AuthorizeRequest aq = new AuthorizeRequest.a_2(authWorkflow)
                    .a(com.amazon.identity.auth.device.api.authorization.m.a("alexa:voice_service:pre_auth"),
                            com.amazon.identity.auth.device.api.authorization.m.a("alexa:all", productMap)).a(AuthorizeRequest.GrantType.AUTHORIZATION_CODE).a(codeChallenge, codeVerifier).a();
            com.amazon.identity.auth.device.api.authorization.a_2.a(aq);
        } catch (JSONException e) {
            AntsLog.e(TAG, "Login: " + e.toString());
        }
    }

    public void authorizeProfile() {
        if (authWorkflow == null) {
            return;
        }
        // Unlike authorizeDevice, this request carries no product metadata and has no JSON step
        // that can fail.
        AuthorizeRequest aq = new AuthorizeRequest.a_2(authWorkflow)
                .a(com.amazon.identity.auth.device.api.authorization.k.a(), com.amazon.identity.auth.device.api.authorization.k.c()).a(codeChallenge, codeVerifier)
                .a(AuthorizeRequest.GrantType.AUTHORIZATION_CODE).a();
        com.amazon.identity.auth.device.api.authorization.a_2.a(aq);


    }
}
