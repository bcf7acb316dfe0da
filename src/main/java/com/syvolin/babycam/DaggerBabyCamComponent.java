/*
 * Assembles the baby camera object graph with Dagger. The Builder takes a BabyCamModule and an
 * AppComponent, and initialize turns the module's factories into cached providers for the baby
 * info manager, voice manager, camera manager and database. Each public inject overload hands its
 * target to a private helper, which writes dependencies into it through the matching
 * members-injector class. Managers made by the module are shared within one component instance,
 * while the device manager and user data source are requested from the AppComponent at every
 * injection and must not be null. Building a second component yields a second, separate set of
 * managers.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import com.syvolin.babycam.controller.BabyControllerPresenter;
import com.syvolin.babycam.controller.BabyControllerPresenter_MembersInjector;
import com.syvolin.babycam.diary.BabyDiaryActivity;
import com.syvolin.babycam.diary.BabyDiaryActivity_MembersInjector;
import com.syvolin.babycam.diary.BabyDiaryFragment;
import com.syvolin.babycam.diary.BabyDiaryFragment_MembersInjector;
import com.syvolin.babycam.mybaby.BabyDetailFragment;
import com.syvolin.babycam.mybaby.BabyDetailFragment_MembersInjector;
import com.syvolin.babycam.mybaby.BabyDeviceManageActivity;
import com.syvolin.babycam.mybaby.BabyDeviceManageActivity_MembersInjector;
import com.syvolin.babycam.voice.BabyVoiceListFragment;
import com.syvolin.babycam.voice.BabyVoiceListFragmentMembersInjector;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.babycam.voice.BabyVoiceManagerMembersInjector;
import com.syvolin.babycam.voice.VoiceRecordingFragment;
import com.syvolin.babycam.voice.VoiceRecordingFragmentMembersInjector;
import com.syvolin.base.bean.BaseUserManager;
import com.syvolin.base.di.AppComponent;

import javax.inject.Provider;

public final class DaggerBabyCamComponent implements BabyCamComponent {
  /**
   * Like the voice, camera and database providers, this is wrapped by DoubleCheck in initialize.
   * The first get() asks the module's factory, and every later get() on this component returns
   * that same instance; creation is guarded so that concurrent first calls still produce one
   * object.
   */
  private Provider<BabyInfoManager> provideBabyInfoManagerProvider;

  private Provider<BabyVoiceManager> provideBabyVoiceManagerProvider;

  private Provider<IAntsCameraManager> provideAntsCameraManagerProvider;

  /**
   * Not cached: every get() calls AppComponent.getUserDataSource() again.
   */
  private Provider<BaseUserManager> getUserDataSourceProvider;

  private Provider<IBabyDataBase> provideDataBaseProvider;

  /**
   * Kept for the inject helpers, which call getUserDataSource() and getDeviceManager() on it
   * directly rather than through a provider.
   */
  private final AppComponent appComponent;

  /**
   * Only reachable through Builder.build, after both arguments were checked to be non-null.
   */
  private DaggerBabyCamComponent(BabyCamModule babyCamModuleParam, AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    initialize(babyCamModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: getUserDataSourceProvider is assigned first because the info and voice manager
   * factories receive that provider object, and assigning it after them would pass null. Nothing
   * is created here, since each DoubleCheck defers the module call until the first get().
   */
  private void initialize(final BabyCamModule babyCamModuleParam, final AppComponent appComponentParam) {
    this.getUserDataSourceProvider = new UserDataSourceProvider(appComponentParam);
    this.provideBabyInfoManagerProvider = DoubleCheck.provider(BabyCamModule_ProvideBabyInfoManagerFactory.create(babyCamModuleParam, getUserDataSourceProvider));
    this.provideBabyVoiceManagerProvider = DoubleCheck.provider(BabyCamModule_ProvideBabyVoiceManagerFactory.create(babyCamModuleParam, getUserDataSourceProvider));
    this.provideAntsCameraManagerProvider = DoubleCheck.provider(BabyCamModule_ProvideAntsCameraManagerFactory.create(babyCamModuleParam));
    this.provideDataBaseProvider = DoubleCheck.provider(BabyCamModule_ProvideDataBaseFactory.create(babyCamModuleParam));
  }

  /**
   * Sets the shared voice manager, then the user source taken straight from the AppComponent,
   * which is the same call UserDataSourceProvider makes. If getUserDataSource() returns null,
   * checkNotNull throws NullPointerException with the given message after the voice manager has
   * already been set.
   */
  private VoiceRecordingFragment injectVoiceRecordingFragment(VoiceRecordingFragment instance) {
    VoiceRecordingFragmentMembersInjector.setBabyVoiceManager(instance, provideBabyVoiceManagerProvider.get());
    VoiceRecordingFragmentMembersInjector.setUserManager(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Needs only the shared voice manager, so it never touches the AppComponent and cannot fail a
   * null check.
   */
  private BabyVoiceListFragment injectBabyVoiceListFragment(BabyVoiceListFragment instance) {
    BabyVoiceListFragmentMembersInjector.setBabyVoiceManager(instance, provideBabyVoiceManagerProvider.get());
    return instance;
  }

  /**
   * Sets the voice manager, camera manager and device manager in that order; the first two are
   * this component's shared instances, and the last is fetched from the AppComponent on this call.
   */
  private BabyVoicePlayListFragment injectBabyVoicePlayListFragment(BabyVoicePlayListFragment instance) {
    BabyVoicePlayListFragment_MembersInjector.injectVoiceManager(instance, provideBabyVoiceManagerProvider.get());
    BabyVoicePlayListFragment_MembersInjector.injectAntsManager(instance, provideAntsCameraManagerProvider.get());
    BabyVoicePlayListFragment_MembersInjector.injectDevicesManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * In this class the database reaches a voice manager only through this helper, because the voice
   * manager factory in initialize is given the module and user source but no database provider.
   */
  private BabyVoiceManager injectBabyVoiceManager(BabyVoiceManager instance) {
    BabyVoiceManagerMembersInjector.setBabyCamApp(instance, provideDataBaseProvider.get());
    BabyVoiceManagerMembersInjector.setUserManager(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Worked order: the info manager is set, then the user source is checked and set, then the
   * device manager. If getDeviceManager() returns null, the fragment keeps its info and user
   * managers and the NullPointerException propagates out of inject(BabyDiaryFragment).
   */
  private BabyDiaryFragment injectBabyDiaryFragment(BabyDiaryFragment instance) {
    BabyDiaryFragment_MembersInjector.injectMBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    BabyDiaryFragment_MembersInjector.injectUserManager(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    BabyDiaryFragment_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BabyInfoListFragment injectBabyInfoListFragment(BabyInfoListFragment instance) {
    BabyInfoListFragment_MembersInjector.injectBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    return instance;
  }

  private BabyReportFragment injectBabyReportFragment(BabyReportFragment instance) {
    BabyReportFragment_MembersInjector.injectMBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    BabyReportFragment_MembersInjector.injectUserManager(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    BabyReportFragment_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BabyInfoEditActivity injectBabyInfoEditActivity(BabyInfoEditActivity instance) {
    BabyInfoEditActivity_MembersInjector.injectBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    return instance;
  }

  /**
   * The only helper that uses nothing from the module: it sets just the device manager from the
   * AppComponent.
   */
  private BabyServiceIntroductionActivity injectBabyServiceIntroductionActivity(BabyServiceIntroductionActivity instance) {
    BabyServiceIntroductionActivity_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BabyServiceActivity injectBabyServiceActivity(BabyServiceActivity instance) {
    BabyServiceActivity_MembersInjector.injectBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    BabyServiceActivity_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The info, voice and camera managers set here are the same objects handed to every other screen
   * injected by this component.
   */
  private BabyDetailFragment injectBabyDetailFragment(BabyDetailFragment instance) {
    BabyDetailFragment_MembersInjector.injectBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    BabyDetailFragment_MembersInjector.injectBabyVoiceManager(instance, provideBabyVoiceManagerProvider.get());
    BabyDetailFragment_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    BabyDetailFragment_MembersInjector.injectAntsManager(instance, provideAntsCameraManagerProvider.get());
    return instance;
  }

  private BabyDeviceManageActivity injectBabyDeviceManageActivity(BabyDeviceManageActivity instance) {
    BabyDeviceManageActivity_MembersInjector.injectBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    BabyDeviceManageActivity_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    BabyDeviceManageActivity_MembersInjector.injectAntsManager(instance, provideAntsCameraManagerProvider.get());
    return instance;
  }

  private BabyDiaryActivity injectBabyDiaryActivity(BabyDiaryActivity instance) {
    BabyDiaryActivity_MembersInjector.injectBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    BabyDiaryActivity_MembersInjector.injectDevicesManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The widest helper, with five fields: three from cached module providers and two requested from
   * the AppComponent on this call. The user source is checked last, so a null user source leaves
   * the other four already set.
   */
  private BabyControllerPresenter injectBabyControllerPresenter(BabyControllerPresenter instance) {
    BabyControllerPresenter_MembersInjector.injectBabyManager(instance, provideBabyInfoManagerProvider.get());
    BabyControllerPresenter_MembersInjector.injectVoiceManager(instance, provideBabyVoiceManagerProvider.get());
    BabyControllerPresenter_MembersInjector.injectAntsManager(instance, provideAntsCameraManagerProvider.get());
    BabyControllerPresenter_MembersInjector.injectDevicesManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    BabyControllerPresenter_MembersInjector.injectUserManager(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * As with the voice manager, the info manager factory is built from the module and user source
   * only, so this helper is the path here by which the database reaches an info manager.
   */
  private BabyInfoManager injectBabyInfoManager(BabyInfoManager instance) {
    BabyInfoManager_MembersInjector.injectDatabase(instance, provideDataBaseProvider.get());
    BabyInfoManager_MembersInjector.injectUserManager(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    BabyInfoManager_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BabyInfoEditPresenter injectBabyInfoEditPresenter(BabyInfoEditPresenter instance) {
    BabyInfoEditPresenter_MembersInjector.injectBabyInfoManager(instance, provideBabyInfoManagerProvider.get());
    BabyInfoEditPresenter_MembersInjector.injectUserManager(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Every inject overload is a public entry point of BabyCamComponent and only delegates to the
   * private helper for the same type. Overloads are chosen by the static type of the argument, so
   * an instance passed through a supertype reference gets that supertype's fields.
   */
  @Override
  public void inject(VoiceRecordingFragment voiceRecordingFragment) {
    injectVoiceRecordingFragment(voiceRecordingFragment);
  }

  @Override
  public void inject(BabyVoiceListFragment babyVoiceListFragment) {
    injectBabyVoiceListFragment(babyVoiceListFragment);
  }

  @Override
  public void inject(BabyVoicePlayListFragment babyVoicePlayListFragment) {
    injectBabyVoicePlayListFragment(babyVoicePlayListFragment);
  }

  /**
   * Passing the instance that provideBabyVoiceManagerProvider handed out changes the shared object
   * that every injected screen holds.
   */
  @Override
  public void inject(BabyVoiceManager babyVoiceManger) {
    injectBabyVoiceManager(babyVoiceManger);
  }

  @Override
  public void inject(BabyDiaryFragment babyDiaryFragment) {
    injectBabyDiaryFragment(babyDiaryFragment);
  }

  @Override
  public void inject(BabyInfoListFragment babyInfoListFragment) {
    injectBabyInfoListFragment(babyInfoListFragment);
  }

  @Override
  public void inject(BabyReportFragment babyReportFragment) {
    injectBabyReportFragment(babyReportFragment);
  }

  @Override
  public void inject(BabyInfoEditActivity babyInfoEditActivity) {
    injectBabyInfoEditActivity(babyInfoEditActivity);
  }

  @Override
  public void inject(BabyServiceIntroductionActivity babyServiceIntroductionActivity) {
    injectBabyServiceIntroductionActivity(babyServiceIntroductionActivity);
  }

  @Override
  public void inject(BabyServiceActivity babyServiceActivity) {
    injectBabyServiceActivity(babyServiceActivity);
  }

  @Override
  public void inject(BabyDetailFragment babyDetailFragment) {
    injectBabyDetailFragment(babyDetailFragment);
  }

  @Override
  public void inject(BabyDeviceManageActivity babyDeviceManageActivity) {
    injectBabyDeviceManageActivity(babyDeviceManageActivity);
  }

  @Override
  public void inject(BabyDiaryActivity babyDiaryActivity) {
    injectBabyDiaryActivity(babyDiaryActivity);
  }

  @Override
  public void inject(BabyControllerPresenter babyControllerPresenter) {
    injectBabyControllerPresenter(babyControllerPresenter);
  }

  @Override
  public void inject(BabyInfoManager babyInfoManager) {
    injectBabyInfoManager(babyInfoManager);
  }

  @Override
  public void inject(BabyInfoEditPresenter presenter) {
    injectBabyInfoEditPresenter(presenter);
  }

  /**
   * Collects the two required inputs: the setters reject null immediately, and build rejects any
   * input that was never set.
   */
  public static final class Builder {
    private BabyCamModule babyCamModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder babyCamModule(BabyCamModule babyCamModule) {
      // checkNotNull throws NullPointerException here, so a null module fails at the setter rather
      // than at build().
      this.babyCamModule = Preconditions.checkNotNull(babyCamModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming the missing class if either
     * setter was never called. Each call returns a new component with its own providers.
     */
    public BabyCamComponent build() {
      Preconditions.checkBuilderRequirement(babyCamModule, BabyCamModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerBabyCamComponent(babyCamModule, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's getUserDataSource() to a Provider so it can be handed to module
   * factories. It holds no cache, so each get() repeats the call and throws NullPointerException
   * if the result is null.
   */
  private static class UserDataSourceProvider implements Provider<BaseUserManager> {
    private final AppComponent appComponent;

    UserDataSourceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public BaseUserManager get() {
      return Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
