package com.dorvania.yicamera.model

/**
 * What the cloud screens' presenters load their data from (the server's orders, plans and
 * cameras).
 */
interface CloudModel
