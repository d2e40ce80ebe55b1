/* Stand-in for the Google Maps SDK class PolylineOptions (the real renderer needs Google Play services, which Robolectric lacks): keeps a line's points, color and pattern in memory and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000;
    private List<PatternItem> pattern;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Nothing is drawn, so the stroke width is not kept. */
    public PolylineOptions width(float width) {
        return this;
    }

    /** Nothing is drawn, so the joint type is not kept. */
    public PolylineOptions jointType(int jointType) {
        return this;
    }

    public PolylineOptions pattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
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
