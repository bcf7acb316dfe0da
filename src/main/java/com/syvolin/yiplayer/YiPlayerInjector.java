/*
 * Wires the player module's screens, views, view models and players to shared app services taken
 * from an AppComponent. A caller gets a builder from builder(), passes a non-null AppComponent to
 * it, and receives the component. Each public inject method then hands one object to a private
 * bind method. That bind method asks the AppComponent for each service it needs and throws
 * NullPointerException through Preconditions.checkNotNull if the answer is null. Otherwise it
 * writes the value through the target type's injector helper. Nothing is cached, so every
 * injection fetches the services again, and the only state kept is the AppComponent.
 */
package com.syvolin.yiplayer;

import com.syvolin.base.di.AppComponent;
import com.syvolin.yiplayer.ad.AdBannerCache;
import com.syvolin.yiplayer.ad.AdBannerCacheInjector;
import com.syvolin.yiplayer.ad.LiveAdTitleUtil;
import com.syvolin.yiplayer.ad.LiveAdTitleUtil_MembersInjector;
import com.syvolin.yiplayer.ad.VipStatus;
import com.syvolin.yiplayer.ad.VipStatusInjector;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment_MembersInjector;
import com.syvolin.yiplayer.ui.CloudService4GTipDialogFragment;
import com.syvolin.yiplayer.ui.CloudService4GTipDialogFragment_MembersInjector;
import com.syvolin.yiplayer.ui.CloudServiceTipDialogFragment;
import com.syvolin.yiplayer.ui.CloudVideoFragment2;
import com.syvolin.yiplayer.ui.CloudVideoFragment2_MembersInjector;
import com.syvolin.yiplayer.ui.DoorbellTalkActivity;
import com.syvolin.yiplayer.ui.DoorbellTalkActivity_MembersInjector;
import com.syvolin.yiplayer.ui.DoorbellTalkFragment;
import com.syvolin.yiplayer.ui.DoorbellTalkFragment_MembersInjector;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment_MembersInjector;
import com.syvolin.yiplayer.ui.MultiCloudPlayerFragment;
import com.syvolin.yiplayer.ui.MultiCloudPlayerFragment_MembersInjector;
import com.syvolin.yiplayer.ui.MultiPlayerFragment2;
import com.syvolin.yiplayer.ui.MultiPlayerFragment2_MembersInjector;
import com.syvolin.yiplayer.ui.MutiPlayerActivity;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2_MembersInjector;
import com.syvolin.yiplayer.ui.MutiPlayerFragment;
import com.syvolin.yiplayer.ui.MutiPlayerFragment_MembersInjector;
import com.syvolin.yiplayer.ui.PincodeFragment;
import com.syvolin.yiplayer.ui.PincodeFragment_MembersInjector;
import com.syvolin.yiplayer.ui.PlaybackFragment;
import com.syvolin.yiplayer.ui.PlaybackFragment_MembersInjector;
import com.syvolin.yiplayer.ui.PlayerFragment;
import com.syvolin.yiplayer.ui.PlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.PlayerMessageFragment;
import com.syvolin.yiplayer.ui.PlayerMessageFragmentMembersInjector;
import com.syvolin.yiplayer.ui.ResponseMessageFragment;
import com.syvolin.yiplayer.ui.ResponseMessageFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SdcardFragment;
import com.syvolin.yiplayer.ui.SdcardFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SelectMutiPlayerFragment;
import com.syvolin.yiplayer.ui.SelectMutiPlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SingleCloudPlayerFragment;
import com.syvolin.yiplayer.ui.SingleCloudPlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SinglePlayerFragment;
import com.syvolin.yiplayer.ui.SinglePlayerFragment2;
import com.syvolin.yiplayer.ui.SinglePlayerFragment2MembersInjector;
import com.syvolin.yiplayer.ui.SinglePlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.VoicePackageDialogFragment;
import com.syvolin.yiplayer.ui.VoicePackageDialogFragmentMembersInjector;
import com.syvolin.yiplayer.ui.VoiceResponseListFragment;
import com.syvolin.yiplayer.ui.VoiceResponseListFragmentMembersInjector;
import com.syvolin.yiplayer.view.CloudAlarmStatusView;
import com.syvolin.yiplayer.view.CloudAlarmStatusViewMembersInjector;
import com.syvolin.yiplayer.view.DeviceSwitchPopupWindow;
import com.syvolin.yiplayer.view.DeviceSwitchPopupWindowMembersInjector;
import com.syvolin.yiplayer.view.SinglePlayerView;
import com.syvolin.yiplayer.view.SinglePlayerViewMembersInjector;
import com.syvolin.yiplayer.viewmodel.CloudVideoViewModel;
import com.syvolin.yiplayer.viewmodel.CloudVideoViewModelInjector;
import com.syvolin.yiplayer.viewmodel.PlayerViewModel;
import com.syvolin.yiplayer.viewmodel.PlayerViewModelInjector;

