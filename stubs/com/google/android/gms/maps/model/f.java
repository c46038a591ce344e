// Stand-in for the Google Maps MarkerOptions (shrunken to `f`): a marker's position and title.
package com.google.android.gms.maps.model;

public final class f {
    public LatLng position;
    public String title;

    // position(LatLng)
    public f a(LatLng position) {
        this.position = position;
        return this;
    }

    // title(String)
    public f a(String title) {
        this.title = title;
        return this;
    }
}
