/*
 * Handles push notification broadcasts by their action string. Received and deleted notifications
 * are only logged. An opened notification that carries a "uri" extra is launched as an ACTION_VIEW
 * intent, and one without it is handed to BrazeNotificationUtils to route the user.
 */
package com.dorvania.yicamera.braze

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.braze.push.BrazeNotificationUtils

class BrazeBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        Log.d(TAG, "Received intent with action " + action)

        if ("com.braze.push.intent.NOTIFICATION_RECEIVED" == action) {
            Log.d(TAG, "Received push notification.")
        } else if ("com.braze.push.intent.NOTIFICATION_OPENED" == action) {
            val uriStr = intent.getStringExtra("uri")
            // An opened notification goes either to its deep link or to the SDK routing, never
            // both. An empty but non-null uri still takes the deep-link path.
            if (uriStr != null) {
                Log.e(TAG, "Deeplink clicked->$uriStr")
                val uiIntent = Intent(Intent.ACTION_VIEW)
                uiIntent.data = Uri.parse(uriStr)
                uiIntent.flags = 335577088
                context.startActivity(uiIntent)
            } else {
                // Route users into your application here!
                BrazeNotificationUtils.routeUserWithNotificationOpenedIntent(context, intent)
            }
        } else if ("com.braze.push.intent.NOTIFICATION_DELETED" == action) {
            Log.d(TAG, "Received push notification deleted intent.")
        } else {
            Log.d(TAG, "Ignoring intent with unsupported action " + action)
        }
    }

    companion object {
        private val TAG = "BrazeBroadcastReceiver"
    }
}
