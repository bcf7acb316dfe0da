package com.syvolin.cloud.newCloud.activity

import com.dranero.reward.ads.yjf.YJFNoEntrance
import com.dranero.reward.listener.OnLoginListener
import com.syvolin.base.BaseApplication

/**
 * When the reward wall asks who the user is, it is given the signed-in account and loads again.
 */
class YjfLoginListener(private val entrance: YJFNoEntrance) : OnLoginListener {

    override fun onNeedLogin() {
        val account = BaseApplication.getInstance().appComponent.userDataSource.userInfo.geAccount()
        entrance.setMediaUserId(account)
        entrance.load()
    }
}
