package com.dorvania.yicamera.event.model;

/**
 * Posted when the cloud order screens close, so the cloud guide closes too. Has no fields.
 */
public class CloseCloudOrderEvent {
}
