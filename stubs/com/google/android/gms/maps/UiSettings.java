// Stand-in for the Google Maps UiSettings, returned by the map's `a()` (getUiSettings). Settings are not kept.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    // setZoomControlsEnabled(boolean)
    public void a(boolean enabled) {
    }

    // setCompassEnabled(boolean)
    public void b(boolean enabled) {
    }
}
