package com.aliyun.common.f;

/**
 * A resource whose release drops one reference.
 */
public interface Releasable {
    /**
     * Decrement the reference counted by 1, if there are not more referrers, the resource of the object will be released
     */
    void release();
}
