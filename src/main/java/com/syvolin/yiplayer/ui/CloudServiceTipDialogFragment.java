package com.syvolin.yiplayer.ui;

import androidx.fragment.app.DialogFragment;

/**
 * The player module's tip dialog about the cloud service; the player component injects nothing
 * into it (YiPlayerInjector.injectCloudServiceTipDialog).
 */
public class CloudServiceTipDialogFragment extends DialogFragment {
}
