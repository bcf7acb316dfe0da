// Stand-in for Google Maps (play-services-maps, not served): turns a point of the map's view into a place, around the camera's
// target: at zoom z one pixel spans 360 / (256 * 2^z) degrees, as on a web map.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        View view = map.view;
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, map.zoom));
        double dx = point.x - (view == null ? 0 : view.getWidth() / 2.0);
        double dy = point.y - (view == null ? 0 : view.getHeight() / 2.0);
        return new LatLng(map.target.latitude - dy * degreesPerPixel, map.target.longitude + dx * degreesPerPixel);
    }
}
