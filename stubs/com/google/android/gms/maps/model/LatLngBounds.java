/* Stand-in for the Google Maps SDK class LatLngBounds (the real renderer needs Google Play services, which Robolectric lacks): keeps the southwest and northeast corners in memory and draws nothing. */
package com.google.android.gms.maps.model;

/** A latitude/longitude rectangle; when southwest.longitude > northeast.longitude it crosses the 180th meridian. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    public LatLngBounds including(LatLng point) {
        double[] westEast = extend(southwest.longitude, northeast.longitude, point.longitude);
        return new LatLngBounds(new LatLng(Math.min(southwest.latitude, point.latitude), westEast[0]),
                new LatLng(Math.max(northeast.latitude, point.latitude), westEast[1]));
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, west <= east ? (west + east) / 2 : (west + east + 360) / 2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLngBounds && southwest.equals(((LatLngBounds) o).southwest) && northeast.equals(((LatLngBounds) o).northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    static boolean containsLongitude(double west, double east, double lng) {
        return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
    }

    /** Widens [west, east] to take lng, on the side that adds the smaller arc. */
    static double[] extend(double west, double east, double lng) {
        if (containsLongitude(west, east, lng)) return new double[] {west, east};
        return ((west - lng + 360) % 360 < (lng - east + 360) % 360) ? new double[] {lng, east} : new double[] {west, lng};
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            if (Double.isNaN(west)) {
                west = point.longitude;
                east = point.longitude;
            } else {
                double[] westEast = extend(west, east, point.longitude);
                west = westEast[0];
                east = westEast[1];
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
