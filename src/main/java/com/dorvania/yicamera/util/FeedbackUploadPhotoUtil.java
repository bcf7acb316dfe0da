/*
 * uploadNext is a chain that handles one photo per step: it asks the server for an upload address,
 * then PUTs the file, and only then starts the step for the next index. uploaded is shared by all
 * steps and is appended to one step at a time. When the index passes the end, the collected list
 * is posted. Every failure (a bad response, a non-JSON reply, a failed PUT) just moves on to the
 * next index, so the chain always reaches the end.
 */
package com.dorvania.yicamera.util;

import androidx.lifecycle.Lifecycle;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.event.StringListHolder;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.syvolin.base.RxBus;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the photos picked for a feedback, one after another, each to an upload address the
 * server gives (as the user icon is uploaded); then posts the uploaded addresses as a
 * StringListHolder on the RxBus, where the feedback screen sends them with its text. A photo that
 * fails is left out. Nothing is posted once the screen's lifecycle has ended.
 */
public class FeedbackUploadPhotoUtil {
    private static final String TAG = "FeedbackUploadPhotoUtil";
    private final Lifecycle lifecycle;
    private final List<String> uploaded = new ArrayList<>();

    public FeedbackUploadPhotoUtil(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void startUpload(List<String> photos) {
        // Indexing runs on a private copy, so later changes to the caller's list cannot shift the
        // chain.
        uploadNext(new ArrayList<>(photos), 0);
    }

    private void uploadNext(final List<String> photos, final int index) {
        // An empty list reaches this branch at once and posts an empty holder.
        if (index >= photos.size()) {
            // The lifecycle is checked only at the end; uploads still run after the screen is
            // destroyed.
            if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                RxBus.getInstance().post(new StringListHolder(uploaded));
            }
            return;
        }
        User user = UserManager.getInstance().getUser();
        new CloudApiClient(user.getUserToken(), user.getUserTokenSecret()).getImgUploadUrl(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                final String url = data == null ? "" : data.optString("url");
                // Only the code 20000 with a non-empty url counts as a usable address; otherwise
                // this photo is skipped.
                if (response.optInt("code", -1) != 20000 || url.isEmpty()) {
                    uploadNext(photos, index + 1);
                    return;
                }
                // The PUT blocks on the network, so it runs on a new thread; the next step is
                // started from that thread once the PUT ends.
                new Thread(() -> {
                    if (put(url, new File(photos.get(index)))) {
                        // The query part is dropped: "a.jpg?sig=x" is kept as "a.jpg".
                        uploaded.add(url.split("\\?")[0]);
                    }
                    uploadNext(photos, index + 1);
                }).start();
            }

            @Override
            public void onResult(int code, String response) {
                // A reply that is not JSON skips this photo.
                uploadNext(photos, index + 1);
            }
        });
    }

    private static boolean put(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                // Both streams close here, before getResponseCode reads the reply.
                try (OutputStream out = connection.getOutputStream(); FileInputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                int status = connection.getResponseCode();
                // Any 2xx status counts, such as 200 or 204; 304 or 403 gives false.
                return status / 100 == 2;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            AntsLog.d(TAG, "upload failed: " + e);
            return false;
        }
    }
}
