// Stands for the Braze SDK's content card (not served, a plain stand-in).
package com.appboy.models.cards;

import com.appboy.enums.CardType;

public class Card {
    private final CardType cardType;

    public Card(CardType cardType) {
        this.cardType = cardType;
    }

    public CardType getCardType() {
        return cardType;
    }
}
