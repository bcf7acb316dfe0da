package com.syvolin.babycam;

/**
 * Made once by AppComponentHolder.initComponent when the baby module starts; it holds nothing of
 * its own.
 */
public class DeviceHolder {
}
