/*
 * Reacts to connectivity-change broadcasts by refreshing VIP info and then letting
 * AntsCameraManagerProxy check the network change. Both calls run only once the
 * "POLICY_CN_AGREEMENT_NEW" preference is true; every other action is only logged.
 */
package com.dorvania.yicamera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ad.VipStatus;

public class YiCommonReceiver extends BroadcastReceiver {

    public final static String TAG = "YiCommonReceiver";
    public final static String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        AntsLog.d(TAG, " action: " + action);

        if (action.equals(CONNECTIVITY_ACTION)) {
            // Defaults to false, so nothing runs until that preference has been saved as true.
            if (PreferenceHelper.getInstance().getBoolean("POLICY_CN_AGREEMENT_NEW", false)) {
                VipStatus.getInstance().fetchVipInfo();
                AntsCameraManagerProxy.checkNetworkChange(context);
            }
        }
    }
}
