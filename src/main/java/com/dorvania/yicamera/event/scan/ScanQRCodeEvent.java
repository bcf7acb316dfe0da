package com.dorvania.yicamera.event.scan;

/**
 * Posted when a web page asks to scan a camera's QR code. Has no fields.
 */
public class ScanQRCodeEvent {
}
