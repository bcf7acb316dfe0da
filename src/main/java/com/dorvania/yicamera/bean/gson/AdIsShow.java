/*
 * Holds one show-or-hide flag for each of two ad sources.
 */
package com.dorvania.yicamera.bean.gson;

public class AdIsShow {
    public boolean tencent;
    public boolean mi;
}
