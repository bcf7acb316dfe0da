package com.dorvania.yicamera.alert;

import androidx.paging.DataSource;
import androidx.room.Update;

import io.reactivex.Single;

import java.util.List;

import kotlin.Metadata;

/**
 * 告警Dao类
 */
@Metadata(k = 1, mv = {1, 6, 0}, d1 = "\0P\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0011\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\b\u0007\n\u0002\u0018\u0002\n\u0002\u0010 \n\u0002\b\u0006\n\u0002\u0010\u0015\n\u0002\b\u0005\n\u0002\u0010\b\n\u0002\b\r\n\u0002\u0018\u0002\n\u0002\b\u0011\bg\u0018\u00002\u00020\u0001J\u001b\u0010\u0002\u001a\u00020\u00032\f\u0010\u0004\u001a\b\u0012\u0004\u0012\u00020\u00060\u0005H'\u00a2\u0006\u0002\u0010\u0007J\b\u0010\b\u001a\u00020\u0003H'J \u0010\t\u001a\u00020\u00032\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\u000b2\u0006\u0010\r\u001a\u00020\u000eH'J\u0010\u0010\u000f\u001a\u00020\u00032\u0006\u0010\u0010\u001a\u00020\u000eH'J\u0010\u0010\u0011\u001a\u00020\u00032\u0006\u0010\f\u001a\u00020\u000bH'J#\u0010\u0012\u001a\u00020\u00032\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010\u0010\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010\u0014J9\u0010\u0015\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000b0\u00170\u00162\f\u0010\u0018\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010\u0019\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010\u001bJO\u0010\u001c\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000b0\u00170\u00162\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010\u001d\u001a\u00020\u001e2\f\u0010\u0018\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010\u0019\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010\u001fJG\u0010 \u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000b0\u00170\u00162\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\f\u0010\u0018\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010\u0019\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010!JO\u0010\"\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000b0\u00170\u00162\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010\u001d\u001a\u00020\u001e2\f\u0010\u0018\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010\u0019\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010\u001fJ=\u0010#\u001a\u00020$2\u0006\u0010\n\u001a\u00020\u000b2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010'J=\u0010(\u001a\u00020$2\u0006\u0010\n\u001a\u00020\u000b2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010'J\b\u0010)\u001a\u00020\u000eH'J\b\u0010*\u001a\u00020\u000eH'J\u0010\u0010+\u001a\u00020\u000e2\u0006\u0010\u0013\u001a\u00020\u000bH'J\u0018\u0010+\u001a\u00020\u000e2\u0006\u0010\u0013\u001a\u00020\u000b2\u0006\u0010\n\u001a\u00020\u000bH'J\u001b\u0010,\u001a\u00020\u000e2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u0005H'\u00a2\u0006\u0002\u0010-J\u001b\u0010.\u001a\u00020\u00032\f\u0010\u0004\u001a\b\u0012\u0004\u0012\u00020\u00060\u0005H'\u00a2\u0006\u0002\u0010\u0007J\u001e\u0010/\u001a\b\u0012\u0004\u0012\u00020\u00060\u00172\u0006\u00100\u001a\u00020\u000b2\u0006\u0010\n\u001a\u00020\u000bH'J>\u00101\u001a\u000e\u0012\u0004\u0012\u00020$\u0012\u0004\u0012\u00020\u0006022\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\u0006\u0010\u001d\u001a\u00020\u001e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'JQ\u00103\u001a\u000e\u0012\u0004\u0012\u00020$\u0012\u0004\u0012\u00020\u0006022\u0006\u0010\n\u001a\u00020\u000b2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\u0006\u0010\u001d\u001a\u00020\u001e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u00104Jg\u00103\u001a\u000e\u0012\u0004\u0012\u00020$\u0012\u0004\u0012\u00020\u0006022\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\u0019\u001a\u00020\u000e2\f\u0010\u0018\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\u0006\u0010\u001d\u001a\u00020\u001e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u00105JI\u00106\u001a\u000e\u0012\u0004\u0012\u00020$\u0012\u0004\u0012\u00020\u0006022\u0006\u0010\n\u001a\u00020\u000b2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u00107J_\u00106\u001a\u000e\u0012\u0004\u0012\u00020$\u0012\u0004\u0012\u00020\u0006022\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\u0019\u001a\u00020\u000e2\f\u0010\u0018\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u00108JK\u00109\u001a\b\u0012\u0004\u0012\u00020\u00060\u00172\u0006\u0010\n\u001a\u00020\u000b2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\u0006\u0010\u001d\u001a\u00020\u001e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010:JC\u0010;\u001a\b\u0012\u0004\u0012\u00020\u00060\u00172\u0006\u0010\n\u001a\u00020\u000b2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u000b0\u00052\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'\u00a2\u0006\u0002\u0010<J8\u0010;\u001a\b\u0012\u0004\u0012\u00020\u00060\u00172\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\u0013\u001a\u00020\u000b2\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'J\u0014\u0010=\u001a\u000e\u0012\u0004\u0012\u00020$\u0012\u0004\u0012\u00020\u000602H'J.\u0010=\u001a\u000e\u0012\u0004\u0012\u00020$\u0012\u0004\u0012\u00020\u0006022\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'J8\u0010>\u001a\b\u0012\u0004\u0012\u00020\u00060\u00172\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010%\u001a\u00020\u000e2\u0006\u0010&\u001a\u00020\u000e2\u0006\u0010\u001d\u001a\u00020\u001e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'J0\u0010?\u001a\b\u0012\u0004\u0012\u00020\u00060\u00172\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\u0013\u001a\u00020\u000b2\u0006\u0010\u001d\u001a\u00020\u001e2\b\b\u0002\u0010\u001a\u001a\u00020\u000eH'J\u0010\u0010@\u001a\u00020\u00032\u0006\u0010A\u001a\u00020\u0006H'J\u001b\u0010@\u001a\u00020\u00032\f\u0010\u0004\u001a\b\u0012\u0004\u0012\u00020\u00060\u0005H'\u00a2\u0006\u0002\u0010\u0007J\u0010\u0010B\u001a\u00020\u00032\u0006\u0010\n\u001a\u00020\u000bH'J\u0018\u0010B\u001a\u00020\u00032\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\u000bH'\u00a8\u0006C", d2 = {"Lcom/dorvania/yicamera/alert/AlertDAO;",
        "", "deleteAlerts", "", "alerts", "", "Lcom/dorvania/yicamera/alert/Alert;",
        "([Lcom/dorvania/yicamera/alert/Alert;)V", "deleteAll", "deleteByAlertInfo", "userid", "", "deviceId", "time",
        "", "deleteByDeadline", "deadline", "deleteByDeviceUID", "deleteByDeviceUIDAndDeadline", "did",
        "([Ljava/lang/String;J)V", "getAlertDays", "Lio/reactivex/Single;", "", "w102List", "currentTime", "now",
        "([Ljava/lang/String;JJ)Lio/reactivex/Single;", "getAlertDaysByCategory", "categories", "",
        "([Ljava/lang/String;[I[Ljava/lang/String;JJ)Lio/reactivex/Single;", "getAlertDaysByDevice",
        "([Ljava/lang/String;[Ljava/lang/String;JJ)Lio/reactivex/Single;", "getAlertDaysByDeviceAndCategories",
        "getAllAlertCount", "", "startMillionSeconds", "endMillionSeconds",
        "(Ljava/lang/String;[Ljava/lang/String;JJJ)I", "getAllUnreadAlertCount", "getEarlistAlertTime",
        "getLatestAlertTime", "getLatestAlertTimeByDevice", "getLatestAlertTimeByDevices", "([Ljava/lang/String;)J",
        "insertAlerts", "queryOneAlert", "mid", "selectAlertByCategory", "Landroidx/paging/DataSource$Factory;",
        "selectAlertByCategoryAndDevice",
        "(Ljava/lang/String;[Ljava/lang/String;JJ[IJ)Landroidx/paging/DataSource$Factory;",
        "(Ljava/lang/String;J[Ljava/lang/String;[Ljava/lang/String;JJ[IJ)Landroidx/paging/DataSource$Factory;",
        "selectAlertByDevice", "(Ljava/lang/String;[Ljava/lang/String;JJJ)Landroidx/paging/DataSource$Factory;",
        "(Ljava/lang/String;J[Ljava/lang/String;[Ljava/lang/String;JJJ)Landroidx/paging/DataSource$Factory;",
        "selectAlertListByCategoryAndDevice", "(Ljava/lang/String;[Ljava/lang/String;JJ[IJ)Ljava/util/List;",
        "selectAlertListByDevice", "(Ljava/lang/String;[Ljava/lang/String;JJJ)Ljava/util/List;", "selectAllAlert",
        "selectAllAlertByCategory", "selectLastAlertByDevice", "updateAlerts", "alert", "updateReadMessage",
        "app_yihomeRelease"}, xi = 48)
