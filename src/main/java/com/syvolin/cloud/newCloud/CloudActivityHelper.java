/*
 * Static entry points that fill the injected fields of the cloud payment, management, video and
 * profile screens, and of a banner manager and a device view model. Each overload asks
 * CloudEnv.getComponent() afresh, so the component is rebuilt when the signed-in user has changed
 * since the last call, and that component's matching inject method does the work.
 */
package com.syvolin.cloud.newCloud;

import com.syvolin.cloud.newCloud.activity.CloudManageFragment;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment;
import com.syvolin.cloud.newCloud.fragment.CloudMyFragment;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;
import com.syvolin.cloud.newCloud.pay.PayResultActivity;
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel;

/**
 * Fills the cloud screens' and managers' injected fields through the cloud module's component
 * (CloudEnv.getComponent(), for the user signed in now).
 */
public final class CloudActivityHelper {

    /**
     * Never instantiated; only the static overloads are used.
     */
    private CloudActivityHelper() {
    }

    /**
     * The overload is picked from the argument's static type, so a subclass passed as its base
     * type gets only the base type's fields injected.
     */
    public static void inject(PayResultActivity activity) {
        CloudEnv.getComponent().inject(activity);
    }

    public static void inject(BannerUpgradeManager manager) {
        CloudEnv.getComponent().inject(manager);
    }

    public static void inject(CloudDeviceViewModel viewModel) {
        CloudEnv.getComponent().inject(viewModel);
    }

    public static void inject(CloudManageFragment fragment) {
        CloudEnv.getComponent().inject(fragment);
    }

    public static void inject(CloudManagementServiceManageActivity activity) {
        CloudEnv.getComponent().inject(activity);
    }

    public static void inject(CloudVideoActivity activity) {
        CloudEnv.getComponent().inject(activity);
    }

    public static void inject(ChinaPurchaseDialogFragment fragment) {
        CloudEnv.getComponent().inject(fragment);
    }

    public static void inject(CloudVideoDownloadActivity activity) {
        CloudEnv.getComponent().inject(activity);
    }

    public static void inject(CloudMyFragment fragment) {
        CloudEnv.getComponent().inject(fragment);
    }
}
