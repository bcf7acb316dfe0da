package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.bean.AuthorizeInfo;

import cn.sharesdk.framework.PlatformDb;

/**
 * Told how a sign-in with a sharing platform (ShareManager.authorize) ended: the account it gave,
 * or why it failed or was cancelled.
 */
public interface ShareAuthListener {
    void onAuthorizeSuccess(PlatformDb platformDb, AuthorizeInfo user);

    void onAuthorizeFailed(PlatformDb platformDb, Throwable throwable);
}
