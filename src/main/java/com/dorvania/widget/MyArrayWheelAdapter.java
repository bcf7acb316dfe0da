/*
 * Builds each wheel row through the library's array adapter, then, when a format was given and the
 * row is a TextView, replaces its text with the item formatted under Locale.US.
 */
package com.dorvania.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The wheel's rows of an array, each shown through a format when one is given ("%02d": 0 shows
 * as "00").
 */
public class MyArrayWheelAdapter<T> extends ArrayWheelAdapter<T> {
    private final T[] items;
    private final String format;

    public MyArrayWheelAdapter(Context context, T[] items) {
        this(context, items, null);
    }

    public MyArrayWheelAdapter(Context context, T[] items, String format) {
        super(context, items);
        this.items = items;
        this.format = format;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        // Without a format the parent's own text stays; the item goes in unconverted, so a "%d"
        // format needs integer items.
        if (view instanceof TextView && format != null) {
            ((TextView) view).setText(String.format(Locale.US, format, items[index]));
        }
        return view;
    }
}
