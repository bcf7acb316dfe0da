// Stand-in for the Xiaomi push SDK's logger (com.xiaomi.mipush.sdk.Logger): the SDK's own log is
// not kept here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class Logger {

    public static void setPushLog(Context context) {
    }
}
