// Stand-in for the Xiaomi account OAuth SDK's open API (a sign-in service, not served): the profile
// of the account signed in, for its access token.
package com.xiaomi.account.openauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeApi {

    public static String doHttpGet(Context context, String path, long appId, String accessToken, String macKey,
            String macAlgorithm) throws XMAuthericationException {
        try {
            return answer(path, accessToken);
        } catch (JSONException e) {
            throw new XMAuthericationException(e.getMessage());
        }
    }

    private static String answer(String path, String accessToken) throws JSONException {
        String userId = XiaomiOAuthorize.answerUserId;
        if (!"/user/profile".equals(path) || userId == null || !accessToken.equals("token-" + userId)) {
            return new JSONObject().put("code", 96008).toString();
        }
        JSONObject data = new JSONObject().put("userId", userId).put("miliaoNick", XiaomiOAuthorize.answerNick)
                .put("miliaoIcon_320", "");
        return new JSONObject().put("code", 0).put("data", data).toString();
    }
}
