package com.dorvania.yicamera.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.syvolin.alertmodel.IAlertDataBase;

/**
 * The database the app hands the alert module (com.syvolin.alertmodel): the module's alerts, in
 * its own alert_info table (the module's alerts carry the Xiaomi type and key beside the app's
 * columns, so they are not kept in AppDataBase).
 */
public abstract class AlertModuleDataBase extends RoomDatabase implements IAlertDataBase {
    private static volatile AlertModuleDataBase instance;

    public static AlertModuleDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (AlertModuleDataBase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AlertModuleDataBase.class,
                            "alert_module.db").fallbackToDestructiveMigration().allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}
