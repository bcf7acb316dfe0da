package com.dorvania.util;

import android.app.Activity;

/**
 * Opens the FAQ page that fits a failed check, from the given screen.
 */
public interface IGotoFAQPage {
    void gotoFAQ(Activity activity);
}
