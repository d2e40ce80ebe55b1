/* Stand-in for the Google Maps SDK class VisibleRegion (the real renderer needs Google Play services, which Robolectric lacks): keeps the bounds of the area the camera shows in memory and draws nothing. */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
