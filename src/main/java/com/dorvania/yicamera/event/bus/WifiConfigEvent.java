package com.dorvania.yicamera.event.bus;

/**
 * Posted when the Wi-Fi setup screen is done. Has no fields.
 */
public class WifiConfigEvent {
}
