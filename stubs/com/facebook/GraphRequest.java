// Stands for the Facebook SDK's Graph request (sign-in SDK, a plain stand-in). The "me" request
// answers from the current profile of the token's user: its id, name and picture.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Parameters are kept but never read; the SDK uses the fields parameter to choose what the
     * Graph API returns.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread. */
    public void executeAsync() {
        // Answered from the local current profile, not sent to the Graph API over the network as
        // in the SDK.
        final GraphResponse response = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse me() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("The access token is not valid"));
        }
        if (profile == null || !profile.getId().equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError("No profile for this user"));
        }
        try {
            JSONObject picture = new JSONObject().put("data",
                    new JSONObject().put("url", profile.getProfilePictureUri(50, 50).toString()));
            JSONObject me = new JSONObject()
                    .put("id", profile.getId())
                    .put("name", profile.getName())
                    .put("picture", picture);
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
