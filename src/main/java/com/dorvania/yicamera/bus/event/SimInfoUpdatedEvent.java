package com.dorvania.yicamera.bus.event;

/**
 * Posted after a 4G camera's SIM card info was fetched, so its traffic info is read again. Has no fields.
 */
public class SimInfoUpdatedEvent {
}
