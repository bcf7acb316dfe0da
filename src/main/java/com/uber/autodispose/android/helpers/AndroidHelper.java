/*
 * Private constructor with no members, so this class cannot be instantiated.
 */
package com.uber.autodispose.android.helpers;

public final class AndroidHelper {

  private AndroidHelper() {}
}
