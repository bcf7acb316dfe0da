/*
 * Marks a method with a permission request code; runtime retention keeps the code readable through
 * reflection.
 */
package com.dorvania.yicamera.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 方法标记
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionFallback {
    int requestCode();
}
