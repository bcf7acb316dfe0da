/*
 * Supplies the bindings for the baby-camera graph. The database and camera manager are handed in
 * through the constructor and returned as they are. The info and voice managers are looked up per
 * account, using the current user's account from the BaseUserManager dependency. The user manager
 * wraps that same dependency.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import android.content.Context;

import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.BaseUserManager;

import java.lang.ref.WeakReference;

public class BabyCamModule {

    /**
     * Held weakly so this module does not keep a Context, such as an activity, from being garbage
     * collected.
     */
    private WeakReference<Context> context;
    private IAntsCameraManager antsCameraManager;
    private IBabyDataBase dataBase;
    public BabyCamModule(IBabyDataBase dataBase,
                         IAntsCameraManager antsCameraManager,
                         Context context) {
        this.dataBase = dataBase;
        this.antsCameraManager = antsCameraManager;
        this.context = new WeakReference<>(context);
    }

    @BabyCamScope
    public BabyInfoManager provideBabyInfoManager(BaseUserManager userManager) {
       // Every call asks the user manager for its current user, so that user must be set before
       // this binding is first resolved.
       return BabyInfoManager.Companion.instance(userManager.getUser().geAccount());
    }

    @BabyCamScope
    public UserManager provideUserManager(BaseUserManager userManager) {
        // The cast throws ClassCastException unless the injected BaseUserManager is a
        // com.syvolin.base.bean.UserManager.
        return new UserManager((com.syvolin.base.bean.UserManager) userManager);
    }

    @BabyCamScope
    public IBabyDataBase provideDataBase() {
        return  dataBase;
    }

    @BabyCamScope
    public IAntsCameraManager provideAntsCameraManager() {
        return antsCameraManager;
    }

    @BabyCamScope
    public BabyVoiceManager provideBabyVoiceManager(BaseUserManager userManager) {
        return BabyVoiceManager.Companion.instance(userManager.getUser().geAccount());
    }
}
