package com.syvolin.cloud.newCloud;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.di.AppComponent;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.core.CloudEntry;
import com.syvolin.cloud.core.CloudEntryMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity;
import com.syvolin.cloud.newCloud.activity.CloudImageIndexActivityMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudManageFragment;
import com.syvolin.cloud.newCloud.activity.CloudManageFragmentMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivityMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivityMembersInjector;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivityMembersInjector;
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment;
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragmentInjector;
import com.syvolin.cloud.newCloud.fragment.CloudMyFragment;
import com.syvolin.cloud.newCloud.fragment.CloudMyFragmentMembersInjector;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragmentMembersInjector;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManagerMembersInjector;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.injection.TaskManager;
import com.syvolin.cloud.newCloud.manager.TaskManagerMembersInjector;
import com.syvolin.cloud.newCloud.pay.PayResultActivity;
import com.syvolin.cloud.newCloud.pay.PayResultActivityMembersInjector;
import com.syvolin.cloud.newCloud.http.CloudService;
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel;
import com.syvolin.cloud.newCloud.viewmodel.CloudViewModelMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger component that wires the cloud module's dependencies from the base component.
 */
public final class CloudComponentImpl implements CloudComponent {
  /**
   * Each of these provider fields is assigned once in initialize, and only there, so they stay
   * null until the constructor has run it.
   */
  private Provider<IUserDataSource> userDataSourceProvider;

  private Provider<IDeviceDataSource> deviceDataSourceProvider;

  /**
   * Wrapped in DoubleCheck, so every injection site and getCloudManager share one CloudManager per
   * component instance.
   */
  private Provider<CloudManager> deviceManagerProvider;

  /**
   * Unscoped: each get asks the base component again and checks the result for null.
   */
  private Provider<HttpEngine> infoProvider;

  /**
   * Also wrapped in DoubleCheck, so all targets that take a CloudService receive the same instance
   * from this component.
   */
  private Provider<CloudService> imageStorageProvider;

  /**
   * Kept for the injectX methods, which read most bindings straight from the base component at
   * injection time rather than through cached providers.
   */
  private final AppComponent baseComponent;

  /**
   * Private so instances come only through builder(), which rejects a null base component before
   * this runs.
   */
  private CloudComponentImpl(CloudModule cloudModule, AppComponent baseComponent) {
    this.baseComponent = baseComponent;
    initialize(cloudModule, baseComponent);
  }

  public static CloudComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the user and device providers must exist before DeviceManagerFactory.create
   * receives them, and infoProvider before ImageStorageFactory.create, or those factories would
   * capture null.
   */
  private void initialize(CloudModule cloudModule, AppComponent baseComponent) {
    this.userDataSourceProvider = new GetUserDataSourceProvider(baseComponent);
    this.deviceDataSourceProvider = new GetDeviceDataSourceProvider(baseComponent);
    // DoubleCheck makes creation lazy and happens once; the CloudManager is built on the first
    // get, not here.
    this.deviceManagerProvider =
        DoubleCheck.provider(
            DeviceManagerFactory.create(
                cloudModule, this.userDataSourceProvider, this.deviceDataSourceProvider));
    this.infoProvider = new GetHttpEngineProvider(baseComponent);
    this.imageStorageProvider =
        DoubleCheck.provider(ImageStorageFactory.create(cloudModule, this.infoProvider));
  }

  /**
   * Returns the component-wide CloudManager; repeated calls yield the same object.
   */
  @Override
  public CloudManager getCloudManager() {
    return deviceManagerProvider.get();
  }

  @Override
  public void inject(CloudEntry target) {
    injectCloudEntry(target);
  }

  @Override
  public void inject(CloudImageIndexActivity target) {
    injectCloudImageIndexActivity(target);
  }

  @Override
  public void inject(CloudManageFragment target) {
    injectCloudManageFragment(target);
  }

  @Override
  public void inject(CloudVideoActivity target) {
    injectCloudVideoActivity(target);
  }

  @Override
  public void inject(CloudManagementServiceManageActivity target) {
    injectCloudManagementServiceManageActivity(target);
  }

  @Override
  public void inject(BannerUpgradeManager target) {
    injectBannerUpgradeManager(target);
  }

  @Override
  public void inject(PayResultActivity target) {
    injectPayResultActivity(target);
  }

  @Override
  public void inject(CloudVideoDownloadActivity target) {
    injectCloudVideoDownloadActivity(target);
  }

  @Override
  public void inject(TaskManager target) {
    injectTaskManager(target);
  }

  @Override
  public void inject(CloudDeviceViewModel target) {
    injectCloudDeviceViewModel(target);
  }

  @Override
  public void inject(CloudMyFragment target) {
    injectCloudMyFragment(target);
  }

  @Override
  public void inject(CloudVideoFragment target) {
    injectCloudVideoFragment(target);
  }

  @Override
  public void inject(ChinaPurchaseDialogFragment target) {
    injectChinaPurchaseDialogFragment(target);
  }

