/* Stand-in for the Google Maps SDK class UiSettings (the real renderer needs Google Play services, which Robolectric lacks): keeps the rotate and tilt gesture flags and the zoom-control flag in memory and draws nothing. */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean rotateGesturesEnabled;
    private boolean tiltGesturesEnabled;
    private final boolean zoomControlsEnabled;

    UiSettings(GoogleMapOptions options) {
        rotateGesturesEnabled = options.rotateGesturesEnabled == null || options.rotateGesturesEnabled;
        tiltGesturesEnabled = options.tiltGesturesEnabled == null || options.tiltGesturesEnabled;
        zoomControlsEnabled = options.zoomControlsEnabled != null && options.zoomControlsEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
