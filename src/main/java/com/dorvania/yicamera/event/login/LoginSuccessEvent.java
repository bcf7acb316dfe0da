package com.dorvania.yicamera.event.login;

/**
 * Posted when a sign-in has completed. Has no fields.
 */
public class LoginSuccessEvent {
}
