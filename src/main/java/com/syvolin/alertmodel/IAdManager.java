package com.syvolin.alertmodel;

/**
 * An ad manager the host may hand the alert module (AlertModuleManager.init); none is handed.
 */
public interface IAdManager<T> {
}
