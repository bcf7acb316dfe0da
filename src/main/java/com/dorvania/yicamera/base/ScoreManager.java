package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.GetUserScoreResponse;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.google.gson.Gson;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

/**
 * The signed-in user's security scores, one entry a day, as the cloud service keeps them.
 */
public class ScoreManager {
    private static final String TAG = "ScoreManager";
    private static final ScoreManager instance = new ScoreManager();

    private ScoreManager() {
    }

    public static ScoreManager getInstance() {
        return instance;
    }

    /**
     * Code 20000 hands the parsed reply to onSuccess; a failed request or any other code goes to
     * onFailure with that code.
     */
    public void getUserScore(final HttpClientCallback<GetUserScoreResponse> callback) {
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryUserScore(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getUserScore failure statusCode=" + statusCode);
                callback.onFailure(statusCode, null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onSuccess(code, new Gson().fromJson(response.toString(), GetUserScoreResponse.class));
                } else {
                    callback.onFailure(code, null);
                }
            }
        });
    }
}
