/*
 * Declares stop-and-schedule lookups: three suspend-style methods that return through a
 * Continuation, and two blocking methods that turn a prebuilt e_2 query into lists.
 */
package app.db;

import kotlin.coroutines.Continuation;
import transit.model.Schedule;
import q0.e_2;
import app.stop.TransportType;
import app.transit.RouteSchedule;
import app.transit.ScheduleData;

import java.util.List;

public interface StopRouteDao {
    Object getScheduleTimes(int routeId, int stopId, Continuation<? super List<String>> arg2);

    Object getStopsForRoute(int routeId, String idRange,
        Continuation<? super List<Schedule>> arg2);

    /**
     * Answers through the continuation with a Boolean for the given transport.
     */
    Object hasTransport(TransportType transport, Continuation<? super Boolean> arg1);

    List<RouteSchedule> getSchedules(e_2 query);

    List<ScheduleData> getStops(e_2 query);
}
