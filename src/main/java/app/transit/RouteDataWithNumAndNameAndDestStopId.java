/*
 * Immutable value pairing a route number and a route name with a destination stop id. equals
 * compares all three fields and hashCode mixes the same three, so instances can serve as keys in
 * hash-based collections.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class RouteDataWithNumAndNameAndDestStopId {
    public final String routeNum;
    public final String routeName;
    public final int destStopId;

    public RouteDataWithNumAndNameAndDestStopId(@NotNull String routeNum, @NotNull String routeName, int destStopId) {
        this.routeNum = routeNum;
        this.routeName = routeName;
        this.destStopId = destStopId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteDataWithNumAndNameAndDestStopId)) {
            return false;
        }
        RouteDataWithNumAndNameAndDestStopId routeDataWithNumAndNameAndDestStopId = (RouteDataWithNumAndNameAndDestStopId) obj;
        if (!Objects.equals(this.routeNum, routeDataWithNumAndNameAndDestStopId.routeNum) || !Objects.equals(this.routeName, routeDataWithNumAndNameAndDestStopId.routeName) || this.destStopId != routeDataWithNumAndNameAndDestStopId.destStopId) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // destStopId is added as is, so two values that differ only in destination stop have
        // hashes that differ by exactly the difference of the ids. Both strings are dereferenced
        // and must be non-null.
        return (((this.routeNum.hashCode() * 31) + this.routeName.hashCode()) * 31) + this.destStopId;
    }

    public String toString() {
        return "RouteDataWithNumAndNameAndDestStopId(routeNum=" + this.routeNum + ", routeName=" + this.routeName + ", destStopId=" + this.destStopId + ')';
    }
}
