// Stand-in for the Google Maps OnMapReadyCallback (shrunken to `e`).
package com.google.android.gms.maps;

public interface e {
    // onMapReady(GoogleMap)
    void a(c map);
}
