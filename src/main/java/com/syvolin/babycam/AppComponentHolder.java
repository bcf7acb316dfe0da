/*
 * Holds the baby module's dependency graph, user info and database in static fields, which
 * initComponent fills from the base AppComponent, database, camera provider and context. Anything
 * reading component, appInfo or appConfig before initComponent has run sees null.
 */
package com.syvolin.babycam;

import android.content.Context;

import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.di.AppComponent;

public class AppComponentHolder {
    public static BabyComponent component;
    public static UserInfo appInfo;
    public static BabyDatabase appConfig;

    public static void initComponent(AppComponent componentBase,
                                     BabyDatabase configBase,
                                     CameraProvider cameraProvider,
                                     Context context){
        // The new instance is discarded, so only its constructor's side effects remain.
        new BabyHttp();
        appConfig=configBase;
        appInfo=componentBase.getUserDataSource().getUserInfo();
        BabyModule babyLonelyModule=new BabyModule(configBase, cameraProvider, context);
        component= BabyComponentImpl.builder()
                   .babyModule(babyLonelyModule)
                   .baseComponent(componentBase)
                   .build();
    }

}