public interface AlertDAO {
    long getLatestAlertTimeByDevices(String[] did);

    DataSource.Factory<Integer, Alert> selectAllAlert(long startMillionSeconds, long endMillionSeconds, long now);

    DataSource.Factory<Integer, Alert> selectAlertByCategory(String userid, long startMillionSeconds,
            long endMillionSeconds, int[] categories, long now);

    DataSource.Factory<Integer, Alert> selectAlertByDevice(String userid, long currentTime, String[] w102List,
            String[] did, long startMillionSeconds, long endMillionSeconds, long now);

    DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(String userid, long currentTime,
            String[] w102List, String[] did, long startMillionSeconds, long endMillionSeconds, int[] categories,
            long now);

    DataSource.Factory<Integer, Alert> selectAlertByDevice(String userid, String[] did, long startMillionSeconds,
            long endMillionSeconds, long now);

    Single<List<String>> getAlertDays(String[] w102List, long currentTime, long now);

    Single<List<String>> getAlertDaysByCategory(String[] did, int[] categories, String[] w102List, long currentTime,
            long now);

    Single<List<String>> getAlertDaysByDevice(String[] did, String[] w102List, long currentTime, long now);

    List<Alert> selectAlertListByDevice(String userid, String did, long startMillionSeconds, long endMillionSeconds,
            long now);

