/*
 * Declares the route lookups that the app runs. Methods that take a Continuation are Kotlin
 * suspend functions and hand their result back through it. The other methods block the calling
 * thread. Several take a prebuilt query of type e_2 rather than fixed arguments, and four return
 * an open Cursor that the caller must close.
 */
package app.db;

import android.database.Cursor;
import kotlin.coroutines.Continuation;
import transit.model.Route;
import q0.e_2;
import app.stop.PathStep;
import app.stop.TransportType;
import app.transit.LocalizedRouteData;
import app.transit.RouteDataWithIdAndNameAndType;
import app.transit.RouteWeekdays;

import java.util.List;

public interface RouteDao {
    /**
     * The result is null when no route with that number has a schedule at the stop.
     */
    Object findRouteId(String routeNum, int stopId,
        Continuation<? super Integer> arg2);

    Object getFirstRoute(e_2 query,
        Continuation<? super LocalizedRouteData> arg1);

    Object getRouteById(int routeId, Continuation<? super Route> arg1);

    Object getRouteIds(e_2 query,
        Continuation<? super List<Integer>> arg1);

    Object getRouteTypes(e_2 query,
        Continuation<? super List<RouteDataWithIdAndNameAndType>> arg1);

    /**
     * Routes whose type is DIR1 or DIR2 do not count toward the answer.
     */
    Object hasRouteForStop(int stopId, Continuation<? super Boolean> arg1);

    List<RouteWeekdays> getRouteSummaries(e_2 query);

    List<LocalizedRouteData> getRoutes(e_2 query);

    LocalizedRouteData getRouteSingle(e_2 query);

    Cursor queryRouteRows(e_2 query);

    Cursor queryRoutes(e_2 query);

    /**
     * The routeTypes list sets how many placeholders the IN clause gets, one per element.
     */
    Cursor queryRoutesByTransport(TransportType transport,
        List<? extends PathStep> routeTypes);

    Cursor queryScheduleRows(e_2 query);
}
