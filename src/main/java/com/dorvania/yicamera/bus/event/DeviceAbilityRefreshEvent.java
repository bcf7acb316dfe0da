package com.dorvania.yicamera.bus.event;

/**
 * Posted after the abilities of the camera models were fetched again. What a row shows (4G, its
 * buttons) follows the abilities, so the device list takes it as its DeviceStatusEvent.
 */
public class DeviceAbilityRefreshEvent extends DeviceStatusEvent {
}
