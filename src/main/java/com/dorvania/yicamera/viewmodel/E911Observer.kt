/*
 * Routes each E911Info from the query started by DeviceListViewModel.requestE911: to the jump
 * subject when isJump is true, otherwise to the shared device subject.
 */
package com.dorvania.yicamera.viewmodel

import com.syvolin.base.bean.CommonObserver
import com.syvolin.cloud.newCloud.bean.E911Info

class E911Observer(
    private val isJump: Boolean,
    private val model: DeviceListViewModel
) : CommonObserver<E911Info>() {

    override fun onNext(e911Info: E911Info) {
        if (isJump) {
            model.getJumpE911Subject().onNext(e911Info)
        } else {
            model.getDeviceSubject().onNext(e911Info)
        }
    }

}
