// Stands for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): an ad service, a plain
// stand-in with only the members the app calls. The SDK's constants.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    /** Portrait orientation of a video ad. */
    public static final int VERTICAL = 1;

    /** Where in the app a reward video is shown. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
