package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import androidx.fragment.app.DialogFragment;

/**
 * The player module's tip dialog about a 4G camera's cloud service: the player component fills
 * its device source (CloudService4GTipDialogFragment_MembersInjector).
 */
public class CloudService4GTipDialogFragment extends DialogFragment {
    IDeviceDataSource deviceDataSource;
}
