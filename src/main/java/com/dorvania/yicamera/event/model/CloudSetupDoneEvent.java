package com.dorvania.yicamera.event.model;

/**
 * Posted when the cloud setup flow is done, so its welcome screens close. Has no fields.
 */
public class CloudSetupDoneEvent {
}
