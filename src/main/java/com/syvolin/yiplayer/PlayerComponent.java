/*
 * Declares the component that fills the injected fields of the player module's screens, views,
 * view models, players and ad helpers. Each type has a named abstract method, and a matching
 * default inject overload that only forwards to it, so callers can write inject(x) for any
 * supported type. Builder turns the app's AppComponent into this component.
 * PlayerModuleManager.init builds it once and keeps it in a static field, so init must run before
 * any inject call made through that manager.
 */
package com.syvolin.yiplayer;

import com.syvolin.base.di.AppComponent;
import com.syvolin.yiplayer.ad.AdBannerCache;
import com.syvolin.yiplayer.ad.LiveAdTitleUtil;
import com.syvolin.yiplayer.ad.VipStatus;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment;
import com.syvolin.yiplayer.ui.CloudService4GTipDialogFragment;
import com.syvolin.yiplayer.ui.CloudServiceTipDialogFragment;
import com.syvolin.yiplayer.ui.CloudVideoFragment2;
import com.syvolin.yiplayer.ui.DoorbellTalkActivity;
import com.syvolin.yiplayer.ui.DoorbellTalkFragment;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment;
import com.syvolin.yiplayer.ui.MultiCloudPlayerFragment;
import com.syvolin.yiplayer.ui.MultiPlayerFragment2;
import com.syvolin.yiplayer.ui.MutiPlayerActivity;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;
import com.syvolin.yiplayer.ui.MutiPlayerFragment;
import com.syvolin.yiplayer.ui.PincodeFragment;
import com.syvolin.yiplayer.ui.PlaybackFragment;
import com.syvolin.yiplayer.ui.PlayerFragment;
import com.syvolin.yiplayer.ui.PlayerMessageFragment;
import com.syvolin.yiplayer.ui.ResponseMessageFragment;
import com.syvolin.yiplayer.ui.SdcardFragment;
import com.syvolin.yiplayer.ui.SelectMutiPlayerFragment;
import com.syvolin.yiplayer.ui.SingleCloudPlayerFragment;
import com.syvolin.yiplayer.ui.SinglePlayerFragment;
import com.syvolin.yiplayer.ui.SinglePlayerFragment2;
import com.syvolin.yiplayer.ui.VoicePackageDialogFragment;
import com.syvolin.yiplayer.ui.VoiceResponseListFragment;
import com.syvolin.yiplayer.view.CloudAlarmStatusView;
import com.syvolin.yiplayer.view.DeviceSwitchPopupWindow;
import com.syvolin.yiplayer.view.SinglePlayerView;
import com.syvolin.yiplayer.viewmodel.CloudVideoViewModel;
import com.syvolin.yiplayer.viewmodel.PlayerViewModel;

/**
 * The player module's component: fills the injected fields of its screens, views, players and
 * helpers from the app's AppComponent. YiPlayerInjector is its implementation; callers use the
 * inject overloads, which lead to the named methods.
 */
public interface PlayerComponent {

    /**
     * The abstract methods are what an implementation must supply, one for each supported type.
     * The first five names do not follow their parameter's class (VipStatus goes to injectConfig,
     * HlsPlayer to injectModel, P2PPlayer to injectSession), so find the method for a type by its
     * parameter, not its name.
     */
    void injectConfig(VipStatus instance);

    void injectPlayerService(AdBannerCache instance);

    void injectStorage(LiveAdTitleUtil instance);

    void injectModel(HlsPlayer instance);

    void injectSession(P2PPlayer instance);

    void injectAlbumShareDialog(AlbumShareDialogFragment instance);

    void injectCloudService4GTipDialog(CloudService4GTipDialogFragment instance);

    void injectCloudServiceTipDialog(CloudServiceTipDialogFragment instance);

    void injectCloudVideoFragment(CloudVideoFragment2 instance);

    void injectDoorbellTalkActivity(DoorbellTalkActivity instance);

    void injectDoorbellTalkFragment(DoorbellTalkFragment instance);

    void injectLightRestartHintDialog(LightRestartHintDialogFragment instance);

    void injectMultiCloudPlayer(MultiCloudPlayerFragment instance);

    void injectMultiPlayerFragment(MultiPlayerFragment2 instance);

    void injectMutiPlayerActivity2(MutiPlayerActivity2 instance);

    void injectMutiPlayerActivity(MutiPlayerActivity instance);

    void injectMutiPlayerFragment(MutiPlayerFragment instance);

    void injectPincodeFragment(PincodeFragment instance);

    void injectPlaybackFragment(PlaybackFragment instance);

    void injectPlayerFragment(PlayerFragment instance);

    void injectPlayerMessageFragment(PlayerMessageFragment instance);

    void injectResponseMessageFragment(ResponseMessageFragment instance);

    void injectSdcardFragment(SdcardFragment instance);

    void injectSelectMutiPlayerFragment(SelectMutiPlayerFragment instance);

    void injectSingleCloudPlayerFragment(SingleCloudPlayerFragment instance);

    void injectSinglePlayerFragment2(SinglePlayerFragment2 instance);

