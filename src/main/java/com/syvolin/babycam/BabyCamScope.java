package com.syvolin.babycam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime; it groups the component and its providers under one scope.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BabyCamScope {
}
