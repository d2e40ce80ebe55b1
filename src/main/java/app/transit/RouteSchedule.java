/*
 * Immutable value bundling a route's id, number, name, transport kind, PathStep type and a list of
 * Integer times. Equality and hashing include the times list, so two schedules match only when
 * their lists hold equal elements in the same order. The list reference is stored as passed, so
 * later changes to that list change both results.
 */
package app.transit;

import app.stop.PathStep;
import app.stop.TransportType;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

public final class RouteSchedule {

    public final int routeId;
    @NotNull public final String routeNum;
    @NotNull public final String routeName;
    @NotNull public final TransportType transport;
    @NotNull public final PathStep type;
    @NotNull public final List<Integer> times;

    public RouteSchedule(
            int routeId,
            @NotNull String routeNum,
            @NotNull String routeName,
            @NotNull TransportType transport,
            @NotNull PathStep type,
            @NotNull List<Integer> times
    ) {
        this.routeId = routeId;
        this.routeNum = routeNum;
        this.routeName = routeName;
        this.transport = transport;
        this.type = type;
        this.times = times;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteSchedule)) {
            return false;
        }
        RouteSchedule routeSchedule = (RouteSchedule) obj;
        // transport and type are compared by reference; the strings and the times list are
        // compared by value.
        if (this.routeId != routeSchedule.routeId || !Objects.equals(this.routeNum, routeSchedule.routeNum) || !Objects.equals(this.routeName, routeSchedule.routeName) || this.transport != routeSchedule.transport || this.type != routeSchedule.type || !Objects.equals(this.times, routeSchedule.times)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the fields in the same order as equals, with the multiplier 31. Every object field
        // is dereferenced, so none may be null, and the list's own hash depends on every element.
        return (((((((((this.routeId * 31) + this.routeNum.hashCode()) * 31) + this.routeName.hashCode()) * 31) + this.transport.hashCode()) * 31) + this.type.hashCode()) * 31) + this.times.hashCode();
    }

    public String toString() {
        return "RouteSchedule(routeId=" + this.routeId + ", routeNum=" + this.routeNum + ", routeName=" + this.routeName + ", transport=" + this.transport + ", type=" + this.type + ", times=" + this.times + ')';
    }
}
