/*
 * Holds a tracking event name with its URL, as returned by AdTask.getTrackers().
 */
package com.ad.loader;

public class TrackInfo {

    public String event;
    public String url;
}
