package com.ad.listener;

import com.ad.api.BaseAd;

/**
 * The lifecycle of one ad source is start, pause, resume, then stop.
 */
public interface AdSource {
    void start();

    void setSourceBase(AdSourceBase sourceBase);

    void stop();

    void pause();

    void resume();

    AdSourceBase getSourceBase();

    /**
     * Gets the app's own (adx) ad source when a request starts, and is told to show it when it
     * wins.
     */
    public interface AdSourceCallback {
        void setSource(AdSource source);

        void showAdx(AdSource source);
    }

    /**
     * Defaults that subclasses can override: an empty title, nothing to destroy, always valid, and
     * an unknown type. getEcpm is left abstract.
     */
    abstract class AdSourceBase implements BaseAd {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public void destroy2() {

        }

        @Override
        public boolean isValid2() {
            return true;
        }

        @Override
        public int getAdType() {
            return AdType.UNKNOWN;
        }
    }
}
