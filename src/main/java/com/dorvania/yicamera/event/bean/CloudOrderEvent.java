package com.dorvania.yicamera.event.bean;

/**
 * Posted when cloud orders changed, so order lists reload. Has no fields.
 */
public class CloudOrderEvent {
}
