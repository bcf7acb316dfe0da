package com.syvolin.alertmodel;

/**
 * The host's receiver of alert messages (its push receiver), handed to the alert module
 * (AlertModuleManager.init).
 */
public interface IMessageReceiver {
}
