package com.dorvania.yicamera.bus.event;

/**
 * Posted after the abilities of the camera models were fetched again. Has no fields.
 */
public class DeviceAbilityRefreshEvent {
}
