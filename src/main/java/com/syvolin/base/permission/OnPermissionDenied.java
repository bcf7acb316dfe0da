/*
 * Marks a no-argument method that PermissionUtil finds by reflection. It is invoked when every
 * permission in a result for the matching requestCode was granted.
 */
package com.syvolin.base.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnPermissionDenied {
    int requestCode();
}
