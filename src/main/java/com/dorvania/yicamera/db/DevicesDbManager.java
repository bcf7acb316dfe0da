/*
 * Stores DeviceInfo objects as rows of one SQLite table named device in the database file ants.db
 * and rebuilds them on load. A lazily created singleton owns one SQLiteOpenHelper, and init must
 * run before any read or write because each one goes through that helper. Writes turn a DeviceInfo
 * into ContentValues through toContentValues, and loadDevices reads every column back by name, so
 * those two mappings and the CREATE TABLE text must be changed together. The write methods catch
 * exceptions around their statements and only print them, so callers get no failure signal. Any
 * change of DATABASE_VERSION drops and recreates the table, discarding every stored device.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.ShareTextInfo;
import com.dorvania.yicamera.util.AppDateUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.log.AntsLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DevicesDbManager {

    private static final String TAG = "DevicesDbManager";
    /**
     * Built by the first getInstance call; every later call returns this same object.
     */
    private static DevicesDbManager instance;

    /**
     * Set once by the first init call and also serves as the marker that dbHelper exists, so later
     * init calls, even with a different Context, change nothing.
     */
    private Context context;
    /**
     * Null until init runs; before that, every data method's call on it throws
     * NullPointerException inside its try block, so the method just prints the trace (loadDevices
     * then returns an empty list).
     */
    private DatabaseHelper dbHelper;

    private DevicesDbManager() {
    }

    /**
     * Lazy creation with no locking; the object has no database until init is called on it.
     */
    public static DevicesDbManager getInstance() {
        if (instance == null) {
            instance = new DevicesDbManager();
        }
        return instance;

    }

    /**
     * Keeps the first Context it is given and builds the helper from it; the helper does not open
     * the database file until the first getReadableDatabase or getWritableDatabase call.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            dbHelper = new DatabaseHelper(this.context);
        }
    }

    /**
     * Inserts one device, or replaces it when a row already has the same dev_uid, dev_did,
     * dev_p2pid or show_did, since those columns are UNIQUE. REPLACE deletes each conflicting row
     * and inserts a new one; because toContentValues never sets _id, the new row gets a fresh _id.
     * One device matching row A by UID and row B by show_did removes both A and B.
     */
    public void saveDevice(DeviceInfo device) {

        SQLiteDatabase dbw = null;

        try {
            dbw = dbHelper.getWritableDatabase();
            // The transaction makes endTransaction in finally roll the insert back when
            // setTransactionSuccessful was not reached.
            dbw.beginTransaction();

            dbw.insertWithOnConflict(DeviceColumns.TABLE_NAME, null, toContentValues(device), SQLiteDatabase.CONFLICT_REPLACE);
            dbw.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // dbw stays null when getWritableDatabase threw, and then there is no transaction to
            // end.
            if (dbw != null) {
                try {
                    // Commits if setTransactionSuccessful ran, otherwise rolls back.
                    dbw.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Upserts many devices in one transaction with the same REPLACE rule as saveDevice; a null or
     * empty list returns without opening the database, whereas replaceAll clears the table in that
     * case.
     */
    public void saveAll(List<DeviceInfo> deviceList) {
        if(deviceList == null || deviceList.isEmpty()) {
            return;
        }
        SQLiteDatabase dbw = null;

        try {
            dbw = dbHelper.getWritableDatabase();
            dbw.beginTransaction();
            // Holds the list's monitor during the loop, which keeps out other code that also
            // synchronizes on this same list object while it iterates.
            synchronized(deviceList) {
                for(DeviceInfo deviceInfo:deviceList) {
                    dbw.insertWithOnConflict(DeviceColumns.TABLE_NAME, null, toContentValues(deviceInfo), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // Reached only if every insert call returned without throwing; all rows then commit
            // together at endTransaction.
            dbw.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(dbw != null) {
                // Unlike the other methods, endTransaction here has no inner try, so an exception
                // it throws reaches the caller.
                dbw.endTransaction();
            }

        }
    }

    /**
     * Makes the table hold exactly the given devices. A null or empty list clears the table
     * through deleteAll in its own transaction. Otherwise the delete and all inserts share one
     * transaction, so if setTransactionSuccessful is not reached the delete is rolled back as well
     * and the old rows survive.
     */
    public void replaceAll(List<DeviceInfo> deviceList) {
        if (deviceList == null || deviceList.isEmpty()) {
            deleteAll();
            return;
        }
        SQLiteDatabase dbw = null;

        try {
            dbw = dbHelper.getWritableDatabase();
            dbw.beginTransaction();
            // A null where clause deletes every row.
            dbw.delete(DeviceColumns.TABLE_NAME, null, null);

            for (int i = 0; i < deviceList.size(); i++) {
                // Plain insert, not REPLACE: the table was just emptied, so only two entries of
                // deviceList itself can collide on a UNIQUE column; insert then returns -1, and
                // the later entry is not stored while the earlier one stays.
                dbw.insert(DeviceColumns.TABLE_NAME, null, toContentValues(deviceList.get(i)));
            }
            dbw.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbw != null) {
                try {
                    dbw.endTransaction();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * Reads every row of the table into new DeviceInfo objects; the query has no ORDER BY, so row
     * order is whatever SQLite returns. The result is a new list, and it is empty when the query
     * could not run.
     */
    public List<DeviceInfo> loadDevices() {
        List<DeviceInfo> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from " + DeviceColumns.TABLE_NAME, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cursor is null when rawQuery or getReadableDatabase threw above.
        if (cursor != null && !cursor.isClosed()) {

            while (cursor.moveToNext()) {
                // _id is the one column read here that toContentValues never writes; SQLite
                // assigns it on insert.
                long id = cursor.getLong(cursor.getColumnIndex(DeviceColumns.ID));
                String nickname = cursor.getString(cursor.getColumnIndex(DeviceColumns.DEV_NICKNAME));
                String uid = cursor.getString(cursor.getColumnIndex(DeviceColumns.DEV_UID));
                String did = cursor.getString(cursor.getColumnIndex(DeviceColumns.DEV_DID));
                String p2pid = cursor.getString(cursor.getColumnIndex(DeviceColumns.DEV_P2PID));
                String showDid = cursor.getString(cursor.getColumnIndex(DeviceColumns.SHOW_DID));
                String viewAcc = cursor.getString(cursor.getColumnIndex(DeviceColumns.VIEW_ACC));
                String viewPassword = cursor.getString(cursor.getColumnIndex(DeviceColumns.VIEW_PWD));
                // Flags were stored as 1 or 0; any other value, or NULL (which getInt reads as 0),
                // comes back as false.
                boolean isPublic = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_PUBLIC)) == 1;
                boolean isPrivate = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_PRIVATE)) == 1;
                boolean isShare = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_SHARE)) == 1;
                String location = cursor.getString(cursor.getColumnIndex(DeviceColumns.LOCATION));
                boolean isMy = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_MY)) == 1;
                int type = cursor.getInt(cursor.getColumnIndex(DeviceColumns.DEVICE_TYPE));
                String tnpServerString = cursor.getString(cursor.getColumnIndex(DeviceColumns.TNP_SERVER_STRING));
                String tnpLicenseKey = cursor.getString(cursor.getColumnIndex(DeviceColumns.TNP_LICENSE_KEY));
                double latitude = cursor.getDouble(cursor.getColumnIndex(DeviceColumns.LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(DeviceColumns.LONGITUDE));
                String model = cursor.getString(cursor.getColumnIndex(DeviceColumns.MODEL));
                String localIp = cursor.getString(cursor.getColumnIndex(DeviceColumns.LOCAL_IP));
                String productId = cursor.getString(cursor.getColumnIndex(DeviceColumns.PRODUCT_ID));
                String mac = cursor.getString(cursor.getColumnIndex(DeviceColumns.MAC));
                String parentDid = cursor.getString(cursor.getColumnIndex(DeviceColumns.PARENT_DID));
                String parentModel = cursor.getString(cursor.getColumnIndex(DeviceColumns.PARENT_MODEL));

                boolean isMediaEncrypted = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_MEDIA_ENCRYPTED)) == 1;
                boolean isVerifyCode = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_VERIFY_CODE)) == 1;

                // Stays an int rather than a boolean, matching toContentValues, which stores
                // device.isSetPincode as it is.
                int isSetPincode = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_SET_PIN_CODE));

                String timeZone = cursor.getString(cursor.getColumnIndex(DeviceColumns.TIME_ZONE));
                String language = cursor.getString(cursor.getColumnIndex(DeviceColumns.LANGUAGE));
                int shareType = cursor.getInt(cursor.getColumnIndex(DeviceColumns.SHARE_TYPE));
                int shareCount = cursor.getInt(cursor.getColumnIndex(DeviceColumns.SHARE_COUNT));
                String fromUser = cursor.getString(cursor.getColumnIndex(DeviceColumns.FROM_USER));

                boolean isUtc = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_UTC)) == 1;
                int accessRight = cursor.getInt(cursor.getColumnIndex(DeviceColumns.ACCESS_RIGHT));
                int accessCount = cursor.getInt(cursor.getColumnIndex(DeviceColumns.ACCESS_COUNT));
                int sharedBy = cursor.getInt(cursor.getColumnIndex(DeviceColumns.SHARED_BY));
                // Filled from the shared_time column, which toContentValues writes from
                // device.sharedTime.
                int shareTime = cursor.getInt(cursor.getColumnIndex(DeviceColumns.SHARED_TIME));
                int lastAccessTime = cursor.getInt(cursor.getColumnIndex(DeviceColumns.LAST_ACCESS_TIME));

                boolean isGroupBindEnable = cursor.getInt(cursor.getColumnIndex(DeviceColumns.GROUP_BIND_ENABLE)) == 1;
                int stickPosition = cursor.getInt(cursor.getColumnIndex(DeviceColumns.STICK_POSITION));

                boolean isTnpWakeup = cursor.getInt(cursor.getColumnIndex(DeviceColumns.IS_WAKEUP)) == 1;
                boolean isForceRelay = cursor.getInt(cursor.getColumnIndex(DeviceColumns.FORCE_RELAY)) == 1;

                // The arguments are positional and many share a type, so swapping two booleans or
                // ints still compiles but silently mixes fields; this order must follow
                // DeviceInfo's constructor. The second argument is always null here.
                DeviceInfo device = new DeviceInfo(id, null, nickname, uid, did, p2pid, showDid, location, viewAcc, viewPassword, isPrivate,
                        isPublic, isShare, isMy, type, tnpServerString, tnpLicenseKey, latitude, longitude, model, localIp, productId, mac, parentDid, parentModel,
                        isMediaEncrypted, isVerifyCode, isSetPincode, timeZone, language, shareType, shareCount, fromUser, isUtc,
                        accessRight, accessCount, sharedBy, shareTime, lastAccessTime, isGroupBindEnable, stickPosition,
                        isTnpWakeup, isForceRelay);

                // Fields the constructor does not take are assigned directly after it.
                device.online = cursor.getInt(cursor.getColumnIndex(DeviceColumns.ONLINE)) == 1;
                device.lastOnlineTime = cursor.getLong(cursor.getColumnIndex(DeviceColumns.LAST_ONLINE_TIME));
                device.rssi = cursor.getInt(cursor.getColumnIndex(DeviceColumns.RSSI));
                device.signalQuality = cursor.getString(cursor.getColumnIndex(DeviceColumns.SIGNAL_QUALITY));
                device.resolution = cursor.getInt(cursor.getColumnIndex(DeviceColumns.RESOLUTION));
                device.ssid = cursor.getString(cursor.getColumnIndex(DeviceColumns.SSID));
                device.cloudStartTime = cursor.getLong(cursor.getColumnIndex(DeviceColumns.CLOUD_START_TIME));
                device.cloudEndTime = cursor.getLong(cursor.getColumnIndex(DeviceColumns.CLOUD_END_TIME));
                // The cloud_service_time column holds cloudServiceType; it is written from that
                // field in toContentValues.
                device.cloudServiceType = cursor.getInt(cursor.getColumnIndex(DeviceColumns.CLOUD_SERVICE_TIME));
                // The show-cloud flag is not stored but derived anew at each load from the clock:
                // it is true when daysBetween(now, cloudEndTime) + cloudServiceType is at least 0.
                // If daysBetween gives -3, a cloudServiceType of 5 yields 2 and true, while 0
                // yields -3 and false.
                device.updateShowCloudState(AppDateUtil.daysBetween(System.currentTimeMillis(), device.cloudEndTime) + device.cloudServiceType >= 0);
                device.isTalkMode = cursor.getInt(cursor.getColumnIndex(DeviceColumns.TALK_MODE)) == 1;
                device.isApMode = cursor.getInt(cursor.getColumnIndex(DeviceColumns.AP_MODE)) == 1;
                device.videoAlertFlag = cursor.getInt(cursor.getColumnIndex(DeviceColumns.VIDEO_ALERT_FLAG)) == 1;
                device.chooseResolution = cursor.getInt(cursor.getColumnIndex(DeviceColumns.CHOOSE_RESOLUTION));
                device.watchedAp = cursor.getInt(cursor.getColumnIndex(DeviceColumns.WATCHED_AP)) == 1;
                device.apSsid = cursor.getString(cursor.getColumnIndex(DeviceColumns.AP_SSID));
                device.firmwareVersion = cursor.getString(cursor.getColumnIndex(DeviceColumns.FIRMWARE_VERSION));

                // abilities are stored as a JSON map
                String abilitiesJson = cursor.getString(cursor.getColumnIndex(DeviceColumns.ABILITIES));
                // A TypeToken subclass keeps the full Map<String, ShareTextInfo> type that erasure
                // would drop, so Gson builds ShareTextInfo values instead of generic maps.
                Type abilityMapType = new TypeToken<Map<String, ShareTextInfo>>(){}.getType();
                // A NULL abilities column gives a null string, and Gson returns null for null
                // input, which the check below handles.
                Map<String,ShareTextInfo> abilityInfoMap = new Gson().fromJson(abilitiesJson, abilityMapType);
                if(abilityInfoMap != null) {
                    // Merged into the map the DeviceInfo already holds rather than replacing it,
                    // so entries the constructor put there stay unless the JSON has the same key.
                    device.abilityMap.putAll(abilityInfoMap);
                }

                result.add(device);

            }
            cursor.close();

            return result;
        } else {
            return result;
        }

    }

    /**
     * Changes the nickname of the row whose dev_uid equals uid; with no matching row, nothing
     * changes.
     */
    void setNickname(String uid, String nickname) {
        updateByUid(uid, DeviceColumns.DEV_NICKNAME, nickname);
    }

    /**
     * Same path as setNickname, writing the view_pwd column instead.
     */
    void setViewPassword(String uid, String viewPassword) {
        updateByUid(uid, DeviceColumns.VIEW_PWD, viewPassword);
    }

    /**
     * Keyed by show_did rather than dev_uid, unlike the two setters above.
     */
    void setFirmwareVersion(String showDid, String firmwareVersion) {
        updateByShowDid(showDid, DeviceColumns.FIRMWARE_VERSION, firmwareVersion);
    }

    /**
     * Sets one text column on the rows matching the UID. No explicit transaction, so the single
     * UPDATE commits on its own.
     */
    private void updateByUid(String uid, String key, String value) {
        try {
            SQLiteDatabase dbw = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(key, value);
            // String.valueOf turns a null uid into the text "null", which only matches a row whose
            // UID is literally that string.
            dbw.update(DeviceColumns.TABLE_NAME, values, DeviceColumns.DEV_UID + "=?", new String[]{String.valueOf(uid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as updateByUid but matches on the show_did column.
     */
    private void updateByShowDid(String showDid, String key, String value) {
        try {
            SQLiteDatabase dbw = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(key, value);
            dbw.update(DeviceColumns.TABLE_NAME, values, DeviceColumns.SHOW_DID + "=?", new String[]{String.valueOf(showDid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the table; replaceAll uses it for a null or empty list.
     */
    void deleteAll() {
        deleteWhere(null, null);
    }

    public void deleteByUid(String uid) {
        deleteWhere(DeviceColumns.DEV_UID + "=?", new String[]{String.valueOf(uid)});
    }

    /**
     * Removes every row matching either value, so up to two different rows can go when the
     * show_did and the UID belong to different devices.
     */
    public void deleteByShowDidOrUid(String showDid, String uid) {
        deleteWhere(DeviceColumns.SHOW_DID + "=?" + " or " + DeviceColumns.DEV_UID + "=?",
                new String[]{String.valueOf(showDid), String.valueOf(uid)});
    }

    /**
     * Runs one DELETE inside a transaction; a null where clause removes all rows. A failed delete
     * is rolled back by endTransaction and only printed.
     */
    private void deleteWhere(String where, String[] whereArgs) {
        SQLiteDatabase dbw = null;

        try {

            dbw = dbHelper.getWritableDatabase();
            dbw.beginTransaction();

            dbw.delete(DeviceColumns.TABLE_NAME, where, whereArgs);
            dbw.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbw != null) {
                try {
                    dbw.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Inverse of the column reads in loadDevices: booleans become 1 or 0, and _id is left out so
     * SQLite assigns it. A column added here must also be added to CREATE_TABLE_SQL and read in
     * loadDevices.
     */
    private ContentValues toContentValues(DeviceInfo device) {
        ContentValues values = new ContentValues();
        values.put(DeviceColumns.DEV_NICKNAME, device.nickName);
        values.put(DeviceColumns.DEV_UID, device.UID);
        values.put(DeviceColumns.DEV_DID, device.DID);
        values.put(DeviceColumns.DEV_P2PID, device.P2PID);
        values.put(DeviceColumns.SHOW_DID, device.showDid);
        values.put(DeviceColumns.VIEW_ACC, device.viewAccount);
        values.put(DeviceColumns.VIEW_PWD, device.viewPassword);
        // device.description goes into the location column, and loadDevices passes it back as the
        // location constructor argument.
        values.put(DeviceColumns.LOCATION, device.description);
        values.put(DeviceColumns.TIME_ZONE, device.timeZone);
        values.put(DeviceColumns.LANGUAGE, device.language);
        values.put(DeviceColumns.SHARE_TYPE, device.shareType);
        values.put(DeviceColumns.SHARE_COUNT, device.shareCount);
        values.put(DeviceColumns.FROM_USER, device.fromUser);
        values.put(DeviceColumns.IS_PRIVATE, device.isPrivate ? 1 : 0);
        values.put(DeviceColumns.IS_PUBLIC, device.isPublic ? 1 : 0);
        values.put(DeviceColumns.IS_SHARE, device.isShare ? 1 : 0);
        values.put(DeviceColumns.IS_MY, device.isMy ? 1 : 0);
        values.put(DeviceColumns.DEVICE_TYPE, device.type);
        values.put(DeviceColumns.TNP_SERVER_STRING, device.tnpServerString);
        values.put(DeviceColumns.TNP_LICENSE_KEY, device.tnpLicenseKey);
        values.put(DeviceColumns.LATITUDE, device.latitude);
        values.put(DeviceColumns.LONGITUDE, device.longitude);
        values.put(DeviceColumns.MODEL, device.model);
        values.put(DeviceColumns.LOCAL_IP, device.localIp);
        values.put(DeviceColumns.PRODUCT_ID, device.productId);
        values.put(DeviceColumns.MAC, device.mac);
        values.put(DeviceColumns.PARENT_DID, device.parentDid);
        values.put(DeviceColumns.PARENT_MODEL, device.parentModel);

        values.put(DeviceColumns.IS_MEDIA_ENCRYPTED, device.isMediaEncrypted ? 1 : 0);
        values.put(DeviceColumns.IS_VERIFY_CODE, device.isVerifyCode ? 1 : 0);
        values.put(DeviceColumns.IS_SET_PIN_CODE, device.isSetPincode);

        values.put(DeviceColumns.ONLINE, device.online ? 1 : 0);
        values.put(DeviceColumns.LAST_ONLINE_TIME, device.lastOnlineTime);
        values.put(DeviceColumns.RESOLUTION, device.resolution);
        values.put(DeviceColumns.RSSI, device.rssi);
        values.put(DeviceColumns.SIGNAL_QUALITY, device.signalQuality);
        values.put(DeviceColumns.SSID, device.ssid);
        values.put(DeviceColumns.IS_UTC, device.isUtc ? 1 : 0);
        values.put(DeviceColumns.AP_MODE, device.isApMode ? 1 : 0);
        values.put(DeviceColumns.CLOUD_START_TIME, device.cloudStartTime);
        values.put(DeviceColumns.CLOUD_END_TIME, device.cloudEndTime);
        // cloudServiceType goes into the column named cloud_service_time.
        values.put(DeviceColumns.CLOUD_SERVICE_TIME, device.cloudServiceType);
        values.put(DeviceColumns.TALK_MODE, device.isTalkMode ? 1 : 0);

        values.put(DeviceColumns.ACCESS_RIGHT, device.accessRight);
        values.put(DeviceColumns.ACCESS_COUNT, device.accessCount);
        values.put(DeviceColumns.SHARED_BY, device.sharedBy);
        values.put(DeviceColumns.SHARED_TIME, device.sharedTime);
        values.put(DeviceColumns.LAST_ACCESS_TIME, device.lastAccessTime);
        values.put(DeviceColumns.GROUP_BIND_ENABLE, device.isGroupBindable ? 1 : 0);
        values.put(DeviceColumns.STICK_POSITION, device.stickPosition);
        // Copies abilityMap into a new map before serializing. ConcurrentHashMap rejects null keys
        // and values, so a null key or value in abilityMap makes putAll throw
        // NullPointerException, which the calling save method catches and prints.
        ConcurrentHashMap<String,ShareTextInfo> shareAbilities = new ConcurrentHashMap<>();
        shareAbilities.putAll(device.abilityMap);
        // Stored as one JSON object keyed by ability name; loadDevices parses it back with Gson.
        values.put(DeviceColumns.ABILITIES, new Gson().toJson(shareAbilities));

        values.put(DeviceColumns.IS_WAKEUP, device.wakeup ? 1 : 0);
        values.put(DeviceColumns.FORCE_RELAY, device.forceRelay ? 1 : 0);
        values.put(DeviceColumns.VIDEO_ALERT_FLAG, device.videoAlertFlag ? 1 : 0);
        values.put(DeviceColumns.WATCHED_AP, device.watchedAp ? 1 : 0);
        values.put(DeviceColumns.CHOOSE_RESOLUTION, device.chooseResolution);
        values.put(DeviceColumns.AP_SSID, device.apSsid);
        values.put(DeviceColumns.FIRMWARE_VERSION, device.firmwareVersion);

        return values;
    }

    /**
     * Column names shared by the SQL, toContentValues and loadDevices. Renaming a constant changes
     * the real column name, so existing databases only match again after DATABASE_VERSION changes
     * and the table is recreated.
     */
    final class DeviceColumns {

        /**
         * Every query, insert, update and delete here targets only this table.
         */
        static final String TABLE_NAME = "device";
        static final String ID = "_id";
        static final String DEV_NICKNAME = "dev_nickname";
        static final String DEV_UID = "dev_uid";
        static final String DEV_DID = "dev_did";
        static final String DEV_P2PID = "dev_p2pid";
        static final String SHOW_DID = "show_did";
        static final String VIEW_ACC = "view_acc";
        static final String VIEW_PWD = "view_pwd";
        static final String LOCATION = "location";
        static final String TIME_ZONE = "time_zone";
        static final String LANGUAGE = "language";
        static final String SHARE_TYPE = "share_type";
        static final String SHARE_COUNT = "share_count";
        static final String FROM_USER = "from_user";

        static final String IS_PRIVATE = "private";
        static final String IS_PUBLIC = "public";
        static final String IS_SHARE = "share";
        static final String IS_MY = "my";

        static final String DEVICE_TYPE = "type";
        static final String TNP_SERVER_STRING = "tnpServerString";
        static final String TNP_LICENSE_KEY = "tnpLicenseKey";
        static final String LATITUDE = "latitude";
        static final String LONGITUDE = "longitude";
        static final String MODEL = "model";
        static final String LOCAL_IP = "local_ip";

        static final String PRODUCT_ID = "product_id";
        static final String MAC = "mac";
        static final String PARENT_DID = "parent_did";
        static final String PARENT_MODEL = "parent_model";

        static final String IS_MEDIA_ENCRYPTED = "is_media_encrypted";
        static final String IS_VERIFY_CODE = "is_verify_code";
        static final String IS_SET_PIN_CODE = "is_set_pin_code";

        static final String ONLINE = "online";
        static final String LAST_ONLINE_TIME = "last_online_time";
        static final String RESOLUTION = "resolution";
        static final String SSID = "ssid";
        static final String RSSI = "rssi";
        static final String SIGNAL_QUALITY = "signal_quality";
        static final String IS_UTC = "is_utc";
        static final String CLOUD_START_TIME = "cloud_start_time";
        static final String CLOUD_END_TIME = "cloud_end_time";
        /**
         * Holds DeviceInfo.cloudServiceType despite its name.
         */
        static final String CLOUD_SERVICE_TIME = "cloud_service_time";

        static final String TALK_MODE = "talk_mode";
        static final String ACCESS_RIGHT = "access_right";
        static final String ACCESS_COUNT = "access_count";
        /**
         * Read back as the shareTime constructor argument and written from device.sharedTime.
         */
        static final String SHARED_TIME = "shared_time";
        static final String SHARED_BY = "shared_by";
        static final String LAST_ACCESS_TIME = "last_access_time";
        static final String GROUP_BIND_ENABLE = "group_bind_enable";
        static final String STICK_POSITION = "stick_position";
        static final String ABILITIES = "abilities";

        static final String IS_WAKEUP = "is_wakeup";
        static final String FORCE_RELAY = "force_relay";

        static final String VIDEO_ALERT_FLAG = "video_alert_flag";
        static final String WATCHED_AP = "watched_ap";
        static final String CHOOSE_RESOLUTION = "choose_resolution";
        static final String AP_MODE = "ap_mode";
        static final String AP_SSID = "ap_ssid";
        static final String FIRMWARE_VERSION = "firmware_version";
    }

    /**
     * Opens ants.db and keeps the device table's schema; it has no migration steps, as every
     * version change rebuilds the table from scratch.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "ants.db";
        /**
         * Any change to this number, up or down, makes the next open call onUpgrade or
         * onDowngrade, which drops the device table and every stored device with it.
         */
        private static final int DATABASE_VERSION =33;

        /**
         * SQLite does not enforce the declared lengths, so VARCHAR(30) or VARCHAR(1024) never
         * truncates; "byte" and NVARCHAR only set column affinity. UNIQUE on dev_uid, dev_did,
         * dev_p2pid and show_did drives the REPLACE behaviour of the save methods, while SQLite
         * still lets several rows hold NULL in a UNIQUE column.
         */
        private static final String CREATE_TABLE_SQL = ""
                + "CREATE TABLE " + DeviceColumns.TABLE_NAME + "("
                + DeviceColumns.ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + DeviceColumns.DEV_NICKNAME + " NVARCHAR(30) NULL, "
                + DeviceColumns.DEV_UID + " VARCHAR(20) UNIQUE, "
                + DeviceColumns.DEV_DID + " VARCHAR(20) UNIQUE, "
                + DeviceColumns.DEV_P2PID + " VARCHAR(30) UNIQUE, "
                + DeviceColumns.SHOW_DID + " VARCHAR(20) UNIQUE, "
                + DeviceColumns.VIEW_ACC + " VARCHAR(30) NULL, "
                + DeviceColumns.VIEW_PWD + " VARCHAR(30) NULL, "
                + DeviceColumns.LOCATION + " VARCHAR(200), "

                + DeviceColumns.IS_PRIVATE + " byte,"
                + DeviceColumns.IS_PUBLIC + " byte,"
                + DeviceColumns.IS_SHARE + " byte,"
                + DeviceColumns.IS_MY + " byte,"

                + DeviceColumns.DEVICE_TYPE + " INTEGER,"
                + DeviceColumns.TNP_SERVER_STRING + " VARCHAR(300), "
                + DeviceColumns.TNP_LICENSE_KEY + " VARCHAR(300), "
                + DeviceColumns.LATITUDE + " DOUBLE, "
                + DeviceColumns.LONGITUDE + " DOUBLE, "
                + DeviceColumns.MODEL + " VARCHAR(30) NULL, "
                + DeviceColumns.SSID + " VARCHAR(30) NULL, "
                + DeviceColumns.LOCAL_IP + " VARCHAR(30) NULL, "
                + DeviceColumns.PRODUCT_ID + " VARCHAR(30) NULL, "
                + DeviceColumns.MAC + " VARCHAR(30) NULL, "
                + DeviceColumns.PARENT_DID + " VARCHAR(30) NULL, "
                + DeviceColumns.PARENT_MODEL + " VARCHAR(30) NULL, "
                + DeviceColumns.TIME_ZONE + " VARCHAR(20) NULL, "
                + DeviceColumns.LANGUAGE + " VARCHAR(20) NULL, "
                + DeviceColumns.SHARE_TYPE + " byte, "
                + DeviceColumns.SHARE_COUNT + " byte, "
                + DeviceColumns.FROM_USER + " VARCHAR(30) NULL, "
                + DeviceColumns.IS_MEDIA_ENCRYPTED + " byte, "
                + DeviceColumns.IS_VERIFY_CODE + " byte, "
                + DeviceColumns.IS_SET_PIN_CODE + " byte, "
                + DeviceColumns.ONLINE + " INTEGER, "
                + DeviceColumns.LAST_ONLINE_TIME + " INTEGER(8), "
                + DeviceColumns.RESOLUTION + " INTEGER, "
                + DeviceColumns.RSSI + " INTEGER, "
                + DeviceColumns.SIGNAL_QUALITY + " VARCHAR(20) NULL, "
                + DeviceColumns.IS_UTC + " INTEGER, "
                + DeviceColumns.TALK_MODE + " INTEGER, "
                + DeviceColumns.ACCESS_RIGHT + " INTEGER, "
                + DeviceColumns.ACCESS_COUNT + " INTEGER, "
                + DeviceColumns.SHARED_BY + " INTEGER, "
                + DeviceColumns.SHARED_TIME + " INTEGER, "
                + DeviceColumns.LAST_ACCESS_TIME + " INTEGER, "
                + DeviceColumns.GROUP_BIND_ENABLE + " INTEGER, "
                + DeviceColumns.STICK_POSITION + " INTEGER, "
                + DeviceColumns.CLOUD_START_TIME + " INTEGER(8), "
                + DeviceColumns.CLOUD_END_TIME + " INTEGER(8), "
                + DeviceColumns.CLOUD_SERVICE_TIME + " INTEGER,"
                + DeviceColumns.AP_MODE + " INTEGER,"
                + DeviceColumns.IS_WAKEUP + " byte, "
                + DeviceColumns.FORCE_RELAY + " byte, "
                + DeviceColumns.VIDEO_ALERT_FLAG + " byte, "
                + DeviceColumns.WATCHED_AP + " byte, "
                + DeviceColumns.CHOOSE_RESOLUTION + " INTEGER DEFAULT -1, "
                + DeviceColumns.AP_SSID + "  VARCHAR(30) NULL, "
                + DeviceColumns.FIRMWARE_VERSION + "  VARCHAR(30) NULL, "
                + DeviceColumns.ABILITIES + " VARCHAR(1024)"
                + ");";



        /**
         * "if exists" keeps the drop from failing when the table is absent.
         */
        private static final String DROP_TABLE_SQL = "drop table if exists " + DeviceColumns.TABLE_NAME + ";";

        /**
         * A null CursorFactory makes SQLite use its default cursors.
         */
        public DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Called when the database file has no schema yet, and again by onUpgrade and
            // onDowngrade after the drop.
            db.execSQL(CREATE_TABLE_SQL);

        }

        /**
         * Drop-and-recreate: rows from the old schema are not carried over, so after any version
         * change loadDevices returns an empty list until devices are saved again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }

        }

        /**
         * Overridden because SQLiteOpenHelper's default onDowngrade throws; here a lower version
         * is handled like an upgrade, by rebuilding the empty table.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onDowngrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }

        }

    }

}
