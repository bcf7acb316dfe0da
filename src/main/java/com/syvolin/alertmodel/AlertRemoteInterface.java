package com.syvolin.alertmodel;

import java.util.List;

import io.reactivex.Observable;

/**
 * A source of the user's alerts (the app's server, or the Xiaomi platform for Xiaomi cameras):
 * from and to in seconds.
 */
public interface AlertRemoteInterface {
    Observable<List<Alert>> getAlertList(String userid, long from, long to, int limit, String token, String tokenSecret);

    Observable<List<Alert>> getDeleteAlertList(String userid, long from, long to, int limit, String token, String tokenSecret);

    Observable<Boolean> deleteAlert(String userid, List<Alert> alerts, String token, String tokenSecret);
}
