package com.dorvania.yicamera.bus.event;

import com.dorvania.yicamera.event.StatusConfig;

/**
 * Posted after a share invitation was accepted or declined: a change of the account's cameras, so
 * the device list takes it as the StatusConfig that the other screens post, and reloads.
 */
public class InvitationHandledEvent extends StatusConfig {
}
