package com.dorvania.yicamera.model

/**
 * The model of the order center's order page (`CloudServiceFragment`): its orders come from the
 * center's model.
 */
class CloudServiceModel : CloudModel
