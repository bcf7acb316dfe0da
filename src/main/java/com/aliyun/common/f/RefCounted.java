/*
 * Uses the same count-from-one scheme as AtomicRefCounted but on a plain int without
 * synchronization: release at zero calls onRelease, and acquire asserts the count is still
 * positive before incrementing.
 */
package com.aliyun.common.f;

import com.aliyun.common.utils.AssertUtils;

/**
 * 引用计数器
 */
public abstract class RefCounted implements Releasable {
    private int count = 1;

    public void reset() {
        AssertUtils.assertEquals(0, count);
        count = 1;
    }

    public final void acquire() {
        AssertUtils.assertGreaterThan(count, 0);
        count++;
    }

    @Override
    public final void release() {
        count--;
        if (count == 0) {
            onRelease();
        } else {
            AssertUtils.assertGreaterThan(count, 0);
        }
    }

    protected abstract void onRelease();
}
