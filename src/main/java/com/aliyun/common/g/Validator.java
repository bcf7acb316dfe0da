/*
 * Declares one argument-free check, validate, whose boolean result each implementation defines.
 */
package com.aliyun.common.g;

public interface Validator {
    boolean validate();
}