    List<Alert> selectLastAlertByDevice(String userid, String did, int[] categories, long now);

    List<Alert> selectAlertListByCategoryAndDevice(String userid, String[] did, long startMillionSeconds,
            long endMillionSeconds, int[] categories, long now);

    void deleteAll();

    void deleteByDeadline(long deadline);

    @Update
    void updateAlerts(Alert alert);

    void updateReadMessage(String userid);

    void updateReadMessage(String userid, String deviceId);

    void deleteByAlertInfo(String userid, String deviceId, long time);

    @Update
    void updateAlerts(Alert[] alerts);

    void deleteByDeviceUIDAndDeadline(String[] did, long deadline);

    DataSource.Factory<Integer, Alert> selectAllAlert();

    DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(String userid, String[] did,
            long startMillionSeconds, long endMillionSeconds, int[] categories, long now);

    Single<List<String>> getAlertDaysByDeviceAndCategories(String[] did, int[] categories, String[] w102List,
            long currentTime, long now);

    List<Alert> selectAllAlertByCategory(String userid, long startMillionSeconds, long endMillionSeconds,
            int[] categories, long now);

    List<Alert> queryOneAlert(String mid, String userid);

    List<Alert> selectAlertListByDevice(String userid, String[] did, long startMillionSeconds,
            long endMillionSeconds, long now);

    void deleteByDeviceUID(String deviceId);

    void deleteAlerts(Alert[] alerts);

    int getAllAlertCount(String userid, String[] did, long startMillionSeconds, long endMillionSeconds, long now);

    long getEarlistAlertTime();

    long getLatestAlertTimeByDevice(String did);

    long getLatestAlertTimeByDevice(String did, String userid);

    void insertAlerts(Alert[] alerts);

    int getAllUnreadAlertCount(String userid, String[] did, long startMillionSeconds, long endMillionSeconds,
            long now);

    long getLatestAlertTime();

    /**
     * Default-argument bridges: when the mask bit of the last parameter is set, the current time is used for it.
     */
    @Metadata(k = 3, mv = {1, 6, 0}, xi = 48)
    final class DefaultImpls {
        public static DataSource.Factory<Integer, Alert> selectAllAlert(AlertDAO dao, long startMillionSeconds,
                long endMillionSeconds, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAllAlert");
            }
            return dao.selectAllAlert(startMillionSeconds, endMillionSeconds,
                    (mask & 4) != 0 ? System.currentTimeMillis() : now);
        }

        public static DataSource.Factory<Integer, Alert> selectAlertByCategory(AlertDAO dao, String userid,
                long startMillionSeconds, long endMillionSeconds, int[] categories, long now, int mask,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertByCategory");
            }
            return dao.selectAlertByCategory(userid, startMillionSeconds, endMillionSeconds, categories,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static DataSource.Factory<Integer, Alert> selectAlertByDevice(AlertDAO dao, String userid,
                long currentTime, String[] w102List, String[] did, long startMillionSeconds, long endMillionSeconds,
                long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertByDevice");
            }
            return dao.selectAlertByDevice(userid, currentTime, w102List, did, startMillionSeconds,
                    endMillionSeconds, (mask & 0x40) != 0 ? System.currentTimeMillis() : now);
        }

