package app.transit;

import java.io.Serializable;

/**
 * One timetable cell: the route, its end stops where they differ from the requested ones
 * (Integer.MIN_VALUE = the same as requested) and the index of the trip.
 */
public final class StopPoint implements Serializable {

    public final int routeId;
    public final int fromStopId;
    public final int toStopId;
    public final int direction;

    public StopPoint(int routeId, int fromStopId, int toStopId, int direction) {
        this.routeId = routeId;
        this.fromStopId = fromStopId;
        this.toStopId = toStopId;
        this.direction = direction;
    }
}
