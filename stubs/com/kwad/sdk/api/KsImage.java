// Stands for the Kuaishou ad SDK (com.kwad.sdk.api, not served): an ad service, a plain stand-in
// with only the members the app calls. One image of an ad.
package com.kwad.sdk.api;

public interface KsImage {
    String getImageUrl();

    int getWidth();

    int getHeight();

    boolean isValid();
}
