/*
 * Implements BillingComponent by wiring providers by hand. A DoubleCheck provider creates one
 * BillingService lazily, on the first inject, from the AppComponent's HttpEngine, and keeps it for
 * this component's life. inject sets BillingManager's billingService and yiStatistic fields, and
 * the statistic is fetched from AppComponent on each call. Instances come only from
 * factory().create(appComponent).
 */
package com.syvolin.cloud.google_billing;

import com.syvolin.base.di.AppComponent;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.cloud.google_billing.http.BillingService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger's implementation of BillingComponent (the generated form): the BillingService is made once
 * per component from the app's HttpEngine; the statistic comes from the app's component.
 */
public final class DaggerBillingComponent implements BillingComponent {
  private final AppComponent appComponent;

  private final Provider<BillingService> provideBillingServiceProvider;

  private DaggerBillingComponent(final BillingModule billingModule, final AppComponent appComponent) {
    this.appComponent = appComponent;
    // DoubleCheck caches the first result under a lock, so concurrent injects still get a single
    // service; a new component makes a new one.
    this.provideBillingServiceProvider = DoubleCheck.provider(new Provider<BillingService>() {
      @Override
      public BillingService get() {
        // A null HttpEngine or a null service throws here on first use, instead of leaving a null
        // field in BillingManager.
        HttpEngine httpEngine = Preconditions.checkNotNull(appComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method");
        return Preconditions.checkNotNull(billingModule.provideBillingService(httpEngine), "Cannot return null from a non-@Nullable @Provides method");
      }
    });
  }

  public static BillingComponent.Factory factory() {
    return new Factory();
  }

  @Override
  public void inject(BillingManager billingManager) {
    billingManager.billingService = provideBillingServiceProvider.get();
    billingManager.yiStatistic = Preconditions.checkNotNull(appComponent.getYiStatistic(), "Cannot return null from a non-@Nullable component method");
  }

  private static final class Factory implements BillingComponent.Factory {
    @Override
    public BillingComponent create(AppComponent appComponent) {
      // A null appComponent fails at creation rather than at the first inject.
      Preconditions.checkNotNull(appComponent);
      return new DaggerBillingComponent(new BillingModule(), appComponent);
    }
  }
}
