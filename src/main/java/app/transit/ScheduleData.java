/*
 * Immutable record of a route id, a stop id, a weekdays string, a list of Integer times and two
 * further stop ids named for departure and destination. All six fields take part in equals and
 * hashCode, and the times list is compared element by element in order.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

public final class ScheduleData {

    public final int routeId;

    public final int stopId;

    @NotNull
    public final String weekdays;

    /**
     * Kept by reference. It must be non-null for hashCode, which calls times.hashCode() directly,
     * while equals compares it through Objects.equals.
     */
    public final List<Integer> times;

    public final int departStopId;

    public final int destStopId;

    public ScheduleData(
            int routeId,
            int stopId,
            @NotNull String weekdays,
            List<Integer> times,
            int departStopId,
            int destStopId
    ) {
        this.routeId = routeId;
        this.stopId = stopId;
        this.weekdays = weekdays;
        this.times = times;
        this.departStopId = departStopId;
        this.destStopId = destStopId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleData)) {
            return false;
        }
        ScheduleData scheduleData = (ScheduleData) obj;
        if (this.routeId != scheduleData.routeId || this.stopId != scheduleData.stopId || !Objects.equals(this.weekdays, scheduleData.weekdays) || !Objects.equals(this.times, scheduleData.times) || this.departStopId != scheduleData.departStopId || this.destStopId != scheduleData.destStopId) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The int fields enter the hash as plain values. weekdays and times are dereferenced, so
        // both must be non-null.
        return (((((((((this.routeId * 31) + this.stopId) * 31) + this.weekdays.hashCode()) * 31) + this.times.hashCode()) * 31) + this.departStopId) * 31) + this.destStopId;
    }
    
    public String toString() {
        return "ScheduleData(routeId=" + this.routeId + ", stopId=" + this.stopId + ", weekdays=" + this.weekdays + ", times=" + this.times + ", departStopId=" + this.departStopId + ", destStopId=" + this.destStopId + ')';
    }
}
