package com.syvolin.cloud.newCloud;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.di.AppComponent;
import com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity;
import com.syvolin.cloud.injection.TaskManager;
import com.syvolin.cloud.newCloud.http.CloudService;
import com.syvolin.cloud.newCloud.util.ResultCallback;

import org.json.JSONObject;

/**
 * The cloud module's ties to the app: the CloudService for the signed-in user, the injection of the
 * module's managers from the app's AppComponent, and (AppConfig) what the app hands the module for
 * the signed-in user, which AppConfig.clear() drops when the user signs out.
 */
public class CloudEnv {

    public static final CloudEnv instance = new CloudEnv();

    private static CloudComponent component;
    private static UserInfo componentUser;
    private static CloudService cloudService;
    private static UserInfo cloudServiceUser;

    private CloudEnv() {
    }

    /**
     * The cloud module's component for the user signed in now: built again when the user changed,
     * so that its CloudService signs with that user's token.
     */
    public static synchronized CloudComponent getComponent() {
        AppComponent app = BaseApplication.getInstance().appComponent;
        UserInfo user = app.getUserDataSource().getUserInfo();
        if (component == null || componentUser != user) {
            component = CloudComponentImpl.builder().build(app);
            componentUser = user;
        }
        return component;
    }

    /**
     * The module's CloudService, for the user signed in now: built again when the user changed.
     */
    public static synchronized CloudService getCloudService() {
        AppComponent app = BaseApplication.getInstance().appComponent;
        UserInfo user = app.getUserDataSource().getUserInfo();
        if (cloudService == null || cloudServiceUser != user) {
            cloudService = new CloudModule().provideCloudService(app.getHttpEngine());
            cloudServiceUser = user;
        }
        return cloudService;
    }

    /**
     * Fills TaskManager's fields: the app's platform, user and page addresses, and the CloudService.
     */
    public void inject(TaskManager taskManager) {
        getComponent().inject(taskManager);
    }

    public static CloudEnv getInstance() {
        return instance;
    }

    /**
     * Fills the image index screen's fields: the app's device and user sources and the CloudImageManager.
     */
    public void register(CloudImageIndexActivity activity) {
        getComponent().inject(activity);
    }

    /**
     * The app's hook for cameras that take their cloud plan through the 4G device list: canBind
     * tells which cameras, onBound hears of cameras bound to a plan just bought.
     */
    public interface BindCallback {
        boolean canBind(String uid);

        void onBound(String uids);
    }

    /**
     * What the app asks its server for the module.
     */
    public interface CloudHelper {
        /**
         * The charge card of that serial number: the server's answer ("code", and the card's
         * password as "data"), or onDone when it could not be asked.
         */
        void queryCardPassword(String sn, ResultCallback<JSONObject> callback);
    }

    public static final class AppConfig {
        private static volatile BindCallback bindCallback;
        private static volatile IShareManager shareManager;
        private static volatile CloudHelper cloudHelper;

        private AppConfig() {
        }

        /**
         * Null when the app has registered none for this user.
         */
        public static BindCallback getBindCallback() {
            return bindCallback;
        }

        /**
         * Null when the app has handed none.
         */
        public static IShareManager getShareManager() {
            return shareManager;
        }

        public static void setShareManager(IShareManager manager) {
            shareManager = manager;
        }

        /**
         * The app's queries that the module makes through it; null when the app has handed none.
         */
        public static CloudHelper getCloudHelper() {
            return cloudHelper;
        }

        public static void setCloudHelper(CloudHelper helper) {
            cloudHelper = helper;
        }

        public static void clear() {
            bindCallback = null;
        }

        /**
         * Whether a payment page's success is told to the app as a PlanStatus event instead of the
         * page returning to the cloud screens itself: no screen of this app listens for it.
         */
        public static boolean isPlanEventEnabled() {
            return false;
        }

        /**
         * Whether the cloud management shows the link to the app's store of cameras.
         */
        public static boolean isBuyDeviceEnabled() {
            return true;
        }

        /**
         * Whether the cloud management offers a free trial button: this app offers none.
         */
        public static boolean isFreeTrialEnabled() {
            return false;
        }
    }
}
