/*
 * Callback receiving a GoogleMap; d queues these until its delegate exists.
 */
package com.google.android.gms.maps;

public interface f {

    void onMapReady(GoogleMap map);
}
