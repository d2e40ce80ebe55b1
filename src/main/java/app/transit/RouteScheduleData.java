/*
 * Immutable value holding a route's id, number, name and transport kind, a destinationStopId and a
 * list of TimesByWeekdaysByStopId entries. equals compares all six fields, using the list's own
 * equals, which is element by element and in order. hashCode folds the same six fields with the
 * multiplier 31.
 */
package app.transit;

import app.stop.TransportType;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

public final class RouteScheduleData {

    public final int routeId;
    public final String routeNum;
    public final String routeName;
    public final TransportType transport;

    public final int destinationStopId;

    /**
     * Stored by reference, so equality and hashing depend on the entries' own equals and hashCode,
     * and mutating the list or its entries after construction changes both results.
     */
    public final List<TimesByWeekdaysByStopId> timesByWeekdaysByStopIds;

    public RouteScheduleData(
            int routeId,
            @NotNull String routeNum,
            @NotNull String routeName,
            @NotNull TransportType transport,
            int destinationStopId,
            @NotNull List<TimesByWeekdaysByStopId> timesByWeekdaysByStopIds
    ) {
        this.routeId = routeId;
        this.routeNum = routeNum;
        this.routeName = routeName;
        this.transport = transport;
        this.destinationStopId = destinationStopId;
        this.timesByWeekdaysByStopIds = timesByWeekdaysByStopIds;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteScheduleData)) {
            return false;
        }
        RouteScheduleData routeScheduleData = (RouteScheduleData) obj;
        // transport is compared by reference; the other object fields go through Objects.equals.
        if (this.routeId != routeScheduleData.routeId || !Objects.equals(this.routeNum, routeScheduleData.routeNum) || !Objects.equals(this.routeName, routeScheduleData.routeName) || this.transport != routeScheduleData.transport || this.destinationStopId != routeScheduleData.destinationStopId || !Objects.equals(this.timesByWeekdaysByStopIds, routeScheduleData.timesByWeekdaysByStopIds)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // destinationStopId enters the hash as a plain int. routeNum, routeName, transport and the
        // list are dereferenced, so none of them may be null.
        return (((((((((this.routeId * 31) + this.routeNum.hashCode()) * 31) + this.routeName.hashCode()) * 31) + this.transport.hashCode()) * 31) + this.destinationStopId) * 31) + this.timesByWeekdaysByStopIds.hashCode();
    }
    
    public String toString() {
        return "RouteScheduleData(routeId=" + this.routeId + ", routeNum=" + this.routeNum + ", routeName=" + this.routeName + ", transport=" + this.transport + ", destinationStopId=" + this.destinationStopId + ", timesByWeekdaysByStopIds=" + this.timesByWeekdaysByStopIds + ')';
    }
}
