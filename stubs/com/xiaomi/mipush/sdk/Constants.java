// Stands for the MiPush SDK's constants (a push SDK, not served; a plain stand-in): the wait before
// each new try of an assembled push channel to register, in ms.
package com.xiaomi.mipush.sdk;

public class Constants {
    public static final int[] ASSEMBLE_PUSH_RETRY_DELAY = {2000, 4000, 8000};
}
