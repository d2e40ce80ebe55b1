/* Stand-in for the Google Maps SDK class PatternItem (the real renderer needs Google Play services, which Robolectric lacks): keeps nothing but its kind (its subclass) in memory and draws nothing. */
package com.google.android.gms.maps.model;

/** One element of a polyline's stroke pattern. */
public class PatternItem {

    PatternItem() {
    }
}
