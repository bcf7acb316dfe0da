// Stands for the miio local SDK's answer callback (Xiaomi's LAN device library, not served).
package com.xiaomi.miio;

public interface MiioLocalRpcResponse {
    void onResponse(String result);
}
