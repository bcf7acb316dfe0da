package com.syvolin.base.bean;

/**
 * BaseObserver under the name that the cloud and baby modules use.
 */
public abstract class CommonObserver<T> extends BaseObserver<T> {
}
