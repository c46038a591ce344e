// Stand-in for the Google Maps CameraPosition and its Builder. Only the target is kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    private CameraPosition(LatLng target) {
        this.target = target;
    }

    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /**
         * Zoom, tilt and bearing are ignored, whereas the library keeps them in the built
         * position.
         */
        public Builder zoom(float zoom) {
            return this;
        }

        public Builder tilt(float tilt) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target);
        }
    }
}
