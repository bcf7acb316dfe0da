// Stands for the Braze SDK (not served, a plain stand-in): it keeps the content-card subscribers
// and tells them that the user has no cards; events, purchases and push tokens go nowhere.
package com.braze;

import android.content.Context;

import com.appboy.events.IEventSubscriber;
import com.appboy.models.cards.Card;
import com.braze.configuration.BrazeConfig;
import com.braze.events.ContentCardsUpdatedEvent;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Braze {
    private static Braze instance;
    private static boolean enabled;

    private final List<IEventSubscriber<ContentCardsUpdatedEvent>> cardSubscribers = new CopyOnWriteArrayList<>();

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public static void enableSdk(Context context) {
        enabled = true;
    }

    public static boolean configure(Context context, BrazeConfig config) {
        return enabled;
    }

    public void requestImmediateDataFlush() {
    }

    public void registerAppboyPushMessages(String token) {
    }

    public void subscribeToContentCardsUpdates(IEventSubscriber<ContentCardsUpdatedEvent> subscriber) {
        if (subscriber != null) {
            cardSubscribers.add(subscriber);
        }
    }

    /**
     * eventClass is ignored here, whereas Braze removes the subscriber only from the subscribers
     * of that event class.
     */
    public <T> void removeSingleSubscription(IEventSubscriber<T> subscriber, Class<T> eventClass) {
        cardSubscribers.remove(subscriber);
    }

    /**
     * Hands every subscriber the user's cards: there are none.
     */
    public void requestContentCardsRefresh(boolean fromOfflineStorage) {
        // Cards are delivered at once on the calling thread; Braze answers only after an
        // asynchronous refresh.
        ContentCardsUpdatedEvent event = new ContentCardsUpdatedEvent(new ArrayList<Card>());
        for (IEventSubscriber<ContentCardsUpdatedEvent> subscriber : cardSubscribers) {
            subscriber.trigger(event);
        }
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
    }

    public void logCustomEvent(String eventName) {
    }

    public void logCustomEvent(String eventName, BrazeProperties properties) {
    }
}
