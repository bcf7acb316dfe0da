package com.syvolin.cloud.google_billing;

import com.syvolin.base.di.AppComponent;

/**
 * The billing module's component: fills BillingManager from the app's component and one shared
 * BillingService (DaggerBillingComponent is its generated form).
 */
@BillingScope
@dagger.Component(modules = BillingModule.class, dependencies = AppComponent.class)
public interface BillingComponent {

    void inject(BillingManager billingManager);

    @dagger.Component.Factory
    interface Factory {
        BillingComponent create(AppComponent appComponent);
    }
}
