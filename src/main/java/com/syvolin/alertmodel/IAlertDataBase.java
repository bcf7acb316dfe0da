package com.syvolin.alertmodel;

/**
 * The database the host hands the alert module (AlertModuleManager.init): it keeps the module's
 * alerts.
 */
public interface IAlertDataBase {
    AlertDAO getAlertDAO();
}
