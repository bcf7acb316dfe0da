/*
 * Builds and runs the app's Room SQLite database of nine tables: alerts, baby profiles and voice
 * clips, face features, face tags and their alert links, voice files, device state messages and
 * photo delete flags. createOpenHelper supplies a RoomOpenHelper delegate that creates, drops and
 * validates the schema at version 9. On open, that delegate hands the connection to the base class
 * and starts invalidation tracking over the tables named in createInvalidationTracker. Each DAO
 * accessor lazily builds one implementation bound to this database and caches it in a volatile
 * field. clearAllTables empties every table in one transaction, then checkpoints and compacts the
 * file.
 */
package com.dorvania.yicamera.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dorvania.yicamera.alert.AlertDAO;
import com.dorvania.yicamera.alert.AlertDaoImpl;
import com.dorvania.yicamera.db.DeviceShareDao;
import com.dorvania.yicamera.db.DeviceStateDaoImpl;
import com.dorvania.yicamera.db.MessageStore;
import com.dorvania.yicamera.db.PhotoStateDaoImpl;
import com.dorvania.yicamera.facetag.AlertFaceTagDaoImpl;
import com.dorvania.yicamera.facetag.FaceAlertDao;
import com.dorvania.yicamera.facetag.FaceFeatureDao;
import com.dorvania.yicamera.facetag.FaceFeatureDaoImpl;
import com.dorvania.yicamera.facetag.FaceTagDao;
import com.dorvania.yicamera.facetag.FaceTagDaoImpl;
import com.syvolin.babycam.BabyInfoDao;
import com.syvolin.babycam.BabyInfoDaoImpl;
import com.syvolin.babycam.voice.BabyVoiceDao;
import com.syvolin.babycam.voice.BabyVoiceDaoImpl;
import com.dorvania.yicamera.soundfile.VoiceDao;
import com.dorvania.yicamera.soundfile.VoiceDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The create, drop, validate, tracker and clear steps each name the same nine tables, so adding,
 * renaming or removing a table means changing all five, plus the identity hash passed to
 * RoomOpenHelper.
 */
