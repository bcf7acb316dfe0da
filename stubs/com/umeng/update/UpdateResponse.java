/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which can't be had: what an update check
 * found, with its change log.
 */
package com.umeng.update;

public class UpdateResponse {
    public String updateLog = "";
}
