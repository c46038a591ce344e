// Stand-in for the Google Maps CameraUpdateFactory (shrunken to `b`).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class b {
    private b() {
    }

    // newCameraPosition(CameraPosition)
    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
