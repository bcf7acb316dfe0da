// Stands for the Appboy (Braze) SDK's entry point (not served, a plain stand-in): it keeps the id
// of the current Braze user and sends nothing.
package com.appboy;

import android.content.Context;

public class Appboy {
    private static Appboy instance;

    private String userId;

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void changeUser(String userId) {
        this.userId = userId;
    }
}
