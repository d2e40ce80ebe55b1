/*
 * Finds routes that link two points without a transfer by building one raw SQLite query and
 * running it through the trip DAO. An inner query picks, for each route and weekday set, the
 * boarding stop nearest the origin. The outer query joins a later stop of the same route and
 * weekday set near the destination and keeps the nearest one.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.android.gms.maps.model.LatLng
import kotlin.math.roundToInt

suspend fun noTransferTripQuery(from: LatLng, to: LatLng, radius: Int, routesByStop: Map<String, HashSet<String>>) = run {
    // Scaling by 100000 turns degrees into integers, so radius uses the same 1e-5 degree units:
    // 53.90452 becomes 5390452.
    val fromLat = (from.latitude * 100000).roundToInt()
    val fromLng = (from.longitude * 100000).roundToInt()
    val toLat = (to.latitude * 100000).roundToInt()
    val toLng = (to.longitude * 100000).roundToInt()
    // Distances are compared squared and never rooted; with radius 300, a stop 200 units away
    // passes because 40000 <= 90000.
    val radiusSquared = radius * radius
    // Each grouped SELECT has one MIN aggregate, so SQLite fills the bare columns from the nearest
    // row; schedule_order keeps only finish stops served after the start stop.
    val sql = "SELECT routeId, " +
        "startStopId, " + "startStopLng, " + "startStopLat, " + "startScheduleTime, " + "routeTransport, " +
        "stop_id AS finishStopId, " + "stop_lng AS finishStopLng, " + "stop_lat AS finishStopLat, " + "schedule_time AS finishScheduleTime, " + "route_transport AS routeTransport, " +
        "MIN((" + toLat + " - stop_lat)*(" + toLat + " - stop_lat) + (" + toLng + " - stop_lng)*(" + toLng + " - stop_lng))" +
        "FROM routes, stops, " +
        "(" +
        "   SELECT route_id AS routeId, stop_id AS startStopId, stop_lng AS startStopLng, stop_lat AS startStopLat, schedule_time AS startScheduleTime, route_transport AS routeTransport, " +
        "       " + "schedule_order, " + "schedule_weekdays, " + "MIN((" + fromLat + " - stop_lat)*(" + fromLat + " - stop_lat) + (" + fromLng + " - stop_lng)*(" + fromLng + " - stop_lng))" +
        "    FROM routes, stops" +
        "    INNER JOIN schedules ON schedule_route_id = route_id AND schedule_stop_id = stop_id" +
        "    WHERE " + TripRepository.buildRouteFilter(routesByStop) + " AND ((" + fromLat + " - stop_lat)*(" + fromLat + " - stop_lat) + (" + fromLng + " - stop_lng)*(" + fromLng + " - stop_lng)) <= " + radiusSquared +
        "    GROUP BY route_id, schedule_weekdays" +
        " ) sch1 INNER JOIN schedules sch2 ON sch2.schedule_route_id = route_id AND sch2.schedule_stop_id = stop_id AND sch2.schedule_route_id = sch1.routeId " +
        "   AND sch2.schedule_weekdays = sch1.schedule_weekdays AND sch1.schedule_order < sch2.schedule_order " +
            "AND sch1.schedule_weekdays = sch2.schedule_weekdays " +
        "WHERE ((" + toLat + " - stop_lat)*(" + toLat + " - stop_lat) + (" + toLng + " - stop_lng)*(" + toLng + " - stop_lng)) <= " + radiusSquared +
        " GROUP BY route_id, sch2.schedule_weekdays"
    TripRepository.database.getRouteLinks(
        SimpleSQLiteQuery(sql)
    )
}
