/*
 * Six object kinds: route, stop, trip, schedule, address, point.
 */
package app.stop;

public enum ObjectType {
    ROUTE,
    STOP,
    TRIP,
    SCHEDULE,
    ADDRESS,
    POINT
}
