package com.syvolin.base.bean;

import android.content.Context;

/**
 * Usage statistics: an event with its parameters, reported once built.
 */
public interface IYiStatistic {
    Builder with(Context context);

    default Builder from(Context context) {
        return with(context);
    }

    default Builder create(Context context) {
        return with(context);
    }

    default Builder builder(Context context) {
        return with(context);
    }

    default Builder newEvent(Context context) {
        return with(context);
    }

    default Builder withContext(Context context) {
        return with(context);
    }

    default Builder event(Context context) {
        return with(context);
    }

    interface Builder {
        Builder event(String event);

        Builder param(String key, String value);

        /** Reports at once rather than in the next batch. */
        Builder setRealTime(boolean realTime);

        void report();

        void reportDuration(long duration);

        default Builder setEvent(String event) {
            return event(event);
        }

        default Builder setEventId(String event) {
            return event(event);
        }

        default Builder eventId(String event) {
            return event(event);
        }

        default Builder setName(String event) {
            return event(event);
        }

        default Builder setEventName(String event) {
            return event(event);
        }

        /**
         * The purchase a web page reports and whether the event goes to the default sink or to
         * Braze: this app reports every event to its one statistics sink, so these choices are
         * accepted and the event is reported as usual.
         */
        default Builder setPurchase(String purchase) {
            return this;
        }

        default Builder setDefaultEnabled(boolean enabled) {
            return this;
        }

        default Builder withNotify(boolean notify) {
            return this;
        }

        default Builder withReport(boolean report) {
            return this;
        }

        default Builder setBrazeEnabled(boolean enabled) {
            return this;
        }

        default Builder addParam(String key, String value) {
            return param(key, value);
        }

        default Builder put(String key, String value) {
            return param(key, value);
        }

        default Builder reportImmediately() {
            return setRealTime(true);
        }

        default void submit() {
            report();
        }

        default void commit() {
            report();
        }

        default void send() {
            report();
        }

        default void submitDuration(long duration) {
            reportDuration(duration);
        }
    }
}
