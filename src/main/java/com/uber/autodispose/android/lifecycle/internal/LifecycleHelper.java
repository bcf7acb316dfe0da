/*
 * Private constructor with no members, so this class cannot be instantiated.
 */
package com.uber.autodispose.android.lifecycle.internal;

public final class LifecycleHelper {

  private LifecycleHelper() {}
}
