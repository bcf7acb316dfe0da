// Stand-in for the Xiaomi push SDK's receiver (com.xiaomi.mipush.sdk.PushMessageReceiver), whose
// push service can't be had here: the app's receiver extends it and overrides its callbacks. The
// push service's broadcast (RECEIVE_MESSAGE with the message under KEY_MESSAGE) is handled as the
// SDK does: a pass-through message goes to the app as it is; a notification message is shown in the
// notification bar, and a tap on it comes back here and goes to the app as a clicked message.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String KEY_MESSAGE = "key_message";
    private static final String KEY_CLICKED = "key_clicked";
    private static final String CHANNEL = "mipush";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (message == null) {
            return;
        }
        if (message.getPassThrough() == 1) {
            onReceivePassThroughMessage(context, message);
        } else if (intent.getBooleanExtra(KEY_CLICKED, false)) {
            message.setNotified(true);
            onNotificationMessageClicked(context, message);
            onReceiveMessage(context, message);
        } else {
            showNotification(context, message);
            onNotificationMessageArrived(context, message);
        }
    }

    private void showNotification(Context context, MiPushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap = new Intent(ACTION_RECEIVE_MESSAGE).setClass(context, getClass()).putExtra(KEY_MESSAGE, message)
                .putExtra(KEY_CLICKED, true);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, message.getNotifyId(), tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getDescription())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(message.getNotifyId(), builder.build());
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
