/*
 * Declares SdkEntry as an empty final class with no members, so it cannot be subclassed.
 */
package com.aliyun.cache;

public final class SdkEntry {
}
