// Stands for the Braze SDK's event subscriber (not served, a plain stand-in): the SDK calls it with
// each event of the type it was subscribed to.
package com.appboy.events;

public interface IEventSubscriber<T> {
    void trigger(T event);
}
