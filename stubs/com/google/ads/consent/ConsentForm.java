/*
 * Stand-in for Google's ad consent SDK (com.google.ads.consent): the consent form. a() loads it,
 * b() shows it. The form is a page of the consent service, which can't be reached here: it loads,
 * and showing it reports an error to the listener.
 */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.listener = builder.listener;
    }

    /** Loads the form. */
    public void a() {
        if (listener != null) {
            listener.a();
        }
    }

    /** Shows the form. */
    public void b() {
        if (listener != null) {
            listener.onConsentFormError("the consent service can't be reached");
        }
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalized ads. */
        public Builder a() {
            return this;
        }

        /** Offers non-personalized ads. */
        public Builder b() {
            return this;
        }

        /** Offers the ad-free choice. */
        public Builder c() {
            return this;
        }

        /** Builds the form. */
        public ConsentForm d() {
            return new ConsentForm(this);
        }
    }
}
