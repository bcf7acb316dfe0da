/*
 * Gives subclasses a lazily built AutoDispose scope provider, so streams bound to it are disposed
 * when the fragment reaches ON_DESTROY.
 */
package com.syvolin.base.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * 自动管理生命周期
 */
abstract class AutoDisposeFragment : Fragment() {

    val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }
}
