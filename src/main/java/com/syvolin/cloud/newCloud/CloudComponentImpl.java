/*
 * Builds the cloud module's object graph on top of an AppComponent. The Builder pairs the given
 * base component with a fresh CloudModule, and initialize then sets up the providers. Each public
 * inject overload forwards to a private method that pushes dependencies into the target through
 * its members injector. Most values are read from the base component at injection time and checked
 * for null. CloudImageManager and CloudService are built by the module's factories and cached for
 * the life of this component. The three nested adapters turn base-component getters into
 * providers, so those factories can pull their inputs only when first needed.
 */
package com.syvolin.cloud.newCloud;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.di.AppComponent;
import com.syvolin.base.di.HttpEngine;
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
import com.syvolin.cloud.newCloud.fragment.CloudMyFragmentInjector;
import com.syvolin.yiplayer.ui.CloudVideoFragment2;
import com.syvolin.yiplayer.ui.CloudVideoFragment2_MembersInjector;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManagerMembersInjector;
import com.syvolin.cloud.newCloud.manager.CloudImageManager;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.injection.TaskManager;
import com.syvolin.cloud.injection.TaskManagerMembersInjector;
import com.syvolin.cloud.newCloud.manager.CloudManagerMembersInjector;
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
   * Adapter over the base component's user data source; in this class it is used only as an input
   * to the CloudImageManager factory.
   */
  private Provider<IUserDataSource> userDataSourceProvider;

  /**
   * Adapter over the base component's device data source; like the user adapter, it only feeds the
   * CloudImageManager factory.
   */
  private Provider<IDeviceDataSource> deviceDataSourceProvider;

  /**
   * Wrapped in DoubleCheck, so every injection site and getCloudImageManager share one CloudImageManager per
   * component instance.
   */
  private Provider<CloudImageManager> cloudImageManagerProvider;

  /**
   * Feeds only the CloudService factory; injectCloudManageFragment reads the HTTP engine from the
   * base component directly instead.
   */
  private Provider<HttpEngine> httpEngineProvider;

  /**
   * Cached like cloudImageManagerProvider, so CloudManager, TaskManager, BannerUpgradeManager,
   * PayResultActivity, CloudMyFragment and the service manage activity all receive the same
   * CloudService from one component.
   */
  private Provider<CloudService> cloudServiceProvider;

  /**
   * The inject methods call its getters directly rather than through the adapters, so every such
   * value is read afresh for each target.
   */
  private final AppComponent baseComponent;

  /**
   * Private so that instances come only from Builder.build, which has already rejected a null base
   * component.
   */
  private CloudComponentImpl(CloudModule cloudModule, AppComponent baseComponent) {
    this.baseComponent = baseComponent;
    // Must finish before any inject call or getCloudImageManager, since those read provider fields
    // that stay null until initialize assigns them.
    initialize(cloudModule, baseComponent);
  }

  /**
   * Each builder yields independent components, and cached objects are never shared between two
   * components built this way.
   */
  public static CloudComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the user and device providers must exist before CloudModule_ProvideCloudImageManagerFactory.create
   * receives them, and httpEngineProvider before CloudModule_ProvideCloudServiceFactory.create, or those factories would
   * capture null.
   */
  private void initialize(CloudModule cloudModule, AppComponent baseComponent) {
    this.userDataSourceProvider = new GetUserDataSourceProvider(baseComponent);
    this.deviceDataSourceProvider = new GetDeviceDataSourceProvider(baseComponent);
    // DoubleCheck makes creation lazy and happens once; the CloudImageManager is built on the first
    // get, not here.
    this.cloudImageManagerProvider =
        DoubleCheck.provider(
            CloudModule_ProvideCloudImageManagerFactory.create(
                cloudModule, this.userDataSourceProvider, this.deviceDataSourceProvider));
    this.httpEngineProvider = new GetHttpEngineProvider(baseComponent);
    this.cloudServiceProvider =
        DoubleCheck.provider(CloudModule_ProvideCloudServiceFactory.create(cloudModule, this.httpEngineProvider));
  }

  /**
   * Returns the component-wide CloudImageManager; repeated calls yield the same object.
   */
  @Override
  public CloudImageManager getCloudImageManager() {
    return cloudImageManagerProvider.get();
  }

  /**
   * Every public inject overload delegates to the private method of matching name and discards the
   * returned instance.
   */
  @Override
  public void inject(CloudManager target) {
    injectCloudManager(target);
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
  public void inject(CloudVideoFragment2 target) {
    injectCloudVideoFragment(target);
  }

  @Override
  public void inject(ChinaPurchaseDialogFragment target) {
    injectChinaPurchaseDialogFragment(target);
  }

  /**
   * Platform and user data source are set before the repository, so a null from either getter
   * throws before this call can trigger the first creation of the shared CloudService.
   */
  private CloudManager injectCloudManager(CloudManager instance) {
    CloudManagerMembersInjector.injectPlatform(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    CloudManagerMembersInjector.injectUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    // The first get on cloudServiceProvider creates the shared CloudService; later targets reuse
    // it.
    CloudManagerMembersInjector.injectRepository(instance, cloudServiceProvider.get());
    // A null app params object throws NullPointerException after the first three members are
    // already set, leaving the target partly injected.
    CloudManagerMembersInjector.injectAppParams(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudImageIndexActivity injectCloudImageIndexActivity(
      CloudImageIndexActivity instance) {
    // Device and user sources are checked before the cached manager is requested, so a null from
    // either stops injection before a first call builds the CloudImageManager.
    CloudImageIndexActivityMembersInjector.setDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudImageIndexActivityMembersInjector.setUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    // This is the same CloudImageManager that getCloudImageManager returns.
    CloudImageIndexActivityMembersInjector.setCloudImageManager(
        instance, cloudImageManagerProvider.get());
    return instance;
  }

  private CloudManageFragment injectCloudManageFragment(CloudManageFragment instance) {
    // Gets no CloudService; all three members come straight from the base component.
    CloudManageFragmentMembersInjector.setHttpEngine(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    CloudManageFragmentMembersInjector.setYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    CloudManageFragmentMembersInjector.setUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Uses only base-component values, so injecting this activity never runs a module factory.
   */
  private CloudVideoActivity injectCloudVideoActivity(CloudVideoActivity instance) {
    CloudVideoActivityMembersInjector.setDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoActivityMembersInjector.setAppParams(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudManagementServiceManageActivity injectCloudManagementServiceManageActivity(
      CloudManagementServiceManageActivity instance) {
    // Its only member is the cached CloudService; if this is the first service-using target, this
    // call creates the service.
    CloudManagementServiceManageActivityMembersInjector.setCloudService(
        instance, cloudServiceProvider.get());
    return instance;
  }

  private BannerUpgradeManager injectBannerUpgradeManager(BannerUpgradeManager instance) {
    BannerUpgradeManagerMembersInjector.injectRepository(instance, cloudServiceProvider.get());
    return instance;
  }

  private PayResultActivity injectPayResultActivity(PayResultActivity instance) {
    // The service is set first, so it is created and assigned even when the user data source then
    // turns out to be null.
    PayResultActivityMembersInjector.injectCloudService(
        instance, cloudServiceProvider.get());
    PayResultActivityMembersInjector.injectUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudVideoDownloadActivity injectCloudVideoDownloadActivity(
      CloudVideoDownloadActivity instance) {
    CloudVideoDownloadActivityMembersInjector.setDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoDownloadActivityMembersInjector.setUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoDownloadActivityMembersInjector.setYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Injects four members; the base component is queried separately for each, so a null from any
   * getter aborts the remaining injections.
   */
  private TaskManager injectTaskManager(TaskManager instance) {
    // The CloudService is fetched first, so it exists and is set even if a later base getter
    // returns null and aborts the rest.
    TaskManagerMembersInjector.injectCloudService(instance, cloudServiceProvider.get());
    TaskManagerMembersInjector.injectAppParams(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    TaskManagerMembersInjector.injectPlatform(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    TaskManagerMembersInjector.injectUser(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudDeviceViewModel injectCloudDeviceViewModel(CloudDeviceViewModel instance) {
    CloudViewModelMembersInjector.injectUserBean(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudMyFragment injectCloudMyFragment(CloudMyFragment instance) {
    // The widest target here: besides the cached CloudService it takes four base-component values,
    // including server info, which no other target in this component receives.
    CloudMyFragmentInjector.injectCloudService(
        instance, cloudServiceProvider.get());
    CloudMyFragmentInjector.injectYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentInjector.injectPlatform(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentInjector.injectDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentInjector.injectServerInfo(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getServerInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudVideoFragment2 injectCloudVideoFragment(CloudVideoFragment2 instance) {
    // Though it sits in the player UI package, this fragment is injected by this component and
    // takes only base-component values.
    CloudVideoFragment2_MembersInjector.injectYiStatistic(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragment2_MembersInjector.injectDeviceDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragment2_MembersInjector.injectUserDataSource(
        instance,
        Preconditions.checkNotNull(
            baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ChinaPurchaseDialogFragment injectChinaPurchaseDialogFragment(
      ChinaPurchaseDialogFragment instance) {
    // Needs only app params; a null there throws before the fragment receives anything.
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
      // No caching here: every get re-queries the base component and throws NullPointerException
      // on null, so any reuse comes only from the DoubleCheck wrapper around the CloudService
      // factory.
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
      // Re-queried on each get; the CloudImageManager factory, not this adapter, decides when that
      // happens.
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
      // Same pattern as the device adapter: a fresh base-component read per get, with null
      // rejected by a NullPointerException.
      return Preconditions.checkNotNull(
          baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static final class Builder implements CloudComponent.Builder {
    @Override
    public CloudComponent build(AppComponent baseComponent) {
      // Fails at once on a null base component; otherwise the error would surface only at the
      // first injection or provider get.
      Preconditions.checkNotNull(baseComponent);
      // A new CloudModule for each build, so each component has its own module and its own cached
      // CloudImageManager and CloudService.
      return new CloudComponentImpl(new CloudModule(), baseComponent);
    }
  }
}
