package com.dorvania.yicamera.rxbus.event;

/**
 * Posted when the user has chosen a country or region other than mainland China to sign in from.
 * Has no fields.
 */
public class AreaSelectedEvent {
}
