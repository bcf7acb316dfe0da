// Stands for the Braze SDK's banner image card (not served, a plain stand-in): an image, the
// address it opens and whether that opens in a web view.
package com.appboy.models.cards;

import com.appboy.enums.CardType;

public class BannerImageCard extends Card {
    private final String imageUrl;
    private final String url;
    private final boolean openUriInWebView;

    public BannerImageCard(String imageUrl, String url, boolean openUriInWebView) {
        super(CardType.BANNER);
        this.imageUrl = imageUrl;
        this.url = url;
        this.openUriInWebView = openUriInWebView;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean getOpenUriInWebView() {
        return openUriInWebView;
    }
}
