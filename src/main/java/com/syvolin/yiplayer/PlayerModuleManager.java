package com.syvolin.yiplayer;

import com.syvolin.base.di.AppComponent;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;

/**
 * The player module's entry: the app sets it up once at start with its PlayerComponent (which
 * fills the module's injected fields) and its CameraInterface (the module's way to the app's
 * cameras). Both stay for the run.
 */
public class PlayerModuleManager {
    public static final PlayerModuleManager instance = new PlayerModuleManager();

    public static PlayerComponent playerComponent;
    public static CameraInterface cameraInterface;

    private PlayerModuleManager() {
    }

    /** Run once at start: the component is YiPlayerInjector over the app's AppComponent. */
    public static void init(AppComponent appComponent, CameraInterface camera) {
        playerComponent = YiPlayerInjector.builder().appComponent(appComponent);
        cameraInterface = camera;
    }

    public static PlayerComponent getPlayerComponent() {
        return playerComponent;
    }

    public static CameraInterface getCameraInterface() {
        return cameraInterface;
    }

    public void inject(MutiPlayerActivity2 activity) {
        playerComponent.inject(activity);
    }

    public void inject(LightRestartHintDialogFragment fragment) {
        playerComponent.inject(fragment);
    }
}
