// Stands for the MiPush SDK's interface of the other makers' push channels it assembles (a push
// SDK, not served; a plain stand-in).
package com.xiaomi.mipush.sdk;

public interface AbstractPushManager {
    void register();

    void unregister();
}
