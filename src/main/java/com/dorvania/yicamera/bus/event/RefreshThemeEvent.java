package com.dorvania.yicamera.bus.event;

/**
 * Published to make the device list apply its title theme again. Has no fields.
 */
public class RefreshThemeEvent {
}
