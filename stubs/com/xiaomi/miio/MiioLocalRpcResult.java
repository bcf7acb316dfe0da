// Stands for the miio local SDK's answer of one device on the LAN (Xiaomi's LAN device library, not served).
package com.xiaomi.miio;

public class MiioLocalRpcResult {
    public long did;
    public String ip;
    public String token;
    public String data;
}
