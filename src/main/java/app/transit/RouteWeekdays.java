/*
 * Immutable triple of a route id, a weekdays string and a route name, with value equality and a
 * hash over all three fields.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class RouteWeekdays {

    public final int routeId;
    @NotNull
    public final String weekdays;

    @NotNull
    public final String routeName;

    public RouteWeekdays(int routeId, @NotNull String weekdays, @NotNull String routeName) {
        this.routeId = routeId;
        this.weekdays = weekdays;
        this.routeName = routeName;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteWeekdays)) {
            return false;
        }
        RouteWeekdays routeWeekdays = (RouteWeekdays) obj;
        // weekdays is compared as a whole string, so two values that differ in any character of
        // that text are unequal.
        if (this.routeId != routeWeekdays.routeId || !Objects.equals(this.weekdays, routeWeekdays.weekdays) || !Objects.equals(this.routeName, routeWeekdays.routeName)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Both strings are dereferenced, so they must be non-null.
        return (((this.routeId * 31) + this.weekdays.hashCode()) * 31) + this.routeName.hashCode();
    }

    public String toString() {
        return "RouteWeekdays(routeId=" + this.routeId + ", weekdays=" + this.weekdays + ", routeName=" + this.routeName + ')';
    }
}
