// Stand-in for the Google Maps PolylineOptions (shrunken to `i`): the points of a route.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class i {
    public final List<LatLng> points = new ArrayList<>();

    // add(LatLng)
    public i a(LatLng point) {
        points.add(point);
        return this;
    }
}
