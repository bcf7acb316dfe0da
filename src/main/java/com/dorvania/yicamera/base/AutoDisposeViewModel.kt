/*
 * Makes the ViewModel's lifecycle an AutoDispose scope. A subject starts at CREATED and moves to
 * CLEARED in onCleared, which ends the subscriptions bound to it.
 */
package com.dorvania.yicamera.base

import androidx.lifecycle.ViewModel
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction
import com.uber.autodispose.lifecycle.LifecycleEndedException
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A ViewModel that is an AutoDispose scope: what a subclass binds with
 * `AutoDispose.autoDisposable(this)` is disposed when the ViewModel is cleared.
 */
abstract class AutoDisposeViewModel : ViewModel(), LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    enum class ViewModelEvent { CREATED, CLEARED }

    /**
     * The subject replays its latest event, so peekLifecycle has a value from construction onward.
     */
    private val lifecycleEvents: BehaviorSubject<ViewModelEvent> =
        BehaviorSubject.createDefault(ViewModelEvent.CREATED)

    /**
     * hide() keeps subscribers from casting back to the subject and pushing events.
     */
    override fun lifecycle(): Observable<ViewModelEvent> = lifecycleEvents.hide()

    override fun correspondingEvents(): CorrespondingEventsFunction<ViewModelEvent> = CORRESPONDING_EVENTS

    override fun peekLifecycle(): ViewModelEvent? = lifecycleEvents.value

    override fun onCleared() {
        // The event is emitted before super.onCleared, so bound streams are disposed during
        // clearing.
        lifecycleEvents.onNext(ViewModelEvent.CLEARED)
        super.onCleared()
    }

    companion object {
        private val CORRESPONDING_EVENTS = CorrespondingEventsFunction<ViewModelEvent> { event ->
            when (event) {
                // A binding made while CREATED ends at CLEARED. Binding after clearing throws.
                ViewModelEvent.CREATED -> ViewModelEvent.CLEARED
                else -> throw LifecycleEndedException("Cannot bind to a ViewModel that has been cleared.")
            }
        }
    }
}
