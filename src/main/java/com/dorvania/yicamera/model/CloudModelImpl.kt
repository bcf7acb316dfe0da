package com.dorvania.yicamera.model

/**
 * The order center's model (`CloudCenterFragment`): the user's orders and cloud cameras as the
 * server holds them.
 */
class CloudModelImpl : CloudDeviceModel()
