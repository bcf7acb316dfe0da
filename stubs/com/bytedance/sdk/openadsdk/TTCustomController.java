// Stands for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): an ad service, a plain
// stand-in with only the members the app calls. Lets the app say which device data the SDK may read; the stand-in reads none.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
}
