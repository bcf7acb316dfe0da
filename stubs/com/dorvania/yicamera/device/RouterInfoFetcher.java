/*
 * Stands for the query of the home router's own information (its place and its picture), a
 * device's service that can't be had: no router here answers it, so each fetch fails and the
 * caller goes on without it.
 */
package com.dorvania.yicamera.device;

import android.graphics.Bitmap;

public class RouterInfoFetcher {

    public interface QueryRouterInfoListener {
        void onFail(int errorKind, int errorCode);

        void onSucceed(String location, Bitmap bitmap);
    }

    public void fetch(QueryRouterInfoListener listener) {
        listener.onFail(0, -1);
    }
}
