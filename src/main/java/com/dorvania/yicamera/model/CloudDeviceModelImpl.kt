package com.dorvania.yicamera.model

/**
 * The cloud device model of the activities (`CloudDeviceManagerActivity`,
 * `CloudChinaSubscriptionCloudActivity`).
 */
class CloudDeviceModelImpl : CloudDeviceModel()
