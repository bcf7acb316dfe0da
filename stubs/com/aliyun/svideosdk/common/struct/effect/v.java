/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.common.struct.effect;

/** A transition of its own kind, with no settings besides its duration. */
public class v extends u {
}
