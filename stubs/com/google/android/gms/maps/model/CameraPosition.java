// Stand-in for the Google Maps CameraPosition; its builder CameraPosition.Builder is shrunken to `a`.
// Only the target is kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    private CameraPosition(LatLng target) {
        this.target = target;
    }

    // CameraPosition.Builder
    public static final class a {
        private LatLng target;

        // target(LatLng)
        public a a(LatLng target) {
            this.target = target;
            return this;
        }

        // zoom(float)
        public a a(float zoom) {
            return this;
        }

        // tilt(float)
        public a b(float tilt) {
            return this;
        }

        // bearing(float)
        public a c(float bearing) {
            return this;
        }

        // build()
        public CameraPosition a() {
            return new CameraPosition(target);
        }
    }
}
