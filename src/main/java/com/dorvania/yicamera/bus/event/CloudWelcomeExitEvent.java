package com.dorvania.yicamera.bus.event;

/**
 * Posted when the user leaves the free-cloud welcome screen with back or the title bar's back
 * button. Has no fields.
 */
public class CloudWelcomeExitEvent {
}
