// Stands for the Braze SDK's content card types (not served, a plain stand-in).
package com.appboy.enums;

public enum CardType {
    BANNER,
    CAPTIONED_IMAGE,
    SHORT_NEWS,
    TEXT_ANNOUNCEMENT,
    DEFAULT
}