import dagger.internal.Preconditions;

/**
 * Implements PlayerComponent by delegation: each override that does work forwards to one bind
 * method, and no override keeps state of its own.
 */
public final class YiPlayerInjector implements PlayerComponent {
  /**
   * The source of every injected value. It is set once in the constructor and never replaced, so
   * all injections through one component draw on the same AppComponent.
   */
  private final AppComponent appComponent;

  /**
   * Private, so the only way to get a component is builder() followed by Builder.appComponent,
   * which null-checks the argument first.
   */
  private YiPlayerInjector(AppComponent appComponentParam) {

    this.appComponent = appComponentParam;
  }

  /**
   * Returns a new builder on each call. A builder holds no fields, so one builder can also produce
   * several components over different AppComponents.
   */
  public static PlayerComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public void injectConfig(VipStatus instance) {
    // The bind result is dropped. Injection works by changing the passed object, so the caller
    // goes on using its own reference.
    bindConfig(instance);
  }

  @Override
  public void injectPlayerService(AdBannerCache instance) {
    bindPlayerService(instance);
  }

  @Override
  public void injectStorage(LiveAdTitleUtil instance) {
    bindStorage(instance);
  }

  @Override
  public void injectModel(HlsPlayer instance) {
    // Uses the static setters of ModelMembersInjector rather than an instance of it, so no
    // Provider objects are made for HlsPlayer.
    bindModel(instance);
  }

  @Override
  public void injectSession(P2PPlayer instance) {
    bindSession(instance);
  }

  @Override
  public void injectAlbumShareDialog(AlbumShareDialogFragment instance) {
    bindAlbumShareDialog(instance);
  }

  @Override
  public void injectCloudService4GTipDialog(CloudService4GTipDialogFragment instance) {
    bindCloudService4GTipDialog(instance);
  }

  /**
   * Writes no field, so calling this leaves the dialog exactly as the caller passed it.
   */
  @Override
  public void injectCloudServiceTipDialog(CloudServiceTipDialogFragment instance) {
  }

  @Override
  public void injectCloudVideoFragment(CloudVideoFragment2 instance) {
    bindCloudVideoFragment(instance);
  }

  @Override
  public void injectDoorbellTalkActivity(DoorbellTalkActivity instance) {
    bindDoorbellTalkActivity(instance);
  }

  @Override
  public void injectDoorbellTalkFragment(DoorbellTalkFragment instance) {
    bindDoorbellTalkFragment(instance);
  }

  @Override
  public void injectLightRestartHintDialog(LightRestartHintDialogFragment instance) {
    bindLightRestartHintDialog(instance);
  }

  @Override
  public void injectMultiCloudPlayer(MultiCloudPlayerFragment instance) {
    bindMultiCloudPlayer(instance);
  }

  @Override
  public void injectMultiPlayerFragment(MultiPlayerFragment2 instance) {
    bindMultiPlayerFragment(instance);
  }

  @Override
  public void injectMutiPlayerActivity2(MutiPlayerActivity2 instance) {
    bindMutiPlayerActivity2(instance);
  }

