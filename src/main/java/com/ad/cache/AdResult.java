package com.ad.cache;

/**
 * One cached ad task on a position's stack.
 */
public class AdResult<T> {
    private final T ad;

    public AdResult(T ad) {
        this.ad = ad;
    }

    public T get() {
        return ad;
    }

    public T getAd() {
        return ad;
    }
}
