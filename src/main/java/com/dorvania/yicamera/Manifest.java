/*
 * Holds one custom permission name string as a nested constant.
 */
package com.dorvania.yicamera;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.dorvania.yicamera.permission.MIPUSH_RECEIVE";
    }
}
