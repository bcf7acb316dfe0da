/*
 * Holds one global mutable enabled flag, false until set.
 */
package com.syvolin.yiplayer;

public class PlayerConfig {
    public static boolean enabled;
}
