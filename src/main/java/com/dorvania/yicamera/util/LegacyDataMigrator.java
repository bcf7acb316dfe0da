/*
 * Moves three legacy directories from the root of external storage into the directory given by
 * FileUtils2.getRootPath(context): the device snapshot directory, the directory for user icons
 * taken with the camera, and "/yunyi/yicamera/log/". Nothing is moved unless "<external
 * storage>/.yunyi" exists. Each directory that exists is copied with FileCopier.copyDirectory and
 * then removed with FileUtils2.delete, and success is logged only when that delete returns true. A
 * single lazily created instance holds the application context used to resolve the destination
 * root.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.os.Environment;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.constants.AppUrls;
import com.syvolin.log.AntsLog;

import java.io.File;

/**
 * 旧逻辑数据迁移
 */
public class LegacyDataMigrator {

    public static final String TAG = "OldLogicHelper";
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference to an object that is not fully constructed.
     */
    private static volatile LegacyDataMigrator instance = null;
    private Context context;

    public LegacyDataMigrator(Context context) {
        // Keeping the application context, not the one passed in, stops this long-lived instance
        // from holding on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static LegacyDataMigrator getInstance() {
        if (instance == null) {
            synchronized (LegacyDataMigrator.class) {
                if (instance == null) {
                    instance = new LegacyDataMigrator(AntsApplication.getAntsApplication());
                }
            }
        }
        return instance;
    }

    public void migrate() {
        String rootPath = Environment.getExternalStorageDirectory().getPath() + "/.yunyi";
        AntsLog.d(TAG, "keepLogic 开始迁移 rootPath=" + rootPath);
        // This marker directory gates the whole migration: if it is missing, none of the three
        // directories below is moved, even when they exist.
        if (!new File(rootPath).exists()) return;

        // All three steps share one try, so an exception in an earlier step skips the later ones.
        try {
            // 设备snapshot文件目录
            String lastSnapPath = Environment.getExternalStorageDirectory().getAbsolutePath() + AppUrls.snapshotDirPath;
            File lastSnapFile = new File(lastSnapPath);
            if (lastSnapFile.exists()) {
                AntsLog.d(TAG, "last device snap file 开始迁移 src dir=" + lastSnapPath
                        + ",dest dir =" + FileUtils2.getRootPath(context) + AppUrls.snapshotDirPath);
                // Copying comes before deleting, so the source is removed only after copyDirectory
                // has returned without throwing.
                FileCopier.copyDirectory(lastSnapPath, FileUtils2.getRootPath(context) + AppUrls.snapshotDirPath);
                // File.delete() only removes an empty directory, so after copying, the source
                // is removed together with its contents by FileUtils2.delete.
                boolean ret = FileUtils2.delete(lastSnapFile);
                if (ret) {
                    AntsLog.d(TAG, "last device snap file 迁移成功");
                }
            }

            // 用户头像采用拍照方式时的保存目录
            String userIconPath = Environment.getExternalStorageDirectory().getAbsolutePath() + AppUrls.userIconCameraPath;
            File userFile = new File(userIconPath);
            if (userFile.exists()) {
                AntsLog.d(TAG, "用户头像采用拍照方式时的保存目录 开始迁移 src dir=" + userIconPath + "dest dir=" + FileUtils2.getRootPath(context) + AppUrls.userIconCameraPath);
                FileCopier.copyDirectory(userIconPath, FileUtils2.getRootPath(context) + AppUrls.userIconCameraPath);
                boolean ret = FileUtils2.delete(userFile);
                if (ret) {
                    AntsLog.d(TAG, "用户头像采用拍照方式时的保存目录 迁移成功");
                }
            }

            // tutk日志
            String tutkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yunyi/yicamera/log/";
            File tutkLogFile = new File(tutkPath);
            if (tutkLogFile.exists()) {
                AntsLog.d(TAG, "tutk目录开始迁移");
                FileCopier.copyDirectory(tutkPath, FileUtils2.getRootPath(context) + "/yunyi/yicamera/log/");
                boolean ret = FileUtils2.delete(tutkLogFile);
                if (ret) {
                    AntsLog.d(TAG, "tutk目录开始迁移 迁移成功");
                }
            }
        } catch (Exception e) {
            // Failures are only printed; migrate returns normally, so callers cannot tell a
            // partial migration from a full one.
            e.printStackTrace();
        }
    }
}
