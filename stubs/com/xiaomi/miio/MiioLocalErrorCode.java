// Stands for the miio local SDK's result codes (Xiaomi's LAN device library, not served).
package com.xiaomi.miio;

public enum MiioLocalErrorCode {
    SUCCESS(0),
    TIMEOUT(-2);

    private final int code;

    MiioLocalErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
