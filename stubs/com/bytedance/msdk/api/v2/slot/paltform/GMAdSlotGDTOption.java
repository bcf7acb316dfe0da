/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. GDT options of an ad request.
 */
package com.bytedance.msdk.api.v2.slot.paltform;

public class GMAdSlotGDTOption {
    private final boolean autoPlayMuted;

    GMAdSlotGDTOption(boolean autoPlayMuted) {
        this.autoPlayMuted = autoPlayMuted;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;

        public Builder setGDTAutoPlayMuted(boolean muted) {
            this.autoPlayMuted = muted;
            return this;
        }

        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption(autoPlayMuted);
        }
    }
}
