/*
 * Takes one JsCallMessage and returns the JSON reply for it.
 */
package com.netease.newsfeedshybrid.feeds.callback;

import com.netease.newsfeedshybrid.feeds.util.JsCallMessage;

import org.json.JSONObject;

public interface JsCallback {
    JSONObject execute(JsCallMessage message);

}
