package com.dorvania.yicamera.event.model;

/**
 * Posted when a camera has been bound to the account. Has no fields.
 */
public class BindCompleteEvent {
}