  /**
   * Every checkNotNull here throws NullPointerException with the given message if the base
   * component returns null, so a missing binding fails at injection rather than later in the
   * target.
   */
  private CloudEntry injectCloudEntry(CloudEntry instance) {
    CloudEntryMembersInjector.injectPlatform(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    CloudEntryMembersInjector.injectUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    // The first get on imageStorageProvider creates the shared CloudService; later targets reuse
    // it.
    CloudEntryMembersInjector.injectCloudService(instance, imageStorageProvider.get());
    CloudEntryMembersInjector.injectAppParams(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudImageIndexActivity injectCloudImageIndexActivity(
      CloudImageIndexActivity instance) {
    CloudImageIndexActivityMembersInjector.injectDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudImageIndexActivityMembersInjector.injectLogin(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    // This is the same CloudManager that getCloudManager returns.
    CloudImageIndexActivityMembersInjector.injectCloudManager(
        instance, deviceManagerProvider.get());
    return instance;
  }

  private CloudManageFragment injectCloudManageFragment(CloudManageFragment instance) {
    CloudManageFragmentMembersInjector.injectHttpEngine(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    CloudManageFragmentMembersInjector.injectYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    CloudManageFragmentMembersInjector.injectUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudVideoActivity injectCloudVideoActivity(CloudVideoActivity instance) {
    CloudVideoActivityMembersInjector.injectDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoActivityMembersInjector.injectAppParams(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudManagementServiceManageActivity injectCloudManagementServiceManageActivity(
      CloudManagementServiceManageActivity instance) {
    CloudManagementServiceManageActivityMembersInjector.injectCloud(
        instance, imageStorageProvider.get());
    return instance;
  }

  private BannerUpgradeManager injectBannerUpgradeManager(BannerUpgradeManager instance) {
    BannerUpgradeManagerMembersInjector.injectRepository(instance, imageStorageProvider.get());
    return instance;
  }

  private PayResultActivity injectPayResultActivity(PayResultActivity instance) {
    PayResultActivityMembersInjector.injectCloudService(
        instance, imageStorageProvider.get());
    PayResultActivityMembersInjector.injectUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudVideoDownloadActivity injectCloudVideoDownloadActivity(
      CloudVideoDownloadActivity instance) {
    CloudVideoDownloadActivityMembersInjector.injectDevice(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoDownloadActivityMembersInjector.injectUser(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoDownloadActivityMembersInjector.injectYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Injects six members; the base component is queried separately for each, so a null from any
   * getter aborts the remaining injections.
   */
  private TaskManager injectTaskManager(TaskManager instance) {
    TaskManagerMembersInjector.injectCloud(instance, imageStorageProvider.get());
    TaskManagerMembersInjector.injectHttpEngine(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    TaskManagerMembersInjector.injectAppParams(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    TaskManagerMembersInjector.injectPlatform(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    TaskManagerMembersInjector.injectYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    // The plan member receives the user data source, as the injector method names it.
    TaskManagerMembersInjector.injectPlan(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudDeviceViewModel injectCloudDeviceViewModel(CloudDeviceViewModel instance) {
    // The userBean member receives the device data source.
    CloudViewModelMembersInjector.injectUserBean(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudMyFragment injectCloudMyFragment(CloudMyFragment instance) {
    CloudMyFragmentMembersInjector.injectCloudService(
        instance, imageStorageProvider.get());
    CloudMyFragmentMembersInjector.injectYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentMembersInjector.injectPlatform(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentMembersInjector.injectDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentMembersInjector.injectServerInfo(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getServerInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudVideoFragment injectCloudVideoFragment(CloudVideoFragment instance) {
    CloudVideoFragmentMembersInjector.injectCloudService(
        instance, imageStorageProvider.get());
    CloudVideoFragmentMembersInjector.injectYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragmentMembersInjector.injectDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragmentMembersInjector.injectUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    // Shares the scoped CloudManager with CloudImageIndexActivity and getCloudManager.
    CloudVideoFragmentMembersInjector.injectCloudManager(
        instance, deviceManagerProvider.get());
    CloudVideoFragmentMembersInjector.injectAppParams(
      instance,
      Preconditions.checkNotNull(
          baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragmentMembersInjector.injectHttpEngine(
      instance,
      Preconditions.checkNotNull(
          baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ChinaPurchaseDialogFragment injectChinaPurchaseDialogFragment(
      ChinaPurchaseDialogFragment instance) {
    ChinaPurchaseDialogFragmentInjector.injectAppParams(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /** Exposes the base component's HTTP engine as a provider. */
  private static class GetHttpEngineProvider implements Provider<HttpEngine> {
    private final AppComponent baseComponent;

    GetHttpEngineProvider(AppComponent baseComponent) {
      this.baseComponent = baseComponent;
    }

    @Override
    public HttpEngine get() {
      return Preconditions.checkNotNull(
          baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /** Exposes the base component's device data source as a provider. */
  private static class GetDeviceDataSourceProvider implements Provider<IDeviceDataSource> {
    private final AppComponent baseComponent;

    GetDeviceDataSourceProvider(AppComponent baseComponent) {
      this.baseComponent = baseComponent;
    }

    @Override
    public IDeviceDataSource get() {
      return Preconditions.checkNotNull(
          baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /** Exposes the base component's user data source as a provider. */
  private static class GetUserDataSourceProvider implements Provider<IUserDataSource> {
    private final AppComponent baseComponent;

    GetUserDataSourceProvider(AppComponent baseComponent) {
      this.baseComponent = baseComponent;
    }

    @Override
    public IUserDataSource get() {
      return Preconditions.checkNotNull(
          baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Builds a fresh CloudModule on every build call, so components built separately do not share
   * scoped instances.
   */
  private static final class Builder implements CloudComponent.Builder {
    @Override
    public CloudComponent build(AppComponent baseComponent) {
      // Rejects a null base component here, because every provider and injector dereferences it
      // later.
      Preconditions.checkNotNull(baseComponent);
      return new CloudComponentImpl(new CloudModule(), baseComponent);
    }
  }
}
