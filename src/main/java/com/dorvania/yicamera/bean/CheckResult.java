/*
 * Check result: return code, uid and checkAfter value, printed on one line.
 */
package com.dorvania.yicamera.bean;

public class CheckResult {

    public int checkAfter;

    public int ret;

    public String uid;

    @Override
    public String toString() {
        return "checkAfter:" + checkAfter + ",ret:" + ret + ",uid:" + uid;
    }

}
