/*
 * Immutable key made of a route id, a route name and a PathStep type, with value equality and a
 * matching hash over all three fields.
 */
package app.transit;

import app.stop.PathStep;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class RouteDataWithIdAndNameAndType {

    public final int routeId;
    public final String routeName;
    public final PathStep type;

    public RouteDataWithIdAndNameAndType(int routeId, @NotNull String routeName, @NotNull PathStep type) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.type = type;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteDataWithIdAndNameAndType)) {
            return false;
        }
        RouteDataWithIdAndNameAndType routeDataWithIdAndNameAndType = (RouteDataWithIdAndNameAndType) obj;
        // type is compared by reference instead of through equals.
        if (this.routeId != routeDataWithIdAndNameAndType.routeId || !Objects.equals(this.routeName, routeDataWithIdAndNameAndType.routeName) || this.type != routeDataWithIdAndNameAndType.type) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Example: routeId 1 gives ((31 + routeName.hashCode()) * 31) + type.hashCode(). routeName
        // and type are dereferenced, so both must be non-null.
        return (((this.routeId * 31) + this.routeName.hashCode()) * 31) + this.type.hashCode();
    }

    public String toString() {
        return "RouteDataWithIdAndNameAndType(routeId=" + this.routeId + ", routeName=" + this.routeName + ", type=" + this.type + ')';
    }
}