    void injectSinglePlayerFragment(SinglePlayerFragment instance);

    void injectVoicePackageDialog(VoicePackageDialogFragment instance);

    void injectVoiceResponseList(VoiceResponseListFragment instance);

    void injectCloudAlarmStatusView(CloudAlarmStatusView instance);

    void injectDeviceSwitchPopupWindow(DeviceSwitchPopupWindow instance);

    void injectSinglePlayerView(SinglePlayerView instance);

    void injectCloudVideoViewModel(CloudVideoViewModel instance);

    void injectPlayerViewModel(PlayerViewModel instance);

    /**
     * The overloads add no logic of their own. Java picks among them by the argument's declared
     * type at compile time, not by its runtime class. A new injectable type needs both an abstract
     * method and an overload here, or inject(x) will not compile for it.
     */
    default void inject(VipStatus instance) {
        injectConfig(instance);
    }

    default void inject(AdBannerCache instance) {
        injectPlayerService(instance);
    }

    default void inject(LiveAdTitleUtil instance) {
        injectStorage(instance);
    }

    default void inject(HlsPlayer instance) {
        injectModel(instance);
    }

    default void inject(P2PPlayer instance) {
        injectSession(instance);
    }

    default void inject(AlbumShareDialogFragment instance) {
        injectAlbumShareDialog(instance);
    }

    default void inject(CloudService4GTipDialogFragment instance) {
        injectCloudService4GTipDialog(instance);
    }

    default void inject(CloudServiceTipDialogFragment instance) {
        injectCloudServiceTipDialog(instance);
    }

    default void inject(CloudVideoFragment2 instance) {
        injectCloudVideoFragment(instance);
    }

    default void inject(DoorbellTalkActivity instance) {
        injectDoorbellTalkActivity(instance);
    }

    default void inject(DoorbellTalkFragment instance) {
        injectDoorbellTalkFragment(instance);
    }

    default void inject(LightRestartHintDialogFragment instance) {
        injectLightRestartHintDialog(instance);
    }

    default void inject(MultiCloudPlayerFragment instance) {
        injectMultiCloudPlayer(instance);
    }

    default void inject(MultiPlayerFragment2 instance) {
        injectMultiPlayerFragment(instance);
    }

    default void inject(MutiPlayerActivity2 instance) {
        injectMutiPlayerActivity2(instance);
    }

    /**
     * MutiPlayerActivity is abstract, so what arrives here is an instance of some subclass.
     * Because the overload is chosen by declared type, a subclass instance held in a
     * MutiPlayerActivity variable lands here, not at an overload for its own class.
     */
    default void inject(MutiPlayerActivity instance) {
        injectMutiPlayerActivity(instance);
    }

    default void inject(MutiPlayerFragment instance) {
        injectMutiPlayerFragment(instance);
    }

    default void inject(PincodeFragment instance) {
        injectPincodeFragment(instance);
    }

    default void inject(PlaybackFragment instance) {
        injectPlaybackFragment(instance);
    }

    default void inject(PlayerFragment instance) {
        injectPlayerFragment(instance);
    }

    default void inject(PlayerMessageFragment instance) {
        injectPlayerMessageFragment(instance);
    }

    default void inject(ResponseMessageFragment instance) {
        injectResponseMessageFragment(instance);
    }

    default void inject(SdcardFragment instance) {
        injectSdcardFragment(instance);
    }

    default void inject(SelectMutiPlayerFragment instance) {
        injectSelectMutiPlayerFragment(instance);
    }

    default void inject(SingleCloudPlayerFragment instance) {
        injectSingleCloudPlayerFragment(instance);
    }

    default void inject(SinglePlayerFragment2 instance) {
        injectSinglePlayerFragment2(instance);
    }

    default void inject(SinglePlayerFragment instance) {
        injectSinglePlayerFragment(instance);
    }

    default void inject(VoicePackageDialogFragment instance) {
        injectVoicePackageDialog(instance);
    }

    default void inject(VoiceResponseListFragment instance) {
        injectVoiceResponseList(instance);
    }

    /**
     * Views, the popup window and the view models are filled through the same path as fragments,
     * so they can be injected once they exist.
     */
    default void inject(CloudAlarmStatusView instance) {
        injectCloudAlarmStatusView(instance);
    }

    default void inject(DeviceSwitchPopupWindow instance) {
        injectDeviceSwitchPopupWindow(instance);
    }

    default void inject(SinglePlayerView instance) {
        injectSinglePlayerView(instance);
    }

    default void inject(CloudVideoViewModel instance) {
        injectCloudVideoViewModel(instance);
    }

    default void inject(PlayerViewModel instance) {
        injectPlayerViewModel(instance);
    }

    /**
     * appComponent returns the finished PlayerComponent directly, with no separate build step.
     * PlayerModuleManager.init calls it once, as YiPlayerInjector.builder().appComponent(...), and
     * keeps the result for the whole run.
     */
    interface Builder {
        PlayerComponent appComponent(AppComponent appComponent);
    }
}
