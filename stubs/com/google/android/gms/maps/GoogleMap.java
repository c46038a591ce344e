// Stand-in for the Google Maps GoogleMap. Nothing is drawn: the map keeps the markers, routes and
// camera position it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> routes = new ArrayList<>();
    public CameraPosition cameraPosition;

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
    }

    public void addPolyline(PolylineOptions route) {
        routes.add(route);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }
}
