/* Stand-in for the Google Maps SDK class GoogleMapOptions (the real renderer needs Google Play services, which Robolectric lacks): keeps the initial camera and the gesture and zoom-control flags in memory and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

    CameraPosition camera;
    Boolean rotateGesturesEnabled;
    Boolean tiltGesturesEnabled;
    Boolean zoomControlsEnabled;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    /** Nothing is drawn, so the map type is not kept. */
    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    /** Nothing is drawn, so there is no compass to show. */
    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    /** No gestures reach this map, so the flag is not kept. */
    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    /** No gestures reach this map, so the flag is not kept. */
    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }
}
