package com.dorvania.yicamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.util.AppDateUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** A push for a new alert: the notification the push SDK shows, and a tap on it opening that alert. */
@RunWith(AppTestRunner.class)
public class AlertPushTest {

    private static final String UID = "TNPUSAQ-555555-PUSHA";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /**
     * The camera sends an alert and the push service hands the app its message, as Android delivers
     * the service's broadcast to the receiver of the manifest: a notification shows; a tap on it
     * opens the main screen on the message tab, which opens that alert's clip. A pass-through
     * message shows no notification.
     */
    @Test
    public void anAlertsPushShowsItsNotificationAndATapOpensTheAlert() throws Exception {
        // Just now, kept inside today: the tab the tap opens lists today's.
        long now = System.currentTimeMillis();
        long time = Math.max((now - 5000) / 1000 * 1000, AppDateUtil.getStartOfDay(now));
        byte[] clip = ("clip of " + UID).getBytes(StandardCharsets.UTF_8);
        AppTestRunner.server().addAlert(UID, time, clip);
        AppHost host = AppHost.launchSignedIn("push@example.com", "Secret123", AppHost.camera(UID, "Hall"));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        MiPushMessage passThrough = message(time, "account 1");
        passThrough.setPassThrough(1);
        app.sendBroadcast(push(passThrough));
        host.step();
        assertEquals(0, shadowOf(manager).size());

        MiPushMessage alert = message(time, "Hall: motion detected");
        app.sendBroadcast(push(alert));
        host.step();
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hall: motion detected", shadowOf(shown).getContentText());

        shown.contentIntent.send();
        host.await(() -> host.current() instanceof MessageAlertVideoPlayActivity, 30000);
        VideoView video = host.current().findViewById(R.id.videoView);
        host.await(() -> shadowOf(video).getVideoPath() != null, 20000);
        assertArrayEquals(clip, Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())));
        host.back();
        assertTrue(host.current() instanceof MainActivity);
        assertFalse(((MainActivity) host.current()).isDeviceTab());
    }

    /** The extras of an alert's push, as the server sends them: the camera, the user, the event and its time (s). */
    private static MiPushMessage message(long time, String description) {
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "alert");
        extra.put("uid", UID);
        extra.put("userid", com.dorvania.yicamera.base.UserManager.getInstance().getUser().getUserAccount());
        extra.put("eventtype", "1");
        extra.put("time", String.valueOf(time / 1000));
        MiPushMessage message = new MiPushMessage();
        message.setTitle("Camera");
        message.setDescription(description);
        message.setExtra(extra);
        message.setNotifyId(7);
        return message;
    }

    /** The push service's broadcast to the app's receiver (the one the manifest declares for it). */
    private static Intent push(MiPushMessage message) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message);
    }
}
