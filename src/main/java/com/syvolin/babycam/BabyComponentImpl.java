/*
 * Wires the baby feature's objects from a BabyModule and an AppComponent: module bindings become
 * cached providers, and screens, presenters and managers get their injectable fields filled on
 * request. Each public inject method hands its argument to a private overload that calls the
 * matching members-injector setters. Those setters get values from the cached providers or, for
 * the user data source and device manager, straight from the AppComponent. Construction must go
 * through ComponentBuilder, which rejects a missing module or base component before initialize
 * runs, so every provider field is set before any inject call.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.babyinfo.BabyInfoManagerInjector;
import com.syvolin.babycam.controller.BabyControllerPresenter;
import com.syvolin.babycam.controller.ControllerMembersInjector;
import com.syvolin.babycam.diary.BabyDiaryActivity;
import com.syvolin.babycam.diary.BabyDiaryFragment;
import com.syvolin.babycam.diary.DiaryActivityMembersInjector;
import com.syvolin.babycam.diary.DiaryFragmentMembersInjector;
import com.syvolin.babycam.mybaby.BabyDetailFragment;
import com.syvolin.babycam.mybaby.BabyDetailFragmentMembersInjector;
import com.syvolin.babycam.mybaby.BabyDeviceManageActivity;
import com.syvolin.babycam.mybaby.BabyDeviceManageActivityMembersInjector;
import com.syvolin.babycam.voice.BabyVoiceListFragment;
import com.syvolin.babycam.voice.BabyVoiceListFragmentMembersInjector;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.babycam.voice.BabyVoiceManagerMembersInjector;
import com.syvolin.babycam.voice.VoiceRecordingFragment;
import com.syvolin.babycam.voice.VoiceRecordingFragmentMembersInjector;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.di.AppComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class BabyComponentImpl implements BabyComponent {
    /**
     * Assigned inside initialize's first statement and passed to both manager factories; it reads
     * the AppComponent's user data source on every get.
     */
    private javax.inject.Provider<com.syvolin.base.bean.IUserDataSource> userInfoProvider;

    /**
     * This and the next three fields are DoubleCheck providers: the first get calls the module,
     * later gets return that same object, so every injected target shares one instance per
     * component.
     */
    private javax.inject.Provider<BabyInfoManager> babyInfoManagerProvider;

    private javax.inject.Provider<com.syvolin.babycam.voice.BabyVoiceManager> voiceManagerProvider;

    private javax.inject.Provider<com.syvolin.babycam.CameraProvider> cameraProviderProvider;

    private javax.inject.Provider<BabyDatabase> babyDatabaseProvider;

    /**
     * Used for the user data source and device manager, which are fetched on each injection rather
     * than cached here.
     */
    private final AppComponent baseComponent;

    /**
     * Private: components come only from ComponentBuilder.build, after both arguments are checked
     * non-null.
     */
    private BabyComponentImpl(BabyModule babyModuleParam, AppComponent baseComponentParam) {
            this.baseComponent = baseComponentParam;
            initialize(babyModuleParam, baseComponentParam);
    }

    public static ComponentBuilder builder() {
        return new ComponentBuilder();
    }

    private void initialize(final BabyModule babyModuleParam, final AppComponent baseComponentParam) {
        // userInfoProvider is assigned inside this argument list, so this statement must stay
        // first: the next line passes that field to VoiceManager_Factory and would pass null if
        // the lines were swapped. Building these providers calls no module method yet; DoubleCheck
        // defers that to the first get.
        this.babyInfoManagerProvider = DoubleCheck.provider(BabyInfoManager_Factory.create(babyModuleParam, userInfoProvider = new UserInfoProvider(baseComponentParam)));
        this.voiceManagerProvider = DoubleCheck.provider(VoiceManager_Factory.create(babyModuleParam, userInfoProvider));
        // The camera provider and database need no user data, so their factories take only the
        // module.
        this.cameraProviderProvider = DoubleCheck.provider(CameraProvider_Factory.create(babyModuleParam));
        this.babyDatabaseProvider = DoubleCheck.provider(Database_Factory.create(babyModuleParam));
    }

    /**
     * Each private overload sets its target's fields in a fixed order and returns the same
     * instance; fields from cached providers are shared objects, while AppComponent values are
     * fetched anew per call.
     */
    private BabyInfoEditActivity inject(BabyInfoEditActivity instance) {
        BabyInfoEditActivityMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        return instance;
    }

    private BabyInfoEditPresenter inject(BabyInfoEditPresenter instance) {
        BabyInfoEditPresenterMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        // If the AppComponent returns a null user data source, checkNotNull throws with this
        // message after the info manager field was already set, leaving the presenter partly
        // injected.
        BabyInfoEditPresenterMembersInjector.injectUserManager(instance, Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private BabyInfoListFragment inject(BabyInfoListFragment instance) {
        BabyInfoListFragmentMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        return instance;
    }

    private BabyReportFragment inject(BabyReportFragment instance) {
        BabyReportFragmentMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        BabyReportFragmentMembersInjector.injectUserManager(instance, Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
        BabyReportFragmentMembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private BabyServiceActivity inject(BabyServiceActivity instance) {
        BabyServiceActivityMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        BabyServiceActivityMembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * Only the device manager is needed here, so this overload touches none of the cached
     * providers and triggers no module call.
     */
    private BabyServiceIntroductionActivity inject(BabyServiceIntroductionActivity instance) {
        BabyServiceIntroductionActivityMembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private BabyVoicePlayListFragment inject(BabyVoicePlayListFragment instance) {
        BabyVoicePlayListFragmentMembersInjector.injectVoiceManager(instance, voiceManagerProvider.get());
        // The play-list fragment takes the shared CameraProvider through its antsManager setter.
        BabyVoicePlayListFragmentMembersInjector.injectAntsManager(instance, cameraProviderProvider.get());
        BabyVoicePlayListFragmentMembersInjector.injectDevicesManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * Fills a BabyInfoManager supplied by the caller with the cached database and the
     * AppComponent's user data source and device manager; babyInfoManagerProvider is not
     * consulted.
     */
    private BabyInfoManager inject(BabyInfoManager instance) {
        BabyInfoManagerInjector.injectBabyCam(instance, babyDatabaseProvider.get());
        BabyInfoManagerInjector.injectInfo(instance, Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
        BabyInfoManagerInjector.injectConfig(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * The presenter receives all three cached objects plus both AppComponent services; whichever
     * inject call first reaches a provider triggers its single module call.
     */
    private BabyControllerPresenter inject(BabyControllerPresenter instance) {
        ControllerMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        ControllerMembersInjector.injectBabyVoiceManager(instance, voiceManagerProvider.get());
        ControllerMembersInjector.injectAntsManager(instance, cameraProviderProvider.get());
        ControllerMembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        ControllerMembersInjector.injectUserManager(instance, Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * The diary screen needs only the shared info manager and the current device manager.
     */
    private BabyDiaryActivity inject(BabyDiaryActivity instance) {
        DiaryActivityMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        DiaryActivityMembersInjector.injectDevicesManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private BabyDiaryFragment inject(BabyDiaryFragment instance) {
        DiaryFragmentMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        DiaryFragmentMembersInjector.injectUserManager(instance, Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
        DiaryFragmentMembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * A null device manager throws before the camera provider setter runs, so the two manager
     * fields would already be set but antsManager would not.
     */
    private BabyDetailFragment inject(BabyDetailFragment instance) {
        BabyDetailFragmentMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        BabyDetailFragmentMembersInjector.injectBabyVoiceManager(instance, voiceManagerProvider.get());
        BabyDetailFragmentMembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        BabyDetailFragmentMembersInjector.injectAntsManager(instance, cameraProviderProvider.get());
        return instance;
    }

    private BabyDeviceManageActivity inject(BabyDeviceManageActivity instance) {
        BabyDeviceManageActivityMembersInjector.injectBabyInfoManager(instance, babyInfoManagerProvider.get());
        BabyDeviceManageActivityMembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
        BabyDeviceManageActivityMembersInjector.injectAntsManager(instance, cameraProviderProvider.get());
        return instance;
    }

    /**
     * Voice list and recording fragments get the same cached voice manager as the presenter and
     * detail fragment.
     */
    private BabyVoiceListFragment inject(BabyVoiceListFragment instance) {
        BabyVoiceListFragmentMembersInjector.setBabyVoiceManager(instance, voiceManagerProvider.get());
        return instance;
    }

    private VoiceRecordingFragment inject(VoiceRecordingFragment instance) {
        VoiceRecordingFragmentMembersInjector.setBabyVoiceManager(instance, voiceManagerProvider.get());
        VoiceRecordingFragmentMembersInjector.setUserManager(instance, Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * Like the BabyInfoManager overload, this fills a caller-supplied voice manager with the
     * cached database and current user data source and does not use voiceManagerProvider.
     */
    private BabyVoiceManager inject(BabyVoiceManager instance) {
        BabyVoiceManagerMembersInjector.setBabyCamApp(instance, babyDatabaseProvider.get());
        BabyVoiceManagerMembersInjector.setUserManager(instance, Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * These public methods only delegate; Java picks the private overload from the argument's
     * static type, so a new injection target needs both an interface method and an overload here.
     */
    @Override
    public void injectBabyInfoEditActivity(final BabyInfoEditActivity babyInfoEditActivity) {
        inject(babyInfoEditActivity);
    }

    @Override
    public void injectBabyInfoEditPresenter(final BabyInfoEditPresenter babyInfoEditPresenter) {
        inject(babyInfoEditPresenter);
    }

    @Override
    public void injectBabyInfoListFragment(final BabyInfoListFragment babyInfoListFragment) {
        inject(babyInfoListFragment);
    }

    @Override
    public void injectBabyReportFragment(final BabyReportFragment babyReportFragment) {
        inject(babyReportFragment);
    }

    @Override
    public void injectBabyServiceActivity(final BabyServiceActivity babyServiceActivity) {
        inject(babyServiceActivity);
    }

    @Override
    public void injectBabyServiceIntroductionActivity(final BabyServiceIntroductionActivity babyServiceIntroductionActivity) {
        inject(babyServiceIntroductionActivity);
    }

    @Override
    public void injectBabyVoicePlayListFragment(final BabyVoicePlayListFragment babyVoicePlayListFragment) {
        inject(babyVoicePlayListFragment);
    }

    @Override
    public void injectBabyInfoManager(final BabyInfoManager babyInfoManager) {
        inject(babyInfoManager);
    }

    @Override
    public void injectBabyControllerPresenter(final BabyControllerPresenter controller) {
        inject(controller);
    }

    @Override
    public void injectBabyDiaryActivity(final BabyDiaryActivity babyDiaryActivity) {
        inject(babyDiaryActivity);
    }

    @Override
    public void injectBabyDiaryFragment(final BabyDiaryFragment babyDiaryFragment) {
        inject(babyDiaryFragment);
    }

    @Override
    public void injectBabyDetailFragment(final BabyDetailFragment babyDetailFragment) {
        inject(babyDetailFragment);
    }

    @Override
    public void injectBabyDeviceManageActivity(final BabyDeviceManageActivity babyDeviceManageActivity) {
        inject(babyDeviceManageActivity);
    }

    @Override
    public void injectBabyVoiceListFragment(final BabyVoiceListFragment babyVoiceListFragment) {
        inject(babyVoiceListFragment);
    }

    @Override
    public void injectVoiceRecordingFragment(final VoiceRecordingFragment voiceRecordingFragment) {
        inject(voiceRecordingFragment);
    }

    @Override
    public void injectVoiceManager(final BabyVoiceManager voiceManager) {
        inject(voiceManager);
    }

    /**
     * Collects the two required inputs; the setters reject null and build rejects an unset one, so
     * no component is created without both.
     */
    public static final class ComponentBuilder {
        private BabyModule babyModule;

        private AppComponent baseComponent;

        private ComponentBuilder() {
        }

        /**
         * checkBuilderRequirement throws IllegalStateException naming the missing class when its
         * setter was never called.
         */
        public BabyComponent build() {
            Preconditions.checkBuilderRequirement(babyModule, BabyModule.class);
            Preconditions.checkBuilderRequirement(baseComponent, AppComponent.class);
            return new BabyComponentImpl(babyModule, baseComponent);
        }

        /**
         * Calling a setter again replaces the earlier value; a null argument throws
         * NullPointerException immediately.
         */
        public ComponentBuilder babyModule(BabyModule babyModule) {
            this.babyModule = Preconditions.checkNotNull(babyModule);
            return this;
        }

        public ComponentBuilder baseComponent(AppComponent baseComponent) {
            this.baseComponent = Preconditions.checkNotNull(baseComponent);
            return this;
        }
    }

    // Exposes the base component's user data source as a provider.
    private static class UserInfoProvider implements javax.inject.Provider<IUserDataSource> {
        private final AppComponent baseComponent;

        UserInfoProvider(AppComponent baseComponent) {
            this.baseComponent = baseComponent;
        }

        @Override
        public IUserDataSource get() {
            // No caching: each get asks the AppComponent again, and a null answer throws
            // NullPointerException; the manager providers call this only on their first get.
            return Preconditions.checkNotNull(baseComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
