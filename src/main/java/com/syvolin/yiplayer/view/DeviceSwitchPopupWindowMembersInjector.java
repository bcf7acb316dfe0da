/*
 * Fills the deviceDataSource and userDataSource fields of a DeviceSwitchPopupWindow for Dagger.
 * injectMembers delegates to injectFields, which pulls one value from each of the two providers
 * and assigns them through the static inject methods, device source first, then user source. The
 * static methods can also be called alone to set a single field.
 */
package com.syvolin.yiplayer.view;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DeviceSwitchPopupWindowMembersInjector implements MembersInjector<DeviceSwitchPopupWindow> {
    private final Provider<IDeviceDataSource> deviceBeanProvider;
    private final Provider<IUserDataSource> switchBeanProvider;

    /**
     * The first provider supplies the device source and the second the user source; create passes
     * them on in the same order.
     */
    public DeviceSwitchPopupWindowMembersInjector(Provider<IDeviceDataSource> c, Provider<IUserDataSource> c2) {
        this.deviceBeanProvider = c;
        this.switchBeanProvider = c2;
    }

    public static MembersInjector<DeviceSwitchPopupWindow> create(Provider<IDeviceDataSource> c, Provider<IUserDataSource> c2) {
        return new DeviceSwitchPopupWindowMembersInjector(c, c2);
    }

    public static void injectDeviceBean(DeviceSwitchPopupWindow deviceSwitchPopupWindow, IDeviceDataSource iDeviceDataSource) {
        deviceSwitchPopupWindow.deviceDataSource = iDeviceDataSource;
    }

    public static void injectSwitchBean(DeviceSwitchPopupWindow deviceSwitchPopupWindow, IUserDataSource iUserDataSource) {
        deviceSwitchPopupWindow.userDataSource = iUserDataSource;
    }

    public void injectFields(DeviceSwitchPopupWindow deviceSwitchPopupWindow) {
        injectDeviceBean(deviceSwitchPopupWindow, this.deviceBeanProvider.get());
        injectSwitchBean(deviceSwitchPopupWindow, this.switchBeanProvider.get());
    }

    @Override 
    public void injectMembers(DeviceSwitchPopupWindow deviceSwitchPopupWindow) {
        injectFields(deviceSwitchPopupWindow);
    }
}
