// Stand-in for the Google Maps GoogleMap (shrunken to `c`). Nothing is drawn: the map keeps the
// markers, routes and camera position it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.f;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public final class c {
    public final List<f> markers = new ArrayList<>();
    public final List<i> routes = new ArrayList<>();
    public CameraPosition cameraPosition;

    private final UiSettings uiSettings = new UiSettings();

    c() {
    }

    // getUiSettings()
    public UiSettings a() {
        return uiSettings;
    }

    // addMarker(MarkerOptions)
    public void a(f marker) {
        markers.add(marker);
    }

    // addPolyline(PolylineOptions)
    public void a(i route) {
        routes.add(route);
    }

    // moveCamera(CameraUpdate)
    public void a(CameraUpdate update) {
        cameraPosition = update.position;
    }
}
