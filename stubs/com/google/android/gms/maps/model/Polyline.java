/* Stand-in for the Google Maps SDK class Polyline (the real renderer needs Google Play services, which Robolectric lacks): keeps a line's points, color and pattern in memory, in its map's polyline list until remove(), and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> map;
    private final List<LatLng> points;
    private final int color;
    private final List<PatternItem> pattern;

    /** A line from the options, added to the map's polyline list (GoogleMap.addPolyline). */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.pattern = options.getPattern();
        map.add(this);
    }

    /** Takes the line off its map; does nothing when it is already off. */
    public void remove() {
        map.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }
}
