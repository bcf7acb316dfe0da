package com.xiaomi.market.sdk;

/** Stand-in (see XiaomiUpdateAgent): the answer of an update check, 0 an update, 1 none. */
public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