  /**
   * Writes no field for MutiPlayerActivity, unlike MutiPlayerActivity2, which receives three
   * services through bindMutiPlayerActivity2.
   */
  @Override
  public void injectMutiPlayerActivity(MutiPlayerActivity instance) {
  }

  @Override
  public void injectMutiPlayerFragment(MutiPlayerFragment instance) {
    bindMutiPlayerFragment(instance);
  }

  @Override
  public void injectPincodeFragment(PincodeFragment instance) {
    bindPincodeFragment(instance);
  }

  @Override
  public void injectPlaybackFragment(PlaybackFragment instance) {
    bindPlaybackFragment(instance);
  }

  @Override
  public void injectPlayerFragment(PlayerFragment instance) {
    bindPlayerFragment(instance);
  }

  @Override
  public void injectPlayerMessageFragment(PlayerMessageFragment instance) {
    bindPlayerMessageFragment(instance);
  }

  @Override
  public void injectResponseMessageFragment(ResponseMessageFragment instance) {
    bindResponseMessageFragment(instance);
  }

  @Override
  public void injectSdcardFragment(SdcardFragment instance) {
    bindSdcardFragment(instance);
  }

  @Override
  public void injectSelectMutiPlayerFragment(SelectMutiPlayerFragment instance) {
    bindSelectMutiPlayerFragment(instance);
  }

  @Override
  public void injectSingleCloudPlayerFragment(SingleCloudPlayerFragment instance) {
    bindSingleCloudPlayerFragment(instance);
  }

  @Override
  public void injectSinglePlayerFragment2(SinglePlayerFragment2 instance) {
    bindSinglePlayerFragment2(instance);
  }

  @Override
  public void injectSinglePlayerFragment(SinglePlayerFragment instance) {
    bindSinglePlayerFragment(instance);
  }

  @Override
  public void injectVoicePackageDialog(VoicePackageDialogFragment instance) {
    bindVoicePackageDialog(instance);
  }

  @Override
  public void injectVoiceResponseList(VoiceResponseListFragment instance) {
    bindVoiceResponseList(instance);
  }

  @Override
  public void injectCloudAlarmStatusView(CloudAlarmStatusView instance) {
    bindCloudAlarmStatusView(instance);
  }

  @Override
  public void injectDeviceSwitchPopupWindow(DeviceSwitchPopupWindow instance) {
    bindDeviceSwitchPopupWindow(instance);
  }

  @Override
  public void injectSinglePlayerView(SinglePlayerView instance) {
    bindSinglePlayerView(instance);
  }

  @Override
  public void injectCloudVideoViewModel(CloudVideoViewModel instance) {
    bindCloudVideoViewModel(instance);
  }

  @Override
  public void injectPlayerViewModel(PlayerViewModel instance) {
    bindPlayerViewModel(instance);
  }

