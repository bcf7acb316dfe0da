/*
 * Fetches the signed-in user's awards and gift-pack coupons from the cloud API and signs award
 * delivery details, all with that user's token and secret read from UserManager. Each request
 * parses the JSON "data" array with Gson and counts as successful only when the response's "code"
 * is 20000. Awards go to a caller's Callback; coupons open a dialog directly and failures are only
 * logged.
 */
package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.AwardsAllocateResult;
import com.dorvania.yicamera.bean.gson.BonusCouponInfo;
import com.dorvania.yicamera.fragment.GiftPackDialogFragment;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.log.AntsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's part in the cloud service's activities: the awards the user won.
 */
public class ActivityHelper {
    private static final String TAG = "ActivityHelper";

    /**
     * The code is the HTTP status when the request itself fails and the response's "code"
     * otherwise; result is null unless success is true.
     */
    public interface Callback<T> {
        void onResult(boolean success, int code, T result);
    }

    /**
     * The user's awards, newest first (AwardsAllocateResult's order). Code 20000 succeeds; a failed
     * request or any other code fails with that code.
     */
    public static void queryAwards(final Callback<List<AwardsAllocateResult>> callback) {
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryAwardResult(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "queryAwards failure statusCode=" + statusCode);
                callback.onResult(false, statusCode, null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                // A response without a "code" field reads as -1, so it is reported as a failure
                // with code -1.
                int code = response.optInt("code", -1);
                if (code != 20000) {
                    callback.onResult(false, code, null);
                    return;
                }
                JSONArray data = response.optJSONArray("data");
                // A successful response without a "data" array yields an empty list rather than
                // null, so a caller can always iterate the result when success is true.
                List<AwardsAllocateResult> awards = data == null ? new ArrayList<AwardsAllocateResult>()
                        : new Gson().<List<AwardsAllocateResult>>fromJson(data.toString(), new TypeToken<List<AwardsAllocateResult>>() {
                }.getType());
                // Sorts the parsed list in place by AwardsAllocateResult's natural ordering, which
                // Collections.sort requires it to provide through Comparable.
                Collections.sort(awards);
                callback.onResult(true, code, awards);
            }
        });
    }

    /** A screen of the cloud's activities has finished: its stop is reported. */
    public static void onFinish(android.app.Activity activity) {
        StatisticHelper.reportActivityStop(activity);
    }
    /** Shows the gift pack dialog with the gift pack's coupons as the server lists them. */
    public static void openGiftPack(final androidx.fragment.app.FragmentActivity activity, final boolean cancelable) {
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryGiftPackGifts(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "openGiftPack failure statusCode=" + statusCode);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                // The dialog is skipped when the code is not 20000, the data is missing or the
                // activity is already finishing; no case here tells the caller, and nothing is
                // retried.
                if (response.optInt("code", -1) != 20000 || data == null || activity.isFinishing()) {
                    return;
                }
                List<BonusCouponInfo> coupons = new Gson().fromJson(data.toString(), new TypeToken<List<BonusCouponInfo>>() {
                }.getType());
                GiftPackDialogFragment dialog = GiftPackDialogFragment.newInstance(null, null, coupons);
                dialog.setCancelable(cancelable);
                // The "gift_pack" tag names the dialog within the activity's support fragment
                // manager.
                dialog.show(activity.getSupportFragmentManager(), "gift_pack");
            }
        });
    }

    /** The signature of an award's delivery details, signed with the signed-in user's token. */
    public static String getAwardSignature(String actResultId, String deliveryName, String deliveryMobile, String deliveryAddress) {
        User user = UserManager.getInstance().getUser();
        // LinkedHashMap keeps the keys in insertion order, so signParams receives userid first and
        // deliveryAddress last on every call.
        java.util.LinkedHashMap<String, String> map = new java.util.LinkedHashMap<>();
        map.put("userid", user.getUserAccount());
        map.put("actResultId", actResultId);
        map.put("deliveryName", deliveryName);
        map.put("deliveryMobile", deliveryMobile);
        map.put("deliveryAddress", deliveryAddress);
        // The signing key is the user's token and token secret joined by "&", for example
        // "tok&sec".
        return new com.dorvania.yicamera.http.AccountApi().signParams(map, user.getUserToken() + "&" + user.getUserTokenSecret());
    }
}
