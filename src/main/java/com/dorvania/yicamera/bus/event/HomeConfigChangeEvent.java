package com.dorvania.yicamera.bus.event;

/**
 * Posted after the home page's stored config (theme, live preview) changed. Has no fields.
 */
public class HomeConfigChangeEvent {
}
