package com.dorvania.yicamera;

import com.dorvania.yicamera.event.login.LoginSuccessEvent;
import com.syvolin.base.RxBus;

/**
 * The app's signed-in state: a completed sign-in is told to the rest of the app as a
 * LoginSuccessEvent on the RxBus.
 */
public class AppStateManager {
    private static final AppStateManager INSTANCE = new AppStateManager();

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public void onLoginSuccess() {
        RxBus.getInstance().post(new LoginSuccessEvent());
    }
}
