/* Stand-in for the Google Maps SDK class MarkerOptions (the real renderer needs Google Play services, which Robolectric lacks): keeps a marker's position and icon in memory and draws nothing. */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Nothing is drawn, so the icon's anchor is not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
