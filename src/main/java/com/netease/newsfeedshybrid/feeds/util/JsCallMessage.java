/*
 * One bridge call: method name, JSON parameter text and JSON-RPC id.
 */
package com.netease.newsfeedshybrid.feeds.util;

public class JsCallMessage {

    public String params;
    public String methodName;
    public int id;
}
