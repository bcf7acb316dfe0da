package com.syvolin.cloud.google_billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One billing service per billing component.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BillingScope {
}
