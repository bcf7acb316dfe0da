/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which can't be had: told the answer of an
 * update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
