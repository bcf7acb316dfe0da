// Stands for the Braze SDK's content cards update (not served, a plain stand-in): the cards now
// held for the user.
package com.braze.events;

import com.appboy.models.cards.Card;

import java.util.ArrayList;
import java.util.List;

public class ContentCardsUpdatedEvent {
    private final List<Card> allCards;

    public ContentCardsUpdatedEvent(List<Card> allCards) {
        this.allCards = new ArrayList<>(allCards);
    }

    public List<Card> getAllCards() {
        return allCards;
    }
}
