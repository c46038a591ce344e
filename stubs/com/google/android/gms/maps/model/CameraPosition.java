// Stand-in for the Google Maps CameraPosition; its builder CameraPosition.Builder is shrunken to `a`.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    // CameraPosition.Builder
    public static final class a {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        // target(LatLng)
        public a a(LatLng target) {
            this.target = target;
            return this;
        }

        // zoom(float)
        public a a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        // tilt(float)
        public a b(float tilt) {
            this.tilt = tilt;
            return this;
        }

        // bearing(float)
        public a c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        // build()
        public CameraPosition a() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
