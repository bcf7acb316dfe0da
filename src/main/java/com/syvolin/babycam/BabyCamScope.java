/*
 * Scope annotation, kept at runtime, that ties the marked bindings to the BabyCamComponent
 * lifetime.
 */
package com.syvolin.babycam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BabyCamScope {
}
