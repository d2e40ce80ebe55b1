/*
 * Route geometry made of a route id, its transport type and the ordered list of map points that
 * draw it, compared by value.
 */
package transit.model;

import app.stop.TransportType;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Shape {

    public final int routeId;

    public final TransportType routeTransport;

    /**
     * Not null-checked in the constructor and stored as passed in. equals compares the lists
     * element by element in order, so the same points in reverse order give an unequal shape.
     */
    public final List<LatLng> coordinates;

    public Shape(int routeId, TransportType routeTransport, List<LatLng> coordinates) {
        // Only routeTransport is null-checked.
        Intrinsics.checkNotNullParameter(routeTransport, "routeTransport");
        this.routeId = routeId;
        this.routeTransport = routeTransport;
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
        return "Shape(routeId=" + routeId + ", routeTransport=" + routeTransport + ", coordinates=" + coordinates + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Shape)) return false;

        Shape that = (Shape) other;
        if (this.routeId != that.routeId) return false;
        // routeTransport is compared by reference.
        if (this.routeTransport != that.routeTransport) return false;
        if (!Intrinsics.areEqual(this.coordinates, that.coordinates)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = routeId;
        result = 31 * result + routeTransport.hashCode();
        result = 31 * result + coordinates.hashCode();
        return result;
    }
}
