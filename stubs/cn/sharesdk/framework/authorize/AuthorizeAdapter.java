// Stands for ShareSDK's authorization page adapter (sign-in SDK, a plain stand-in): the hook an app
// subclasses to adjust the SDK's sign-in page. The stand-in shows no such page, so it has no logo
// to hide.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
    public void onCreate() {
    }

    public void hideShareSDKLogo() {
    }
}
