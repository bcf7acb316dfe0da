/*
 * Download confirmation policies, each with a fixed integer code from value(); declaration order
 * differs from code order.
 */
package com.mob.adsdk.service;

import com.mob.adsdk.utils.ClassKeeper;

public enum DownAppPolicy implements ClassKeeper {
    // 默认
    Default(0),
    // 不提示，直接下载
    NOConfirm(2),
    // 下载前提示
    Confirm(1);
    private final int code;

    DownAppPolicy(int code) {
        this.code = code;
    }

    public final int value() {
        return code;
    }
}
