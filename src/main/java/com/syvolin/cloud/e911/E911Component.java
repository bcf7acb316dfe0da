package com.syvolin.cloud.e911;

import com.syvolin.base.di.AppComponent;
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity;
import com.syvolin.cloud.e911.activity.EnterAddressActivity;
import com.syvolin.cloud.e911.activity.MoreInformationActivity;
import com.syvolin.cloud.e911.activity.SelectDeviceActivity;
import com.syvolin.cloud.e911.activity.SelectLocationActivity;
import com.syvolin.cloud.e911.fragment.E911DialogFragment;

/**
 * The E911 module's component: fills the E911 screens, the dialog and the manager from the app's
 * component and one shared E911Service (E911ComponentImpl is its generated form).
 */
@E911Scope
@dagger.Component(modules = E911Module.class, dependencies = AppComponent.class)
public interface E911Component {

    void inject(EmergencyResponseActivity emergencyResponseActivity);

    void inject(EnterAddressActivity enterAddressActivity);

    void inject(MoreInformationActivity moreInformationActivity);

    void inject(SelectDeviceActivity selectDeviceActivity);

    void inject(SelectLocationActivity selectLocationActivity);

    void inject(E911Manager e911Manager);

    void inject(E911DialogFragment e911DialogFragment);

    interface Builder {
        E911Component build(AppComponent appComponent);
    }
}
