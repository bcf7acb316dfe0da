package com.syvolin.cloud.model;

/**
 * 设备状态
 */

public class DeviceStatus {
}
