/*
 * Sets up the baby camera module: stores the database and the current user in static fields and
 * builds the Dagger component. The static fields stay null until init runs.
 */
package com.syvolin.babycam;

import android.content.Context;

import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.di.AppComponent;

public class BabyModuleManager {
    public static BabyCamComponent babyCamComponent;
    public static IBabyDataBase babyDataBase;
    public static UserInfo user;

    public static void init(AppComponent appComponent, IBabyDataBase babyDataBase, IAntsCameraManager manager, Context context) {
        new BabyHttp();
        BabyModuleManager.babyDataBase = babyDataBase;
        // Keeps the user object returned at init time, so a later replacement of the user in the
        // user manager does not update this field.
        user = appComponent.getUserManager().getUser();
        babyCamComponent = DaggerBabyCamComponent.builder().babyCamModule(new BabyCamModule(babyDataBase, manager, context)).appComponent(appComponent).build();
    }
}
