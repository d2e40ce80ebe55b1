/* Stand-in for the Google Maps SDK class Dot (the real renderer needs Google Play services, which Robolectric lacks): keeps nothing in memory (a dot of a stroke pattern) and draws nothing. */
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    public Dot() {
    }
}
