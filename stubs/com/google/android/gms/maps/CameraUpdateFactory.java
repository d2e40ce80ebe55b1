/* Stand-in for the Google Maps SDK class CameraUpdateFactory (the real renderer needs Google Play services, which Robolectric lacks): keeps the requested camera or bounds in memory in a CameraUpdate and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition, null, 0, 0, 0);
    }

    /** Fits the bounds in a view of width x height pixels, padding pixels in from each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, bounds, width, height, padding);
    }
}
