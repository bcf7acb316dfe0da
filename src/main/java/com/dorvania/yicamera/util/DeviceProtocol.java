package com.dorvania.yicamera.util;

import java.util.Random;

/** Which way of sending the Wi-Fi to a camera in pairing a phone uses. */
public class DeviceProtocol {

    private static final Random RANDOM = new Random();

    /** The Xiaomi broadcast is used one time in {@code outOf}, the app's own the other times. */
    public static boolean supportsMiBroadcast(int outOf) {
        return RANDOM.nextInt(outOf) == 0;
    }
}
