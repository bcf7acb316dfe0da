// Stands for ShareSDK's one-key share callback (a plain stand-in, see Platform): a screen that shares
// adjusts what goes to each platform before it is sent.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
