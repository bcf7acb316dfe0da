// Stands for the miio local SDK's result of a call (Xiaomi's LAN device library, not served).
package com.xiaomi.miio;

public class MiioLocalResult {
    public MiioLocalErrorCode code;

    public MiioLocalResult(MiioLocalErrorCode code) {
        this.code = code;
    }
}
