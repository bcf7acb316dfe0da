package com.syvolin.cloud.newCloud;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.di.AppComponent;
import com.syvolin.cloud.newCloud.activity.CloudManageFragment;
import com.syvolin.cloud.newCloud.activity.CloudManageFragmentMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivityMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivityMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivityMembersInjector;
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment;
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragmentInjector;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManagerMembersInjector;
import com.syvolin.cloud.newCloud.pay.PayResultActivity;
import com.syvolin.cloud.newCloud.pay.PayResultActivityMembersInjector;
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel;
import com.syvolin.cloud.newCloud.viewmodel.CloudViewModelMembersInjector;

/**
 * Fills the cloud screens' and managers' injected fields from the app's component and the module's
 * CloudService, as CloudEnv does for TaskManager.
 */
public final class CloudActivityHelper {

    private CloudActivityHelper() {
    }

    private static AppComponent app() {
        return BaseApplication.getInstance().appComponent;
    }

    public static void inject(PayResultActivity activity) {
        PayResultActivityMembersInjector.injectCloudService(activity, CloudEnv.getCloudService());
        PayResultActivityMembersInjector.injectUserDataSource(activity, app().getUserDataSource());
    }

    public static void inject(BannerUpgradeManager manager) {
        BannerUpgradeManagerMembersInjector.injectRepository(manager, CloudEnv.getCloudService());
    }

    public static void inject(CloudDeviceViewModel viewModel) {
        CloudViewModelMembersInjector.injectUserBean(viewModel, app().getDeviceDataSource());
    }

    public static void inject(CloudManageFragment fragment) {
        CloudManageFragmentMembersInjector.setHttpEngine(fragment, app().getHttpEngine());
        CloudManageFragmentMembersInjector.setYiStatistic(fragment, app().getYiStatistic());
        CloudManageFragmentMembersInjector.setUserDataSource(fragment, app().getUserDataSource());
    }

    public static void inject(CloudManagementServiceManageActivity activity) {
        CloudManagementServiceManageActivityMembersInjector.setCloudService(activity, CloudEnv.getCloudService());
    }

    public static void inject(CloudVideoActivity activity) {
        CloudVideoActivityMembersInjector.setDeviceDataSource(activity, app().getDeviceDataSource());
        CloudVideoActivityMembersInjector.setAppParams(activity, app().getAppParams());
    }

    public static void inject(ChinaPurchaseDialogFragment fragment) {
        ChinaPurchaseDialogFragmentInjector.injectAppParams(fragment, app().getAppParams());
    }

    public static void inject(CloudVideoDownloadActivity activity) {
        CloudVideoDownloadActivityMembersInjector.setDeviceDataSource(activity, app().getDeviceDataSource());
        CloudVideoDownloadActivityMembersInjector.setUserDataSource(activity, app().getUserDataSource());
        CloudVideoDownloadActivityMembersInjector.setYiStatistic(activity, app().getYiStatistic());
    }
}
