/*
 * Stand-in for the Aliyun SDK's media utils (not served): the member the project model uses.
 */
package com.aliyun.common.media;

/** Time units. */
public class MediaUtils {
    public static float toSeconds(long nanos) {
        return nanos / 1e9f;
    }
}
