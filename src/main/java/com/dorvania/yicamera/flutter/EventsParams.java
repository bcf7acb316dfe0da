package com.dorvania.yicamera.flutter;

/**
 * An event the app sends to the Flutter side over the event channel (as one JSON string, see
 * FlutterChannelHandler.sendEventToFlutter): the page it comes from, the method it answers and
 * its value.
 */
public class EventsParams {
    private final String page;
    private final String method;
    private final String value;

    public EventsParams(String page, String method, String value) {
        this.page = page;
        this.method = method;
        this.value = value;
    }
}
