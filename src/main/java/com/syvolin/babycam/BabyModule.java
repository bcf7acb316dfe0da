/*
 * Holds the database, camera provider and context passed at construction and exposes them, plus
 * per-account managers and AccountInfo, as BabyScope bindings. The database and camera provider
 * methods return the stored objects, while the manager methods read the account from the user data
 * source at call time.
 */
package com.syvolin.babycam;

import android.content.Context;

import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.voice.BabyVoiceManager;

import java.lang.ref.WeakReference;

import dagger.Module;
import dagger.Provides;

@Module
public class BabyModule {

    private BabyDatabase database;
    private CameraProvider cameraProvider;
    /**
     * Weak, so this module does not alone keep the context from garbage collection.
     */
    private WeakReference<Context> contextRef;

    public BabyModule(BabyDatabase db, CameraProvider cameraProvider, Context context) {
        this.database = db;
        this.cameraProvider = cameraProvider;
        contextRef = new WeakReference<>(context);
    }

    @Provides
    @BabyScope
    public BabyDatabase provideDatabase() {
        return database;
    }

    @Provides
    @BabyScope
    public BabyInfoManager provideBabyInfoManager(IUserDataSource userDataSource) {
        // Because the component caches this binding, the account read here is the one current at
        // the first request.
        return BabyInfoManager.Companion.instance(userDataSource.getUserInfo().geAccount());
    }

    @Provides
    @BabyScope
    public CameraProvider provideCameraProvider() {
        return cameraProvider;
    }


    @Provides
    @BabyScope
    public BabyVoiceManager provideVoiceManager(IUserDataSource userDataSource) {
        return BabyVoiceManager.Companion.instance(userDataSource.getUserInfo().geAccount());
    }


    @Provides
    @BabyScope
    public AccountInfo provideAccountInfo(IUserDataSource userDataSource) {
        return new AccountInfo(userDataSource);
    }


}
