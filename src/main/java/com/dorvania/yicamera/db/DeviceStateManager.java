package com.dorvania.yicamera.db;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AccountRecord;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.room.AppDataBase;
import com.syvolin.log.AntsLog;

import java.util.List;

import org.json.JSONObject;

/**
 * 设备通知表
 */
public class DeviceStateManager {
    private static final String TAG = "DeviceStateManager";

    /**
     * Returns the user's newest stored record, or null when there is none.
     */
    public static AccountRecord getLatestMessage() {
        List<AccountRecord> list = AppDataBase.Companion.getInstance().deviceStateDao().getMessages(UserManager.getInstance().getUser().getUserAccount());
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static List<AccountRecord> getMessagesInRange(long from, long to, int type, int subtype) {
        return AppDataBase.Companion.getInstance().deviceStateDao().queryMessages(UserManager.getInstance().getUser().getUserAccount(), from, to, type, subtype);
    }

    public static void syncMessages(final ResultCallback<List<AccountRecord>> callback) {
        // Outside the China server region no request is made and the callback fails at once.
        if (!RegionConfig.isChinaServer()) {
            callback.onFailure();
            return;
        }
        // Times are in seconds. With stored rows the window starts one second after the newest
        // stored time, so that record is not fetched again; with none it reaches back 90 days, 90
        // * 24 * 3600 = 7,776,000 seconds.
        long now = System.currentTimeMillis() / 1000L;
        long max = getMaxTime();
        long start = max > 0 ? (max + 1) : (now - 90 * 24 * 3600);
        User user = UserManager.getInstance().getUser();
        CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        client.getMessageList(start, now, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String responseBody) {
                // This handler receives non-JSON responses and treats them as failures.
                callback.onFailure();
                AntsLog.d(TAG, "------------onYiFailure : statusCode = " + statusCode);
                AntsLog.d(TAG, "------------onYiFailure : response = " + responseBody);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                List<AccountRecord> list = AccountRecord.parseList(response);
                // Records are saved only when the parsed list is non-empty, but the callback still
                // receives the list as parsed.
                if (list != null && !list.isEmpty()) {
                    AppDataBase.Companion.getInstance().deviceStateDao().saveMessages(list);
                }
                callback.onSuccess(list);
                AntsLog.d(TAG, "------------ onYiSuccess " + list.size());
            }
        });
    }

    /**
     * Unread means read = 0 for type 4 and sub_type 1 only.
     */
    public static boolean hasUnread() {
        return AppDataBase.Companion.getInstance().deviceStateDao().countMessages(UserManager.getInstance().getUser().getUserAccount(), 4, 1) > 0;
    }

    public static long getMaxTime() {
        return AppDataBase.Companion.getInstance().deviceStateDao().getLatestTime(UserManager.getInstance().getUser().getUserAccount());
    }

    public static void markAllRead() {
        AppDataBase.Companion.getInstance().deviceStateDao().deleteMessages(UserManager.getInstance().getUser().getUserAccount());
    }

}