  /**
   * VipStatus receives one value, the device data source, through injectUserManager.
   */
  private VipStatus bindConfig(VipStatus instance) {
    // The message refers to a non-@Nullable component method because the check guards the
    // AppComponent getter. A null here fails at injection time instead of later, when the field is
    // first used.
    VipStatusInjector.injectUserManager(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * AdBannerCache follows the same pattern as VipStatus: the device data source only, through its
   * own injectUserManager helper.
   */
  private AdBannerCache bindPlayerService(AdBannerCache instance) {
    AdBannerCacheInjector.injectUserManager(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * LiveAdTitleUtil receives the device data source through injectRepository, and nothing else.
   */
  private LiveAdTitleUtil bindStorage(LiveAdTitleUtil instance) {
    LiveAdTitleUtil_MembersInjector.injectRepository(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Makes the same two writes as ModelMembersInjector.injectFields, with values taken straight
   * from the AppComponent. The user source goes first, so if the device source getter returns
   * null, appConfig is already set when the exception is thrown.
   */
  private HlsPlayer bindModel(HlsPlayer instance) {
    ModelMembersInjector.setInfo(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    ModelMembersInjector.setConfig(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * P2PPlayer gets three values in order: the HTTP engine, the user data source and the statistic
   * service. A null from a later getter leaves the earlier fields already written.
   */
  private P2PPlayer bindSession(P2PPlayer instance) {
    PlayerMembersInjector.injectSettings(instance, Preconditions.checkNotNull(appComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    PlayerMembersInjector.injectDevice(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlayerMembersInjector.injectCamera(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Only the statistic service is injected into this dialog.
   */
  private AlbumShareDialogFragment bindAlbumShareDialog(AlbumShareDialogFragment instance) {
    AlbumShareDialogFragment_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The 4G tip dialog needs only the device data source.
   */
  private CloudService4GTipDialogFragment bindCloudService4GTipDialog(
      CloudService4GTipDialogFragment instance) {
    CloudService4GTipDialogFragment_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Three writes in order: statistic, device source, then user source. This ordering differs from
   * most fragments here, which put the user source first.
   */
  private CloudVideoFragment2 bindCloudVideoFragment(CloudVideoFragment2 instance) {
    CloudVideoFragment2_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragment2_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragment2_MembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The doorbell activity and the doorbell fragment below each receive only the device data
   * source.
   */
  private DoorbellTalkActivity bindDoorbellTalkActivity(DoorbellTalkActivity instance) {
    DoorbellTalkActivity_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DoorbellTalkFragment bindDoorbellTalkFragment(DoorbellTalkFragment instance) {
    DoorbellTalkFragment_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * This hint dialog receives only the statistic service.
   */
  private LightRestartHintDialogFragment bindLightRestartHintDialog(
      LightRestartHintDialogFragment instance) {
    LightRestartHintDialogFragment_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The only target here that also receives getAppParams(). It gets four writes, with the app
   * params third, between the device source and the statistic service.
   */
  private MultiCloudPlayerFragment bindMultiCloudPlayer(MultiCloudPlayerFragment instance) {
    MultiCloudPlayerFragment_MembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    MultiCloudPlayerFragment_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    MultiCloudPlayerFragment_MembersInjector.injectAppParams(instance, Preconditions.checkNotNull(appComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    MultiCloudPlayerFragment_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * User source, device source, then statistic: the same three services and order as
   * MutiPlayerActivity2 and MutiPlayerFragment below.
   */
  private MultiPlayerFragment2 bindMultiPlayerFragment(MultiPlayerFragment2 instance) {
    MultiPlayerFragment2_MembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    MultiPlayerFragment2_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    MultiPlayerFragment2_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same services and order as MultiPlayerFragment2, written through this activity's own helper.
   */
  private MutiPlayerActivity2 bindMutiPlayerActivity2(MutiPlayerActivity2 instance) {
    MutiPlayerActivity2_MembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerActivity2_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerActivity2_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same three services in the same order, through the fragment's own helper.
   */
  private MutiPlayerFragment bindMutiPlayerFragment(MutiPlayerFragment instance) {
    MutiPlayerFragment_MembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerFragment_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerFragment_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The PIN code fragment gets only the device data source.
   */
  private PincodeFragment bindPincodeFragment(PincodeFragment instance) {
    PincodeFragment_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * User source, device source, then statistic for the playback fragment.
   */
  private PlaybackFragment bindPlaybackFragment(PlaybackFragment instance) {
    PlaybackFragment_MembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlaybackFragment_MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlaybackFragment_MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The only target given getPlatform(). It is written first, then the device source, user source
   * and statistic service, so a null platform aborts before any other field is set.
   */
  private PlayerFragment bindPlayerFragment(PlayerFragment instance) {
    PlayerFragmentMembersInjector.injectPlatform(instance, Preconditions.checkNotNull(appComponent.getPlatform(), "Cannot return null from a non-@Nullable component method"));
    PlayerFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlayerFragmentMembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlayerFragmentMembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * User source, device source and statistic, in that order.
   */
  private PlayerMessageFragment bindPlayerMessageFragment(PlayerMessageFragment instance) {
    PlayerMessageFragmentMembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlayerMessageFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlayerMessageFragmentMembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * User and device sources only; this fragment gets no statistic service.
   */
  private ResponseMessageFragment bindResponseMessageFragment(ResponseMessageFragment instance) {
    ResponseMessageFragmentMembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    ResponseMessageFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The SD card fragment receives only the device data source.
   */
  private SdcardFragment bindSdcardFragment(SdcardFragment instance) {
    SdcardFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * User and device sources, with no statistic service.
   */
  private SelectMutiPlayerFragment bindSelectMutiPlayerFragment(SelectMutiPlayerFragment instance) {
    SelectMutiPlayerFragmentMembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    SelectMutiPlayerFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * User source, device source, then statistic for the single cloud player.
   */
  private SingleCloudPlayerFragment bindSingleCloudPlayerFragment(SingleCloudPlayerFragment instance) {
    SingleCloudPlayerFragmentMembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    SingleCloudPlayerFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    SingleCloudPlayerFragmentMembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Writes the device source before the user source, the reverse of SinglePlayerFragment below.
   * The difference shows only when a getter returns null and the injection stops partway.
   */
  private SinglePlayerFragment2 bindSinglePlayerFragment2(SinglePlayerFragment2 instance) {
    SinglePlayerFragment2MembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerFragment2MembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerFragment2MembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * User source, device source, then statistic.
   */
  private SinglePlayerFragment bindSinglePlayerFragment(SinglePlayerFragment instance) {
    SinglePlayerFragmentMembersInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerFragmentMembersInjector.injectYiStatistic(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The voice package dialog and the voice response list below each get only the device data
   * source.
   */
  private VoicePackageDialogFragment bindVoicePackageDialog(VoicePackageDialogFragment instance) {
    VoicePackageDialogFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private VoiceResponseListFragment bindVoiceResponseList(VoiceResponseListFragment instance) {
    VoiceResponseListFragmentMembersInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * This view receives only the statistic service, through injectStatusBean.
   */
  private CloudAlarmStatusView bindCloudAlarmStatusView(CloudAlarmStatusView instance) {
    CloudAlarmStatusViewMembersInjector.injectStatusBean(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * injectDeviceBean takes the device source and injectSwitchBean takes the user source, the same
   * pairing SinglePlayerView uses with its own helpers of the same names.
   */
  private DeviceSwitchPopupWindow bindDeviceSwitchPopupWindow(DeviceSwitchPopupWindow instance) {
    DeviceSwitchPopupWindowMembersInjector.injectDeviceBean(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    DeviceSwitchPopupWindowMembersInjector.injectSwitchBean(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Three writes in order: user source through injectSwitchBean, device source through
   * injectDeviceBean, then statistic through injectStatusBean.
   */
  private SinglePlayerView bindSinglePlayerView(SinglePlayerView instance) {
    SinglePlayerViewMembersInjector.injectSwitchBean(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerViewMembersInjector.injectDeviceBean(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerViewMembersInjector.injectStatusBean(instance, Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Both view models below get the user source and then the device source, with no statistic
   * service.
   */
  private CloudVideoViewModel bindCloudVideoViewModel(CloudVideoViewModel instance) {
    CloudVideoViewModelInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoViewModelInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PlayerViewModel bindPlayerViewModel(PlayerViewModel instance) {
    PlayerViewModelInjector.injectUserDataSource(instance, Preconditions.checkNotNull(appComponent.getUserDataSource(), "Cannot return null from a non-@Nullable component method"));
    PlayerViewModelInjector.injectDeviceDataSource(instance, Preconditions.checkNotNull(appComponent.getDeviceDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A builder with no fields: appComponent() both takes the dependency and builds the component,
   * so there is no separate build step.
   */
  private static final class Builder implements PlayerComponent.Builder {

    private Builder() {
    }

    @Override
    public PlayerComponent appComponent(AppComponent appComponent) {
      // Rejects a null argument with NullPointerException before construction, so the component's
      // appComponent field is never null.
      Preconditions.checkNotNull(appComponent);
      return new YiPlayerInjector(appComponent);
    }
  }
}
