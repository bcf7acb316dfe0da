package com.dorvania.yicamera.mvpview

/**
 * A screen that a presenter shows its results on.
 */
interface MvpView
