package com.ad.util;

import java.util.Collection;

/**
 * List checks the ad loaders use.
 */
public class AdListUtils {
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
