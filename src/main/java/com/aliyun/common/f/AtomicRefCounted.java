/*
 * Counts references atomically: the count starts at 1, acquire adds one, and release subtracts one
 * and runs the subclass's onRelease exactly when it reaches zero. reset rearms a fully released
 * object back to 1.
 */
package com.aliyun.common.f;

import com.aliyun.common.utils.AssertUtils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AtomicRefCounted implements Releasable {
    private final AtomicInteger refCount = new AtomicInteger();

    public AtomicRefCounted() {
        refCount.set(1);
    }

    protected abstract void onRelease();

    @Override
    public final void release() {
        int i = refCount.decrementAndGet();
        if (i == 0) {
            onRelease();
        } else {
            AssertUtils.assertGreaterThan(i, 0);
        }
    }

    public void reset() {
        AssertUtils.assertEquals(0, refCount.get());
        refCount.set(1);
    }

    public final void acquire() {
        int i = refCount.incrementAndGet();
        // Acquiring after the count has hit 0 yields 1, which fails the greater-than-1 assertion.
        AssertUtils.assertGreaterThan(i, 1);
    }
}
