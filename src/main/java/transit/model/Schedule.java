/*
 * Timetable entry for one stop of one route, holding the stop's position along the route, a
 * weekdays string, a list of integer times and an optional id. The shorter constructor builds an
 * entry with a null id. Equality and hashing cover all six fields.
 */
package transit.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Schedule {

    public final int routeId;

    public final int stopId;

    public final int stopOrder;

    public final String weekdays;

    /**
     * Stored as passed in, not copied, so later changes to the caller's list show up here and
     * change the results of equals and hashCode. List equality is order-sensitive.
     */
    public final List<Integer> times;

    public final Integer id;


    public Schedule(int routeId, int stopId, int stopOrder, String weekdays, List<Integer> times) {
        this(routeId, stopId, stopOrder, weekdays, times, null);
    }

    public Schedule(int routeId, int stopId, int stopOrder, String weekdays, List<Integer> times, Integer id) {
        Intrinsics.checkNotNullParameter(weekdays, "weekdays");
        Intrinsics.checkNotNullParameter(times, "times");


        this.routeId = routeId;
        this.stopId = stopId;
        this.stopOrder = stopOrder;
        this.weekdays = weekdays;
        this.times = times;
        this.id = id;
    }

    @Override
    public String toString() {
        return "Schedule(routeId=" + routeId + ", stopId=" + stopId + ", order=" + stopOrder + ", weekdays=" + weekdays + ", times=" + times + ", id=" + id + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Schedule)) return false;

        Schedule that = (Schedule) other;
        if (this.routeId != that.routeId) return false;
        if (this.stopId != that.stopId) return false;
        if (this.stopOrder != that.stopOrder) return false;
        if (!Intrinsics.areEqual(this.weekdays, that.weekdays)) return false;
        if (!Intrinsics.areEqual(this.times, that.times)) return false;
        if (!Intrinsics.areEqual(this.id, that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = routeId;
        result = 31 * result + stopId;
        result = 31 * result + stopOrder;
        result = 31 * result + weekdays.hashCode();
        result = 31 * result + times.hashCode();
        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        result = 31 * result + (id == null ? 0 : id.hashCode());
        return result;
    }
}
