/*
 * Keeps camera alert records for the signed-in user in two stores. Reads for a camera go through
 * AlertRepo's DAO, while the nested helper's SQLite table "alert" in alert.db is written alongside
 * it and used for listing alert days, expiry and deletion. init must run with a Context before any
 * SQLite method, because dbHelper is only created there. Each write first passes alerts to
 * AlertRepo, then upserts rows keyed by m_id. SQLite methods log and swallow exceptions from their
 * database work, returning an empty list or doing nothing.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒数据库管理
 */

public class AlertDbManager {
    private static final String tag = "AlertDbManager";

    private static final int version = 6;
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static AlertDbManager instance;
    /**
     * Set only by the first init call; stays null until then.
     */
    private Context context;
    /**
     * Built in init. Every SQLite method dereferences it, so calling one before init throws a
     * NullPointerException.
     */
    private AlertDbHelper dbHelper;

    public static AlertDbManager getInstance() {
        if (instance == null) {
            instance = new AlertDbManager();
        }
        return instance;
    }

    private AlertDbManager() {
    }

    /**
     * Turns alertTypeList into an int array, or an empty one when it is null, then picks a DAO
     * query. A non-empty did limits results to that single device; a null or empty did searches
     * all devices. Both are scoped to the current user's account and the startTime..endTime
     * window, with the current time also passed in. Returns an empty list if anything throws.
     */
    public List<Alert> queryAlertsByCam(int accountType, String did, List<Integer> alertTypeList, long startTime, long endTime, int page, int pageSize, boolean orderByAsc, List<String> didList) {
        List<Alert> list = new ArrayList<>();
        int[] categories;
        if (alertTypeList != null) {
            categories = new int[alertTypeList.size()];
            for (int i = 0; i < alertTypeList.size(); i++) {
                categories[i] = alertTypeList.get(i);
            }
        } else {
            categories = new int[0];
        }
        // Failures here, including one from UserManager, leave list as the empty ArrayList built
        // above.
        try {
            if (!TextUtils.isEmpty(did)) {
                list = AlertRepo.Companion.getAlertDao().selectAlertListByCategoryAndDevice(UserManager.getInstance().getUser().getUserAccount(), new String[]{did}, startTime, endTime, categories, System.currentTimeMillis());
            } else {
                list = AlertRepo.Companion.getAlertDao().selectAllAlertByCategory(UserManager.getInstance().getUser().getUserAccount(), startTime, endTime, categories, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 获取有alert的日期
     */
    public List<String> getAlertDays(List<String> accounts, List<Integer> etypeList) {
        // Returns one date string per distinct alert_date whose did is in accounts, optionally
        // filtered by category, in ascending date order. accounts must not be null.
        List<String> distinctDateList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor;
        // Builds one placeholder per account. For ["a","b"] the text grows to "(?,?," and the
        // trailing comma is then dropped, giving "(?,?)". An empty list leaves only ")", so the
        // query fails inside the try and an empty list is returned.
        StringBuffer accountSB = new StringBuffer();
        accountSB.append("(");
        for (String s : accounts) {
            accountSB.append("?,");
        }
        accountSB.deleteCharAt(accountSB.length() - 1);
        accountSB.append(")");

        String sql = "select alert_date, count(*) from alert where did in " + accountSB.toString();
        // Category numbers are written into the SQL rather than bound. For [1,4,9] the loop
        // appends "1," and "4,", then the last value, giving "category in (1,4,9)".
        if (etypeList != null && etypeList.size() > 0) {
            StringBuilder typeListStr = new StringBuilder();
            int i = 0;
            for (; i < etypeList.size() - 1; i++) {
                typeListStr.append(String.valueOf(etypeList.get(i))).append(",");
            }
            typeListStr.append(String.valueOf(etypeList.get(i)));
            sql = sql + " and category in (" + typeListStr + ")";
        }
        // Grouping yields one row per day. Only column 0, the date, is read; the count is ignored.
        sql = sql + " group by alert_date order by alert_date asc";

        AntsLog.d(tag, "getAlertDays sql:" + sql);
        try {
            db = dbHelper.getReadableDatabase();
            // The account strings fill the did placeholders in list order.
            cursor = db.rawQuery(sql, accounts.toArray(new String[0]));
            while (cursor.moveToNext()) {
                distinctDateList.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            AntsLog.d(tag, "getAlertDays throw exception:" + e.getMessage());
        }
        return distinctDateList;
    }


    /**
     * Only the first call has any effect; later calls with another Context are ignored, and the
     * helper keeps the first one.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            dbHelper = new AlertDbHelper(context);
        }
    }

    /**
     * 保存提醒信息
     */
    public void updateAlert(Alert alert) {
        // The alert goes to AlertRepo before the SQLite write, so an exception from AlertRepo
        // escapes this method and the row is not written.
        AlertRepo.Companion.updateAlerts(new Alert[]{alert});
        AntsLog.d(tag, "updateAlertInfo: " + alert);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("m_id", alert.getMDid());
            contentValues.put("uid", alert.getFirmwareVersion());
            contentValues.put("did", alert.getTimezone());
            contentValues.put("yi_type", alert.getYiType());
            contentValues.put("yi_sub_type", alert.getYiSubType());
            contentValues.put("video_url", alert.getIpAddress());
            contentValues.put("image_url", alert.getImageUrl());
            contentValues.put("m_time", alert.getStartTimestamp());
            contentValues.put("video_out_time", alert.getVideoOutTime());
            contentValues.put("image_out_time", alert.getVideoOutTime());
            contentValues.put("category", alert.getBatteryLevel());
            contentValues.put("is_clicked", alert.getIsClicked());
            // alert_date comes from the start timestamp. getAlertDays groups on this same key.
            contentValues.put("alert_date", AppDateUtil.formatToEventDateStyle(alert.getStartTimestamp()));
            contentValues.put("photo_password", alert.getPhotoPassword());
            contentValues.put("video_password", alert.getVideoPassword());
            contentValues.put("is_h18_or_m20_mi", false);
            contentValues.put("download_task_progress", alert.getDownloadTaskProgress());
            // Writes 0 when isMy() is true and 1 otherwise; anything reading is_my must use this
            // mapping.
            contentValues.put("is_my", alert.isMy() ? 0 : 1);

            // m_id is the primary key, so an existing row with the same m_id is replaced rather
            // than duplicated.
            db.insertWithOnConflict("alert", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        } catch (Exception e) {
            AntsLog.d(tag, "updateAlertInfo throw exception:" + e.getMessage());
        }
    }

    /**
     * 保存提醒信息
     */
    public void addAlertInfoList(final List<Alert> items) {
        // Called outside the try, so a null list or a failure in AlertRepo propagates to the
        // caller.
        AlertRepo.Companion.updateAlerts(items.toArray(new Alert[items.size()]));
        AntsLog.d(tag, "addAlertInfoList: " + items);

        SQLiteDatabase db = null;
        try {
            long beginTime = System.currentTimeMillis();
            db = dbHelper.getWritableDatabase();
            // All rows share one transaction. If any insert throws, setTransactionSuccessful is
            // skipped and endTransaction in the finally block rolls back every row.
            db.beginTransaction();
            for (Alert alert : items) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("m_id", alert.getMDid());
                contentValues.put("uid", alert.getFirmwareVersion());
                contentValues.put("did", alert.getTimezone());

                contentValues.put("yi_type", alert.getYiType());
                contentValues.put("yi_sub_type", alert.getYiSubType());

                contentValues.put("video_url", alert.getIpAddress());
                contentValues.put("image_url", alert.getImageUrl());
                contentValues.put("m_time", alert.getStartTimestamp());
                contentValues.put("video_out_time", alert.getVideoOutTime());
                contentValues.put("image_out_time", alert.getVideoOutTime());
                contentValues.put("category", alert.getBatteryLevel());
                contentValues.put("is_clicked", alert.getIsClicked());
                contentValues.put("alert_date", AppDateUtil.formatToEventDateStyle(alert.getStartTimestamp()));
                contentValues.put("photo_password", alert.getPhotoPassword());
                contentValues.put("video_password", alert.getVideoPassword());
                contentValues.put("is_h18_or_m20_mi", false);
                contentValues.put("download_task_progress", alert.getDownloadTaskProgress());
                contentValues.put("is_my", alert.isMy() ? 0 : 1);

                db.insertWithOnConflict("alert", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

            }
            db.setTransactionSuccessful();
            long totalTime = System.currentTimeMillis() - beginTime;
            AntsLog.d(tag, "addAlertInfoList spends:" + totalTime + " millisecond, and insert:" + items.size() + " items");
        } catch (Exception e) {
            AntsLog.d(tag, "addAlertInfoList throw exception:" + e.getMessage());
        } finally {
            // db is still null when getWritableDatabase fails, and then there is no transaction to
            // end.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 清理过期的报警信息
     */
    public void retireOutOfDate() {
        AntsLog.d(tag, "retireOutOfDate");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Formats the current time as an event date string, parses it back with parseDateYmd
            // to get that day's Date, and divides by 1000 to get seconds.
            long today = AppDateUtil.parseDateYmd(AppDateUtil.formatToEventDateStyle(System.currentTimeMillis())).getTime() / 1000;
            // Keeps today and the six days before it. If today starts at 1000000 s, the cutoff is
            // 1000000 - 518400 = 481600, and rows whose m_time is below that are deleted.
            long expireDay = today - 6 * 24 * 3600;
            db.execSQL("delete from alert where m_time < " + expireDay);
            db.close();
        } catch (Exception e) {
            AntsLog.d(tag, "retireOutOfDate throw exception:" + e.getMessage());
        }
    }

    /**
     * 删除提醒信息
     */
    public void deleteAlerts(List<String> ids) {
        // Deletes SQLite rows by m_id. AlertRepo is not called here.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Uses the same placeholder building as getAlertDays, so an empty ids list produces
            // malformed SQL. That exception is logged here and no rows are deleted.
            StringBuffer accountSB = new StringBuffer();
            accountSB.append("(");
            for (String account : ids) {
                accountSB.append("?,");
            }
            accountSB.deleteCharAt(accountSB.length() - 1);
            accountSB.append(")");
            String sql = "delete from alert where m_id in " + accountSB;
            AntsLog.d(tag, "deleteAlertInfo:" + sql);
            // The ids fill the placeholders in list order.
            db.execSQL(sql, ids.toArray());
            db.close();
        } catch (Exception e) {
            AntsLog.d(tag, "deleteAlertInfo throw exception:" + e.getMessage());
        }
    }

    /**
     * 清除所有数据
     */
    public void removeAllAlertInfo() {
        AntsLog.d(tag, "removeAllAlertInfo");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row in the table.
            db.delete("alert", null, null);
            db.close();
        } catch (Exception e) {
            AntsLog.d(tag, "removeAllAlertInfo throw exception:" + e.getMessage());
        }
    }

    /**
     * Opens alert.db and creates the alert table on first use; any change of version rebuilds that
     * table empty.
     */
    private class AlertDbHelper extends SQLiteOpenHelper {

        final private static String dbName = "alert.db";
        final static private int dbVersion = 14;
        /**
         * m_id is the primary key that the replace-on-conflict inserts match on. Columns this
         * class never writes, such as mi_key and original_alert_time, stay null.
         */
        final static private String createTableSql =
                "CREATE TABLE alert(m_id VARCHAR(50) NOT NULL PRIMARY KEY, uid VARCHAR(20) NULL, did VARCHAR(30) NULL, yi_type INTEGER, yi_sub_type INTEGER, mi_type VARCHAR(20) NULL, mi_key VARCHAR(20) NULL, value_name VARCHAR(30) NULL, video_url VARCHAR(100) NULL, image_url VARCHAR(100) NULL, m_time VARCHAR(20) NULL, video_out_time VARCHAR(20) NULL, image_out_time VARCHAR(20) NULL, category INTEGER, is_clicked INTEGER, alert_date VARCHAR(20) NULL, photo_password VARCHAR(20), video_password VARCHAR(20), is_h18_or_m20_mi INTEGER, original_alert_time VARCHAR(20) NULL, is_my INTEGER ,download_task_progress INTEGER  )";
        final static private String dropTableSql = "drop table if exists alert";

        public AlertDbHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql);
        }

        /**
         * Any version change drops the table and recreates it, so all stored alerts are lost.
         * Raising dbVersion is how a new schema gets applied.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(tag, "onUpgrade from " + oldVersion + " to " + newVersion);

                db.execSQL(dropTableSql);
                onCreate(db);
            }
        }

        /**
         * Handles downgrades the same way, which replaces SQLiteOpenHelper's default behaviour of
         * throwing on a downgrade.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(tag, "onUpgrade from " + oldVersion + " to " + newVersion);

                db.execSQL(dropTableSql);
                onCreate(db);
            }
        }
    }
}
