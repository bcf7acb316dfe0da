/*
 * Declares an interface that accepts an a_2 listener, whose single method receives a Location.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface c {

    void a(a_2 listener);

    void a();

    interface a_2 {
        void a(Location location);
    }
}
