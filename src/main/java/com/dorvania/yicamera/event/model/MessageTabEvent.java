package com.dorvania.yicamera.event.model;

/**
 * Posted to switch the main screen to the message tab. Has no fields.
 */
public class MessageTabEvent {
}
