/*
 * Holds one account-scoped record decoded from a server JSON response. parseList turns the "data"
 * field into a list with Gson, then stamps every item with the current user's account and a
 * composite uniqueKey built from that account and the item's own fields.
 */
package com.dorvania.yicamera.bean;

import com.dorvania.yicamera.base.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountRecord {
    public static final int TYPE_PHOTO_ALBUM = 1;
    public static final int TYPE_VIDEO = 4;

    public String uniqueKey = "";

    public int type = 0;
    public int status = 0;
    public long timestamp = 0;
    public String name = "";
    public String deviceId = "";
    public String content = "";

    public String account = "";
    public int flag = 0;
    public String remark = "";

    /**
     * When json is null or has no "data", an empty list is returned. Otherwise whatever Gson
     * yields is returned, and a null result skips the stamping loop. The user's account is read
     * even when the list is empty.
     */
    public static List<AccountRecord> parseList(JSONObject json) {
        List<AccountRecord> records = new ArrayList<>();
        if (json != null && json.has("data")) {
            String dataStr = json.optString("data");
            Gson gson = new Gson();
            records = gson.fromJson(dataStr, new TypeToken<ArrayList<AccountRecord>>() {
            }.getType());
        }
        if (records != null) {
            String account = UserManager.getInstance().getUser().getUserAccount();
            for (AccountRecord item : records) {
                item.account = account;
                // Parts are joined with no separator. For example, account "a1", deviceId "d9",
                // type 4, status 0 and timestamp 1700 give "a1d9401700".
                item.uniqueKey = new StringBuilder(account).append(item.deviceId).append(item.type).append(item.status).append(item.timestamp).toString();
            }
        }
        return records;
    }
}
