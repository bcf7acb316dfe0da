/*
 * Creates the ShareSDK authorization page with its logo hidden.
 */
package com.dorvania.yicamera.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class YiCameraAuthorizeAdapter extends AuthorizeAdapter {

    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }
}
