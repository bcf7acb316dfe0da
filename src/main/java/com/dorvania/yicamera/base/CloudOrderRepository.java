package com.dorvania.yicamera.base;

import android.content.Context;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.FileUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's coupons on the cloud server: the list, a coupon by its code, and the
 * exchange of a code. Each answer comes back with the server's code and its data. Also where a
 * group camera's snapshot is kept, as the group screens call it.
 */
public class CloudOrderRepository {

    public interface ResultCallback<T> {
        void onResult(boolean success, int responseCode, T result);
    }

    private static final int OK = 20000;

    private static CloudApiClient2 client() {
        User user = UserManager.getInstance().getUser();
        return new CloudApiClient2(user.getUserToken(), user.getTokenSecret());
    }

    private static String userAccount() {
        return UserManager.getInstance().getUser().getUserAccount();
    }

    public static void getUserCoupons(final ResultCallback<List<UserCouponInfo>> callback) {
        client().queryStorageCoupon(userAccount(), new Handler<List<UserCouponInfo>>(callback) {
            @Override
            List<UserCouponInfo> parse(JSONObject json) {
                List<UserCouponInfo> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<UserCouponInfo>>() { }.getType());
                return list == null ? new ArrayList<UserCouponInfo>() : list;
            }
        });
    }

    public static void queryCoupon(String couponCode, final ResultCallback<UserCouponInfo> callback) {
        client().checkCoupon(userAccount(), couponCode, new Handler<UserCouponInfo>(callback) {
            @Override
            UserCouponInfo parse(JSONObject json) {
                return new Gson().fromJson(String.valueOf(json.optJSONObject("data")), UserCouponInfo.class);
            }
        });
    }

    public static void exchangeCoupon(String couponCode, final ResultCallback<Boolean> callback) {
        client().submitCoupon(userAccount(), couponCode, new Handler<Boolean>(callback) {
            @Override
            Boolean parse(JSONObject json) {
                return Boolean.TRUE;
            }
        });
    }

    /** Claims the gift pack's coupons for the signed-in user (the gift pack dialog's one tap). */
    public static void claimGiftPack(final ResultCallback<Boolean> callback) {
        client().fetchGiftPackGifts(userAccount(), new Handler<Boolean>(callback) {
            @Override
            Boolean parse(JSONObject json) {
                return Boolean.TRUE;
            }
        });
    }

    /** The snapshot file of a group's camera, in the signed-in user's data folder. */
    public static String getGroupSnapshotPath(String groupId, String uid) {
        File dir = new File(FileUtils2.getUserDataPath(AntsApplication.getAntsApplication()), "group");
        dir.mkdirs();
        return new File(dir, groupId + "_" + uid + ".jpg").getAbsolutePath();
    }

    /** The name of a coupon's service subtype: its days of recording. */
    public static String getServiceSubtypeName(Context context, int serviceSubtype) {
        return serviceSubtype + context.getString(R.string.cloud_payment_order_record_time_type);
    }

    /** Hands the server's code and the parsed data (when the code is success) to the callback. */
    private abstract static class Handler<T> extends JsonResponseHandler {
        private final ResultCallback<T> callback;

        Handler(ResultCallback<T> callback) {
            this.callback = callback;
        }

        abstract T parse(JSONObject json);

        @Override
        public void onJsonResult(int code, JSONObject response) {
            int responseCode = response.optInt("code", -1);
            if (responseCode == OK) {
                callback.onResult(true, responseCode, parse(response));
            } else {
                callback.onResult(false, responseCode, null);
            }
        }

        @Override
        public void onResult(int code, String response) {
            callback.onResult(false, code, null);
        }
    }
}
