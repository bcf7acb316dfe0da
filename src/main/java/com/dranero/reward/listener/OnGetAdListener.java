/*
 * Callback that receives an ADInfoBean once one is obtained.
 */
package com.dranero.reward.listener;

import com.dranero.reward.bean.ADInfoBean;

public interface OnGetAdListener {
    void onGetAD(ADInfoBean infoBean);
}
