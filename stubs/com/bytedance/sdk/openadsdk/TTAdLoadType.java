// Stands for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): an ad service, a plain
// stand-in with only the members the app calls. Which kind of load a request is.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN, LOAD, PRELOAD
}
