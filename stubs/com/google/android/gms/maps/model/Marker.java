/* Stand-in for the Google Maps SDK class Marker (the real renderer needs Google Play services, which Robolectric lacks): keeps a marker's position, icon and tag in memory, in its map's marker list until remove(), and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> map;
    private final LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    /** A marker from the options, added to the map's marker list (GoogleMap.addMarker). */
    public Marker(MarkerOptions options, List<Marker> map) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in marker options");
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        map.add(this);
    }

    /** Takes the marker off its map; does nothing when it is already off. */
    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The icon last set (stand-in only: the real Marker has no getter). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
