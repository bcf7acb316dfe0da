package com.syvolin.base.bean;

/**
 * BaseObserver under the name that some screens use.
 */
public abstract class SimpleObserver<T> extends BaseObserver<T> {
}
