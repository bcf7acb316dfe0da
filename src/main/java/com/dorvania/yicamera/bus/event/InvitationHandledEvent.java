package com.dorvania.yicamera.bus.event;

/**
 * Posted after a share invitation was accepted or declined. Has no fields.
 */
public class InvitationHandledEvent {
}
