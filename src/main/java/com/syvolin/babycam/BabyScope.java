/*
 * Scope annotation marking bindings that the baby component caches per component instance.
 */
package com.syvolin.babycam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BabyScope {

}
