package com.dorvania.yicamera.event.network;

/**
 * Posted when the phone's Wi-Fi access point changed. Has no fields.
 */
public class BssidChangeEvent {
}
