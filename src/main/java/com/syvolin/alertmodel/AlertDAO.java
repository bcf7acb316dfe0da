/*
 * Declares the storage operations on Alert rows. These are batch insert, update and delete of
 * arrays, bulk deletes, paged queries returned as DataSource.Factory for the paging library, plain
 * list queries, single time lookups, and day lists delivered as RxJava Singles.
 */
package com.syvolin.alertmodel;

import androidx.paging.DataSource;

import io.reactivex.Single;

import java.util.List;

/**
 * The alert module's table of alerts (AlertDAO_Impl is its Room implementation): rows are kept per
 * user and device, with their time in ms.
 */
public interface AlertDAO {
    /**
     * Each batch call takes a whole array of alerts in one call.
     */
    void insertAlerts(Alert[] alerts);

    void deleteAlerts(Alert[] alerts);

    void updateAlerts(Alert[] alerts);

    void deleteAll();

    void deleteByDeadline(long deadline);

    /**
     * Takes one device id; the deadline variant below takes an array of ids.
     */
    void deleteByDeviceUID(String uid);

    void deleteByDeviceUIDAndDeadline(String[] uid, long deadline);

    /**
     * Each call returns a factory that the paging library uses to build pages on demand, filtered
     * by the arguments.
     */
    DataSource.Factory<Integer, Alert> selectAlertByDevice(String uid, String[] did, long starttime, long deadline);

    DataSource.Factory<Integer, Alert> selectAlertByCategory(String uid, long starttime, long deadline, int[] category);

    DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(String uid, String[] did, long starttime,
            long deadline, int[] category);

    /**
     * Takes the same kind of filters as the paged queries but returns every matching row at once
     * as a List.
     */
    List<Alert> selectAlertListByDevice(String uid, String[] did, long starttime, long deadline);

    List<Alert> selectAlertListByCategoryAndDevice(String uid, String[] did, long starttime, long deadline,
            int[] category);

    DataSource.Factory<Integer, Alert> selectAllAlert(long mindeadline, long maxdeadline);

    DataSource.Factory<Integer, Alert> selectAllAlert();

    /**
     * Single values returned directly rather than through Rx.
     */
    long getLatestAlertTime();

    long getEarlistAlertTime();

    long getLatestAlertTimeByDevice(String did, String uid);

    long getLatestAlertTimeByDevices(String[] did);

    /**
     * The day lists come back as Single, so callers subscribe instead of blocking on them.
     */
    Single<List<String>> getAlertDaysByDevice(String[] did, String[] device, long uid);

    Single<List<String>> getAlertDays(String[] did, long uid);

    Single<List<String>> getAlertDaysByCategory(String[] did, int[] category, String[] device, long uid);

    Single<List<String>> getAlertDaysByDeviceAndCategories(String[] did, int[] category, String[] device, long uid);
}
