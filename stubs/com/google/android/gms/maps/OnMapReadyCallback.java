/* Stand-in for the Google Maps SDK class OnMapReadyCallback (the real renderer needs Google Play services, which Robolectric lacks): keeps nothing in memory (the callback SupportMapFragment.getMapAsync calls) and draws nothing. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
