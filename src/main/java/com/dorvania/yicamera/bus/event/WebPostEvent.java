package com.dorvania.yicamera.bus.event;

/**
 * Posted when the user page (H5Fragment) hands the app an event of its script. Has no fields.
 */
public class WebPostEvent {
}
