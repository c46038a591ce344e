// Stand-in for the Google Maps UiSettings, returned by the map's `a()` (getUiSettings).
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean zoomControlsEnabled;
    public boolean compassEnabled = true;

    UiSettings() {
    }

    // setZoomControlsEnabled(boolean)
    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    // setCompassEnabled(boolean)
    public void b(boolean enabled) {
        compassEnabled = enabled;
    }
}
