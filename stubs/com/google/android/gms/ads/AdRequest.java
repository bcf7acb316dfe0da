/*
 * Stand-in for Google's mobile ads SDK request (com.google.android.gms.ads.AdRequest): an ad
 * service, so a plain stand-in that lets the app's code run. Nothing is requested here.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
