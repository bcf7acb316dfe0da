package com.dorvania.yicamera.event.scan;

/**
 * Posted when a web page asks to scan a QR code from the Me tab. Has no fields.
 */
public class ScanQRCodeMineEvent {
}