        public static DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(AlertDAO dao, String userid,
                long currentTime, String[] w102List, String[] did, long startMillionSeconds, long endMillionSeconds,
                int[] categories, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertByCategoryAndDevice");
            }
            return dao.selectAlertByCategoryAndDevice(userid, currentTime, w102List, did, startMillionSeconds,
                    endMillionSeconds, categories, (mask & 0x80) != 0 ? System.currentTimeMillis() : now);
        }

        public static DataSource.Factory<Integer, Alert> selectAlertByDevice(AlertDAO dao, String userid,
                String[] did, long startMillionSeconds, long endMillionSeconds, long now, int mask,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertByDevice");
            }
            return dao.selectAlertByDevice(userid, did, startMillionSeconds, endMillionSeconds,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static Single<List<String>> getAlertDays(AlertDAO dao, String[] w102List, long currentTime, long now,
                int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAlertDays");
            }
            return dao.getAlertDays(w102List, currentTime, (mask & 4) != 0 ? System.currentTimeMillis() : now);
        }

        public static Single<List<String>> getAlertDaysByCategory(AlertDAO dao, String[] did, int[] categories,
                String[] w102List, long currentTime, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAlertDaysByCategory");
            }
            return dao.getAlertDaysByCategory(did, categories, w102List, currentTime,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static Single<List<String>> getAlertDaysByDevice(AlertDAO dao, String[] did, String[] w102List,
                long currentTime, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAlertDaysByDevice");
            }
            return dao.getAlertDaysByDevice(did, w102List, currentTime,
                    (mask & 8) != 0 ? System.currentTimeMillis() : now);
        }

        public static List<Alert> selectAlertListByDevice(AlertDAO dao, String userid, String did,
                long startMillionSeconds, long endMillionSeconds, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertListByDevice");
            }
            return dao.selectAlertListByDevice(userid, did, startMillionSeconds, endMillionSeconds,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static List<Alert> selectLastAlertByDevice(AlertDAO dao, String userid, String did, int[] categories,
                long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectLastAlertByDevice");
            }
            return dao.selectLastAlertByDevice(userid, did, categories,
                    (mask & 8) != 0 ? System.currentTimeMillis() : now);
        }

        public static List<Alert> selectAlertListByCategoryAndDevice(AlertDAO dao, String userid, String[] did,
                long startMillionSeconds, long endMillionSeconds, int[] categories, long now, int mask,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertListByCategoryAndDevice");
            }
            return dao.selectAlertListByCategoryAndDevice(userid, did, startMillionSeconds, endMillionSeconds,
                    categories, (mask & 0x20) != 0 ? System.currentTimeMillis() : now);
        }

        public static DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(AlertDAO dao, String userid,
                String[] did, long startMillionSeconds, long endMillionSeconds, int[] categories, long now, int mask,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertByCategoryAndDevice");
            }
            return dao.selectAlertByCategoryAndDevice(userid, did, startMillionSeconds, endMillionSeconds, categories,
                    (mask & 0x20) != 0 ? System.currentTimeMillis() : now);
        }

        public static Single<List<String>> getAlertDaysByDeviceAndCategories(AlertDAO dao, String[] did,
                int[] categories, String[] w102List, long currentTime, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAlertDaysByDeviceAndCategories");
            }
            return dao.getAlertDaysByDeviceAndCategories(did, categories, w102List, currentTime,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static List<Alert> selectAllAlertByCategory(AlertDAO dao, String userid, long startMillionSeconds,
                long endMillionSeconds, int[] categories, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAllAlertByCategory");
            }
            return dao.selectAllAlertByCategory(userid, startMillionSeconds, endMillionSeconds, categories,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static List<Alert> selectAlertListByDevice(AlertDAO dao, String userid, String[] did,
                long startMillionSeconds, long endMillionSeconds, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectAlertListByDevice");
            }
            return dao.selectAlertListByDevice(userid, did, startMillionSeconds, endMillionSeconds,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static int getAllAlertCount(AlertDAO dao, String userid, String[] did, long startMillionSeconds,
                long endMillionSeconds, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllAlertCount");
            }
            return dao.getAllAlertCount(userid, did, startMillionSeconds, endMillionSeconds,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }

        public static int getAllUnreadAlertCount(AlertDAO dao, String userid, String[] did, long startMillionSeconds,
                long endMillionSeconds, long now, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllUnreadAlertCount");
            }
            return dao.getAllUnreadAlertCount(userid, did, startMillionSeconds, endMillionSeconds,
                    (mask & 0x10) != 0 ? System.currentTimeMillis() : now);
        }
    }
}