@SuppressWarnings("unchecked")
public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Each DAO field starts null and is written at most once, under the instance lock, by its
   * accessor; volatile makes the unlocked read in the accessor see a fully built object rather
   * than a half-constructed one.
   */
  private volatile AlertDAO _alertDAO;

  private volatile BabyInfoDao _babyInfoDAO;

  private volatile BabyVoiceDao _babyVoiceDao;

  private volatile FaceFeatureDao _faceFeatureDao;

  private volatile FaceTagDao _faceTagDao;

  private volatile FaceAlertDao _alertFaceTagRelationDao;

  private volatile VoiceDao _voiceDao;

  /**
   * Declared as DeviceShareDao, but deviceStateDao fills it with a DeviceStateDaoImpl.
   */
  private volatile DeviceShareDao _deviceStateDao;

  /**
   * Declared as MessageStore, but photoBeanDao fills it with a PhotoStateDaoImpl.
   */
  private volatile MessageStore _photoBeanDao;

  /**
   * Returns the helper Room uses for every connection; the callback built here decides what
   * happens when the file is new, out of date or opened.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate reports schema version 9. The first hash after the delegate is the identity
    // hash that RoomOpenHelper compares with the one stored in room_master_table when it opens the
    // file; the second is a legacy hash it also accepts. Changing any table definition without
    // changing these makes the check fail on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows are keyed by the text mid column. Every INTEGER column is NOT NULL, so each insert
        // must supply a value for all thirteen of them; only the text columns other than mid may
        // be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert_info` (`category` INTEGER NOT NULL, `userid` TEXT, `did` TEXT, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subtype` INTEGER NOT NULL, `video_url` TEXT, `image_url` TEXT, `expire_time` INTEGER NOT NULL, `clicked` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `ismy` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `video_pwd` TEXT, `photo_pwd` TEXT, `mid` TEXT NOT NULL, `alert_id` TEXT, `content` TEXT, `play_time` INTEGER NOT NULL, `push_type` INTEGER NOT NULL, `alarm_expire_day` INTEGER NOT NULL, `alarm_expire_time` INTEGER NOT NULL, PRIMARY KEY(`mid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `baby_info` (`headpath` TEXT NOT NULL, `name` TEXT NOT NULL, `gender` INTEGER NOT NULL, `birthtime` INTEGER NOT NULL, `id` INTEGER NOT NULL, `userid` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // COLLATE UNICODE makes comparisons and ORDER BY on name use Android's UNICODE collator
        // instead of plain byte order; all seven columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `baby_voice` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL COLLATE UNICODE, `length` INTEGER NOT NULL, `url` TEXT NOT NULL, `userid` TEXT NOT NULL, `path` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // AUTOINCREMENT makes SQLite assign featureid values that are never reused after a row is
        // deleted; faceid here is a plain column, not a key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `facefeature` (`featureid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `faceid` INTEGER NOT NULL, `faceFeatureMd5` TEXT, `faceFeatureName` TEXT, `userId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `facetag` (`faceurl` TEXT, `facealertswitch` INTEGER NOT NULL, `facepwd` TEXT, `localPath` TEXT, `faceid` INTEGER NOT NULL, `facename` TEXT, `uid` TEXT, `alertid` TEXT, `facetag` TEXT, PRIMARY KEY(`faceid`))");
        // Link rows pairing a faceid with an alertid, each with its own auto-assigned id; no
        // unique constraint covers the pair, so the same pair can be stored more than once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert_facetag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `faceid` INTEGER NOT NULL, `alertid` TEXT)");
        // Same first seven columns as baby_voice, with the same UNICODE collation on name, plus a
        // nullable description and a NOT NULL fileSize.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_voice` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL COLLATE UNICODE, `length` INTEGER NOT NULL, `url` TEXT NOT NULL, `userid` TEXT NOT NULL, `path` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `description` TEXT, `fileSize` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by mid like alert_info; read is a NOT NULL integer flag, while the text columns
        // other than mid may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_state_message` (`mid` TEXT NOT NULL, `type` INTEGER NOT NULL, `sub_type` INTEGER NOT NULL, `time` INTEGER NOT NULL, `message` TEXT, `uid` TEXT, `device_name` TEXT, `userid` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`mid`))");
        // Only the photo's text id and a NOT NULL integer delete flag are stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo_state` (`id` TEXT NOT NULL, `isDelete` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Holds the schema identity hash that RoomOpenHelper checks on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 keeps a single row, so running this again after
        // a destructive reset overwrites the old hash instead of failing.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"328da513343f222955ac2e9376977037\")");
      }

      // RoomOpenHelper calls this before createAllTables when it takes the destructive path;
      // room_master_table is left in place because createAllTables overwrites its one row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `alert_info`");
        _db.execSQL("DROP TABLE IF EXISTS `baby_info`");
        _db.execSQL("DROP TABLE IF EXISTS `baby_voice`");
        _db.execSQL("DROP TABLE IF EXISTS `facefeature`");
        _db.execSQL("DROP TABLE IF EXISTS `facetag`");
        _db.execSQL("DROP TABLE IF EXISTS `alert_facetag`");
        _db.execSQL("DROP TABLE IF EXISTS `_voice`");
        _db.execSQL("DROP TABLE IF EXISTS `device_state_message`");
        _db.execSQL("DROP TABLE IF EXISTS `photo_state`");
      }

      // Runs only after createAllTables has built a new file; each registered callback gets the
      // database in registration order, and a null list means none were registered.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration work.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The base class must hold the connection before the tracker or any callback uses it.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection so later writes to the nine tables
        // can notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes full-text-search sync triggers before any migration step runs against the old
      // schema.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to do here; the schema check happens in validateMigration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // After a migration, builds the expected shape of each table in turn, reads the real shape
      // from the file, and throws IllegalStateException at the first table that differs, which
      // stops the open. The message prints both shapes, so a failed migration shows exactly which
      // column, key or index differs.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, NOT NULL flag and position within the primary
        // key, where 0 means not part of it. For example, mid gets position 1 because it alone
        // forms the key, and the map is sized for the 22 columns.
        final HashMap<String, TableInfo.Column> _columnsAlertInfo = new HashMap<String, TableInfo.Column>(22);
        _columnsAlertInfo.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
        _columnsAlertInfo.put("userid", new TableInfo.Column("userid", "TEXT", false, 0));
        _columnsAlertInfo.put("did", new TableInfo.Column("did", "TEXT", false, 0));
        _columnsAlertInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsAlertInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsAlertInfo.put("subtype", new TableInfo.Column("subtype", "INTEGER", true, 0));
        _columnsAlertInfo.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0));
        _columnsAlertInfo.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsAlertInfo.put("expire_time", new TableInfo.Column("expire_time", "INTEGER", true, 0));
        _columnsAlertInfo.put("clicked", new TableInfo.Column("clicked", "INTEGER", true, 0));
        _columnsAlertInfo.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsAlertInfo.put("ismy", new TableInfo.Column("ismy", "INTEGER", true, 0));
        _columnsAlertInfo.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0));
        _columnsAlertInfo.put("video_pwd", new TableInfo.Column("video_pwd", "TEXT", false, 0));
        _columnsAlertInfo.put("photo_pwd", new TableInfo.Column("photo_pwd", "TEXT", false, 0));
        _columnsAlertInfo.put("mid", new TableInfo.Column("mid", "TEXT", true, 1));
        _columnsAlertInfo.put("alert_id", new TableInfo.Column("alert_id", "TEXT", false, 0));
        _columnsAlertInfo.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsAlertInfo.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0));
        _columnsAlertInfo.put("push_type", new TableInfo.Column("push_type", "INTEGER", true, 0));
        _columnsAlertInfo.put("alarm_expire_day", new TableInfo.Column("alarm_expire_day", "INTEGER", true, 0));
        _columnsAlertInfo.put("alarm_expire_time", new TableInfo.Column("alarm_expire_time", "INTEGER", true, 0));
        // The expected table has no foreign keys or indices; TableInfo.equals compares these sets
        // too, so an extra foreign key or index in the file also counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlertInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlertInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlertInfo = new TableInfo("alert_info", _columnsAlertInfo, _foreignKeysAlertInfo, _indicesAlertInfo);
        // TableInfo.read builds the actual shape from SQLite's table metadata for the named table.
        final TableInfo _existingAlertInfo = TableInfo.read(_db, "alert_info");
        if (!_infoAlertInfo.equals(_existingAlertInfo)) {
          throw new IllegalStateException("Migration didn't properly handle alert_info(com.dorvania.yicamera.alert.Alert).\n"
                  + " Expected:\n" + _infoAlertInfo + "\n"
                  + " Found:\n" + _existingAlertInfo);
        }
        // All six baby_info columns are NOT NULL, and id is the whole primary key.
        final HashMap<String, TableInfo.Column> _columnsBabyInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsBabyInfo.put("headpath", new TableInfo.Column("headpath", "TEXT", true, 0));
        _columnsBabyInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsBabyInfo.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsBabyInfo.put("birthtime", new TableInfo.Column("birthtime", "INTEGER", true, 0));
        _columnsBabyInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBabyInfo.put("userid", new TableInfo.Column("userid", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBabyInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBabyInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBabyInfo = new TableInfo("baby_info", _columnsBabyInfo, _foreignKeysBabyInfo, _indicesBabyInfo);
        final TableInfo _existingBabyInfo = TableInfo.read(_db, "baby_info");
        if (!_infoBabyInfo.equals(_existingBabyInfo)) {
          throw new IllegalStateException("Migration didn't properly handle baby_info(com.syvolin.babycam.BabyInfo).\n"
                  + " Expected:\n" + _infoBabyInfo + "\n"
                  + " Found:\n" + _existingBabyInfo);
        }
        // Seven NOT NULL columns keyed by id. Collation is not among the Column arguments, so a
        // difference only in the COLLATE clause on name is not caught here.
        final HashMap<String, TableInfo.Column> _columnsBabyVoice = new HashMap<String, TableInfo.Column>(7);
        _columnsBabyVoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBabyVoice.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsBabyVoice.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsBabyVoice.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsBabyVoice.put("userid", new TableInfo.Column("userid", "TEXT", true, 0));
        _columnsBabyVoice.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsBabyVoice.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBabyVoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBabyVoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBabyVoice = new TableInfo("baby_voice", _columnsBabyVoice, _foreignKeysBabyVoice, _indicesBabyVoice);
        final TableInfo _existingBabyVoice = TableInfo.read(_db, "baby_voice");
        if (!_infoBabyVoice.equals(_existingBabyVoice)) {
          throw new IllegalStateException("Migration didn't properly handle baby_voice(com.syvolin.babycam.voice.BabyVoice).\n"
                  + " Expected:\n" + _infoBabyVoice + "\n"
                  + " Found:\n" + _existingBabyVoice);
        }
        // featureid is recorded as primary key position 1; the AUTOINCREMENT keyword is not among
        // the compared attributes.
        final HashMap<String, TableInfo.Column> _columnsFacefeature = new HashMap<String, TableInfo.Column>(6);
        _columnsFacefeature.put("featureid", new TableInfo.Column("featureid", "INTEGER", true, 1));
        _columnsFacefeature.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsFacefeature.put("faceid", new TableInfo.Column("faceid", "INTEGER", true, 0));
        _columnsFacefeature.put("faceFeatureMd5", new TableInfo.Column("faceFeatureMd5", "TEXT", false, 0));
        _columnsFacefeature.put("faceFeatureName", new TableInfo.Column("faceFeatureName", "TEXT", false, 0));
        _columnsFacefeature.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFacefeature = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFacefeature = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFacefeature = new TableInfo("facefeature", _columnsFacefeature, _foreignKeysFacefeature, _indicesFacefeature);
        final TableInfo _existingFacefeature = TableInfo.read(_db, "facefeature");
        if (!_infoFacefeature.equals(_existingFacefeature)) {
          throw new IllegalStateException("Migration didn't properly handle facefeature(com.dorvania.yicamera.facetag.FaceFeature).\n"
                  + " Expected:\n" + _infoFacefeature + "\n"
                  + " Found:\n" + _existingFacefeature);
        }
        // faceid is the key of facetag; every other column except facealertswitch may be NULL.
        final HashMap<String, TableInfo.Column> _columnsFacetag = new HashMap<String, TableInfo.Column>(9);
        _columnsFacetag.put("faceurl", new TableInfo.Column("faceurl", "TEXT", false, 0));
        _columnsFacetag.put("facealertswitch", new TableInfo.Column("facealertswitch", "INTEGER", true, 0));
        _columnsFacetag.put("facepwd", new TableInfo.Column("facepwd", "TEXT", false, 0));
        _columnsFacetag.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
        _columnsFacetag.put("faceid", new TableInfo.Column("faceid", "INTEGER", true, 1));
        _columnsFacetag.put("facename", new TableInfo.Column("facename", "TEXT", false, 0));
        _columnsFacetag.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsFacetag.put("alertid", new TableInfo.Column("alertid", "TEXT", false, 0));
        _columnsFacetag.put("facetag", new TableInfo.Column("facetag", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFacetag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFacetag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFacetag = new TableInfo("facetag", _columnsFacetag, _foreignKeysFacetag, _indicesFacetag);
        final TableInfo _existingFacetag = TableInfo.read(_db, "facetag");
        if (!_infoFacetag.equals(_existingFacetag)) {
          throw new IllegalStateException("Migration didn't properly handle facetag(com.dorvania.yicamera.facetag.FaceTag).\n"
                  + " Expected:\n" + _infoFacetag + "\n"
                  + " Found:\n" + _existingFacetag);
        }
        // The link table is checked only on its three columns; no constraint ties faceid or
        // alertid to the tables they name.
        final HashMap<String, TableInfo.Column> _columnsAlertFacetag = new HashMap<String, TableInfo.Column>(3);
        _columnsAlertFacetag.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAlertFacetag.put("faceid", new TableInfo.Column("faceid", "INTEGER", true, 0));
        _columnsAlertFacetag.put("alertid", new TableInfo.Column("alertid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlertFacetag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlertFacetag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlertFacetag = new TableInfo("alert_facetag", _columnsAlertFacetag, _foreignKeysAlertFacetag, _indicesAlertFacetag);
        final TableInfo _existingAlertFacetag = TableInfo.read(_db, "alert_facetag");
        if (!_infoAlertFacetag.equals(_existingAlertFacetag)) {
          throw new IllegalStateException("Migration didn't properly handle alert_facetag(com.dorvania.yicamera.facetag.AlertFaceTagRelation).\n"
                  + " Expected:\n" + _infoAlertFacetag + "\n"
                  + " Found:\n" + _existingAlertFacetag);
        }
        // Nine columns, two more than baby_voice; description is the only nullable one.
        final HashMap<String, TableInfo.Column> _columns_Voice = new HashMap<String, TableInfo.Column>(9);
        _columns_Voice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columns_Voice.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columns_Voice.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columns_Voice.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columns_Voice.put("userid", new TableInfo.Column("userid", "TEXT", true, 0));
        _columns_Voice.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columns_Voice.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columns_Voice.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columns_Voice.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeys_Voice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices_Voice = new HashSet<TableInfo.Index>(0);
        final TableInfo _info_Voice = new TableInfo("_voice", _columns_Voice, _foreignKeys_Voice, _indices_Voice);
        final TableInfo _existing_Voice = TableInfo.read(_db, "_voice");
        if (!_info_Voice.equals(_existing_Voice)) {
          throw new IllegalStateException("Migration didn't properly handle _voice(com.dorvania.yicamera.soundfile.Voice).\n"
                  + " Expected:\n" + _info_Voice + "\n"
                  + " Found:\n" + _existing_Voice);
        }
        // mid alone is the key; message, uid, device_name and userid may be NULL.
        final HashMap<String, TableInfo.Column> _columnsDeviceStateMessage = new HashMap<String, TableInfo.Column>(9);
        _columnsDeviceStateMessage.put("mid", new TableInfo.Column("mid", "TEXT", true, 1));
        _columnsDeviceStateMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsDeviceStateMessage.put("sub_type", new TableInfo.Column("sub_type", "INTEGER", true, 0));
        _columnsDeviceStateMessage.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsDeviceStateMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsDeviceStateMessage.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsDeviceStateMessage.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0));
        _columnsDeviceStateMessage.put("userid", new TableInfo.Column("userid", "TEXT", false, 0));
        _columnsDeviceStateMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceStateMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceStateMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceStateMessage = new TableInfo("device_state_message", _columnsDeviceStateMessage, _foreignKeysDeviceStateMessage, _indicesDeviceStateMessage);
        final TableInfo _existingDeviceStateMessage = TableInfo.read(_db, "device_state_message");
        if (!_infoDeviceStateMessage.equals(_existingDeviceStateMessage)) {
          throw new IllegalStateException("Migration didn't properly handle device_state_message(com.dorvania.yicamera.bean.DeviceState).\n"
                  + " Expected:\n" + _infoDeviceStateMessage + "\n"
                  + " Found:\n" + _existingDeviceStateMessage);
        }
        // The smallest table, with a text key and one NOT NULL flag.
        final HashMap<String, TableInfo.Column> _columnsPhotoState = new HashMap<String, TableInfo.Column>(2);
        _columnsPhotoState.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPhotoState.put("isDelete", new TableInfo.Column("isDelete", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotoState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhotoState = new TableInfo("photo_state", _columnsPhotoState, _foreignKeysPhotoState, _indicesPhotoState);
        final TableInfo _existingPhotoState = TableInfo.read(_db, "photo_state");
        if (!_infoPhotoState.equals(_existingPhotoState)) {
          throw new IllegalStateException("Migration didn't properly handle photo_state(com.dorvania.yicamera.bean.PhotoBean).\n"
                  + " Expected:\n" + _infoPhotoState + "\n"
                  + " Found:\n" + _existingPhotoState);
        }
      }
    }, "328da513343f222955ac2e9376977037", "91c2befcdf7862516fb96d3359c7f190");
    // The file name and callback come from the database configuration and this method; the context
    // is needed to locate the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete helper, and the callback above ties it
    // to this schema.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The tracker watches exactly the nine tables listed here, so a table left out would never cause
   * observers to refresh.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table here is full-text-search, so no shadow table needs mapping to a
    // content table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the database declares no views.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "alert_info","baby_info","baby_voice","facefeature","facetag","alert_facetag","_voice","device_state_message","photo_state");
  }

  /**
   * Deletes every row of all nine tables but keeps their definitions and the stored identity hash.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM block.
    super.assertNotMainThread();
    // Getting the writable database may first run create or migrate callbacks if the file is not
    // open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starting the transaction through the base class keeps Room's own transaction bookkeeping,
      // including the invalidation tracker, in step.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alert_info`");
      _db.execSQL("DELETE FROM `baby_info`");
      _db.execSQL("DELETE FROM `baby_voice`");
      _db.execSQL("DELETE FROM `facefeature`");
      _db.execSQL("DELETE FROM `facetag`");
      _db.execSQL("DELETE FROM `alert_facetag`");
      _db.execSQL("DELETE FROM `_voice`");
      _db.execSQL("DELETE FROM `device_state_message`");
      _db.execSQL("DELETE FROM `photo_state`");
      // Without this call, endTransaction rolls back all nine deletes.
      super.setTransactionSuccessful();
    } finally {
      // Commits the deletes, or rolls them back if one of them threw; the steps after it run in
      // both cases.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file; the cursor is closed at
      // once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so when the caller already holds an
      // outer transaction the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lazy holder for the alert DAO, using the double-checked pattern that every accessor below
   * repeats.
   */
  @Override
  public AlertDAO alertDAO() {
    // Fast path with no lock once the DAO exists.
    if (_alertDAO != null) {
      return _alertDAO;
    } else {
      // All accessors lock on the database instance itself, so building one DAO briefly blocks
      // first calls to the others.
      synchronized(this) {
        // Checked again because another thread may have built the DAO while this one waited for
        // the lock.
        if(_alertDAO == null) {
          _alertDAO = new AlertDaoImpl(this);
        }
        return _alertDAO;
      }
    }
  }

  /**
   * Returns the single BabyInfoDaoImpl bound to this database, built on first call.
   */
  @Override
  public BabyInfoDao babyInfoDAO() {
    if (_babyInfoDAO != null) {
      return _babyInfoDAO;
    } else {
      synchronized(this) {
        if(_babyInfoDAO == null) {
          _babyInfoDAO = new BabyInfoDaoImpl(this);
        }
        return _babyInfoDAO;
      }
    }
  }

  /**
   * Returns the single BabyVoiceDaoImpl bound to this database, built on first call.
   */
  @Override
  public BabyVoiceDao babyVoiceDAO() {
    if (_babyVoiceDao != null) {
      return _babyVoiceDao;
    } else {
      synchronized(this) {
        if(_babyVoiceDao == null) {
          _babyVoiceDao = new BabyVoiceDaoImpl(this);
        }
        return _babyVoiceDao;
      }
    }
  }

  /**
   * Returns the single FaceFeatureDaoImpl bound to this database, built on first call.
   */
  @Override
  public FaceFeatureDao faceFeatureDAO() {
    if (_faceFeatureDao != null) {
      return _faceFeatureDao;
    } else {
      synchronized(this) {
        if(_faceFeatureDao == null) {
          _faceFeatureDao = new FaceFeatureDaoImpl(this);
        }
        return _faceFeatureDao;
      }
    }
  }

  /**
   * Returns the single FaceTagDaoImpl bound to this database, built on first call.
   */
  @Override
  public FaceTagDao faceTagDao() {
    if (_faceTagDao != null) {
      return _faceTagDao;
    } else {
      synchronized(this) {
        if(_faceTagDao == null) {
          _faceTagDao = new FaceTagDaoImpl(this);
        }
        return _faceTagDao;
      }
    }
  }

  /**
   * Returns the single AlertFaceTagDaoImpl bound to this database, built on first call.
   */
  @Override
  public FaceAlertDao alertFaceTagRelationDao() {
    if (_alertFaceTagRelationDao != null) {
      return _alertFaceTagRelationDao;
    } else {
      synchronized(this) {
        if(_alertFaceTagRelationDao == null) {
          _alertFaceTagRelationDao = new AlertFaceTagDaoImpl(this);
        }
        return _alertFaceTagRelationDao;
      }
    }
  }

  /**
   * Returns the single VoiceDaoImpl bound to this database, built on first call.
   */
  @Override
  public VoiceDao voiceDAO() {
    if (_voiceDao != null) {
      return _voiceDao;
    } else {
      synchronized(this) {
        if(_voiceDao == null) {
          _voiceDao = new VoiceDaoImpl(this);
        }
        return _voiceDao;
      }
    }
  }

  /**
   * Returns the single DeviceStateDaoImpl bound to this database, typed as DeviceShareDao.
   */
  @Override
  public DeviceShareDao deviceStateDao() {
    if (_deviceStateDao != null) {
      return _deviceStateDao;
    } else {
      synchronized(this) {
        if(_deviceStateDao == null) {
          _deviceStateDao = new DeviceStateDaoImpl(this);
        }
        return _deviceStateDao;
      }
    }
  }

  /**
   * Returns the single PhotoStateDaoImpl bound to this database, typed as MessageStore.
   */
  @Override
  public MessageStore photoBeanDao() {
    if (_photoBeanDao != null) {
      return _photoBeanDao;
    } else {
      synchronized(this) {
        if(_photoBeanDao == null) {
          _photoBeanDao = new PhotoStateDaoImpl(this);
        }
        return _photoBeanDao;
      }
    }
  }
}
