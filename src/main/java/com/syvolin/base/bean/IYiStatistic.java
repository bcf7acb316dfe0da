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
