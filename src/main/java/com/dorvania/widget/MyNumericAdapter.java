package com.dorvania.widget;

import android.content.Context;

/**
 * The wheel's rows of the numbers from min to max, each shown through the format.
 */
public class MyNumericAdapter extends MyArrayWheelAdapter<Integer> {

    public MyNumericAdapter(Context context, int min, int max, String format) {
        super(context, range(min, max), format);
    }

    private static Integer[] range(int min, int max) {
        Integer[] values = new Integer[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = min + i;
        }
        return values;
    }
}
