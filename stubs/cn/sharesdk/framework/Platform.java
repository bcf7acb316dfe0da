// Stands for ShareSDK's platform (sign-in SDK, a plain stand-in). A sign-in (showUser, authorize)
// gives the answer a test set with ShareSDK.setAnswer for this platform's name: an identity, or a
// cancel, which is the default. The answer goes to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    /** What is shared to a platform. */
    public static class ShareParams {
    }

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final int id;
    private PlatformActionListener listener;
    private PlatformDb db;

    Platform(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** True once a sign-in gave an identity, until removeAccount. */
    public boolean isValid() {
        return db != null;
    }

    public void removeAccount() {
        db = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    private void signIn(final int action) {
        final PlatformDb answer = ShareSDK.answerFor(name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    if (listener != null) {
                        listener.onCancel(Platform.this, action);
                    }
                    return;
                }
                db = answer;
                if (listener != null) {
                    HashMap<String, Object> user = new HashMap<>();
                    user.put("id", answer.getUserId());
                    user.put("nickname", answer.getUserName());
                    user.put("icon", answer.getUserIcon());
                    listener.onComplete(Platform.this, action, user);
                }
            }
        });
    }
}
