package com.dorvania.yicamera.mvp

/**
 * A screen that hosts a presenter: it makes the presenter, its model and its view.
 */
interface MvpView<P, M, V> {
    fun createPresenter(): P

    fun createModel(): M

    fun createView(): V
}
