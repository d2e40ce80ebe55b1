/*
 * Finds where a trip can switch between transit routes by building raw SQLite text over the
 * routes, stops and schedules tables and passing it to the lookup DAO as a SimpleSQLiteQuery.
 * buildRouteFilter supplies the transport-and-weekday condition that the end-point and
 * two-transfer queries share, and ID sets are spliced in as comma lists. Distances are compared as
 * squared differences of the integer stop coordinates against radius squared, so radius is in the
 * same scaled units as the stored coordinates. getEndTripData finds stops near a point,
 * getOneTransferData links an origin route to a destination route, and getTwoTransferData adds a
 * middle route between them.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import app.db.LookupDao
import app.transit.TripEndData
import app.transit.TripOneTransferData
import app.transit.TripTwoTransferData
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import kotlin.math.roundToInt

object TripRepository {

    /**
     * Wraps a transport value in single quotes so that it reads as an SQL string literal inside
     * the IN list. The value is inserted exactly as given.
     */
    private val transportQuoter: (String) -> String = { tr -> "'" + tr + "'" }

    /**
     * Fetched from the application's database once, when the object is first used. Every query in
     * this object goes through this DAO.
     */
    internal val database: LookupDao = App.accessors.database.routeLinkDao()

    /**
     * Builds one parenthesised clause per weekday entry, joins them with OR and wraps the result
     * in parentheses. For {"1": {"bus"}} it gives ((route_transport IN ('bus') AND
     * schedule_weekdays LIKE '%' || '1' || '%')), which is a substring match of the weekday inside
     * schedule_weekdays. Transports come out in HashSet order, which is not fixed, and an empty
     * map gives just ().
     */
    fun buildRouteFilter(transportWeekdays: Map<String, HashSet<String>>): String {
        return ("(" +
                transportWeekdays.entries.map { (weekday, transports) ->
                    "(route_transport IN (" +
                            transports.joinToString(", ", transform = transportQuoter) +
                            ") AND schedule_weekdays LIKE '%' || '" + weekday + "' || '%')"
                }.joinToString(" OR ") +
                ")"
            )
    }

    /**
     * Chains three routes. The origin schedule rows yield later stops on the same route and
     * weekdays, and each of these is matched to a stop on a transfer route that passes the route
     * filter and lies within radius. Later stops on the transfer route are then paired with
     * earlier stops on the destination schedules' routes that lie within radius. The outer filter
     * requires three different route numbers and groups the rows per route triple and weekday
     * group.
     */
    suspend fun getTwoTransferData(
        transportWeekdays: Map<String, HashSet<String>>, transferRouteIds: Collection<Int>, fromScheduleIds: Collection<Int>, toScheduleIds: Collection<Int>, radius: Int, byDistance: Boolean
    ): List<TripTwoTransferData> {
        // IDs are joined as "3 ,7". SQLite accepts an empty IN list, and such a list matches no
        // row.
        val transferRouteIdsText: String = transferRouteIds.joinToString(" ,")
        val fromScheduleIdsText: String = fromScheduleIds.joinToString(" ,")
        val toScheduleIdsText: String = toScheduleIds.joinToString(" ,")
        // Squared radius, compared with squared coordinate differences so that no square root is
        // needed. With radius 50 the limit is 2500. The Int overflows once radius passes 46340.
        val distance: Int = radius * radius
        val routeFilter = buildRouteFilter(transportWeekdays)
        // When byDistance is true the outer SELECT has a single MIN, so SQLite fills the bare
        // columns from the row holding that minimum, and each group reports its closest pair of
        // transfer stops. Otherwise each group is ranked by the earliest alighting order and the
        // latest boarding order.
        return database.getSegments(
            SimpleSQLiteQuery(
                "SELECT fromRouteId, finishFromStopId, finishFromStopLng, finishFromStopLat, finishFromScheduleTime, transferRouteId, transferRouteTransport,    startTransferStopId, startTransferStopLng, startTransferStopLat, startTransferScheduleTime, finishTransferStopId, finishTransferStopLng,    finishTransferStopLat, finishTransferScheduleTime, startToStopId, startToStopLng, startToStopLat, startToScheduleTime, toRouteId, "
                    + (if (byDistance) "MIN((startToStopLat - finishTransferStopLat)*(startToStopLat - finishTransferStopLat) + (startToStopLng - finishTransferStopLng)*(startToStopLng - finishTransferStopLng)) " else "MIN(finishTransferScheduleOrder), MAX(startToScheduleOrder) ")
                    + "FROM (   SELECT fromRouteId, fromRouteNum, finishFromStopId, finishFromStopLng, finishFromStopLat, finishFromScheduleTime, transferRouteId, transferRouteNum,        startTransferStopId, startTransferStopLng, startTransferStopLat, startTransferScheduleTime, transferRouteTransport, startTransferScheduleId,        startTransferScheduleOrder, weekdaysGroup,        stop_id AS finishTransferStopId, stop_lng AS finishTransferStopLng, stop_lat AS finishTransferStopLat, sch_in7.schedule_time AS finishTransferScheduleTime,        sch_in7.schedule_order AS finishTransferScheduleOrder    FROM routes, stops,    (        SELECT fromRouteId, fromRouteNum, finishFromStopId, finishFromStopLng, finishFromStopLat, finishFromScheduleTime,            route_id AS transferRouteId, route_num AS transferRouteNum, stop_id AS startTransferStopId, stop_lng AS startTransferStopLng, stop_lat AS startTransferStopLat,            sch_in4.schedule_time AS startTransferScheduleTime, route_transport AS transferRouteTransport, sch_in4.schedule_id AS startTransferScheduleId, sch_in4.schedule_weekdays AS weekdaysGroup, "
                    + (if (byDistance) "sch_in4.schedule_order AS startTransferScheduleOrder, MIN((finishFromStopLat - stop_lat)*(finishFromStopLat - stop_lat) + (finishFromStopLng - stop_lng)*(finishFromStopLng - stop_lng)) " else "MAX(sch_in4.schedule_order) AS startTransferScheduleOrder, MIN(finishFromScheduleOrder) ")
                    + "       FROM routes, stops,        (           SELECT sch_in6.schedule_route_id AS fromRouteId, route_num AS fromRouteNum, sch_in6.schedule_stop_id AS finishFromStopId, stop_lng AS finishFromStopLng,                stop_lat AS finishFromStopLat, sch_in6.schedule_time AS finishFromScheduleTime, sch_in6.schedule_order AS finishFromScheduleOrder            FROM routes, stops,            (               SELECT schedule_order, schedule_route_id, schedule_weekdays                FROM schedules                WHERE schedule_id IN ("
                    + fromScheduleIdsText
                    + ")            ) sch_in3            INNER JOIN schedules sch_in6 ON route_id = sch_in6.schedule_route_id AND stop_id = sch_in6.schedule_stop_id            WHERE sch_in6.schedule_order > sch_in3.schedule_order AND sch_in6.schedule_route_id =  sch_in3.schedule_route_id AND sch_in6.schedule_weekdays = sch_in3.schedule_weekdays            ORDER BY finishFromScheduleOrder        )        INNER JOIN schedules sch_in4 ON sch_in4.schedule_route_id = route_id AND sch_in4.schedule_stop_id = stop_id        WHERE sch_in4.schedule_route_id IN ("
                    + transferRouteIdsText
                    + ") AND "
                    + routeFilter
                    + "            AND ((finishFromStopLat - stop_lat)*(finishFromStopLat - stop_lat) + (finishFromStopLng - stop_lng)*(finishFromStopLng - stop_lng)) <= "
                    + distance
                    + "        GROUP BY fromRouteId, transferRouteId, weekdaysGroup    )    INNER JOIN schedules sch_in7 ON route_id = sch_in7.schedule_route_id AND stop_id = sch_in7.schedule_stop_id    WHERE sch_in7.schedule_order > startTransferScheduleOrder AND sch_in7.schedule_route_id = transferRouteId AND sch_in7.schedule_weekdays = weekdaysGroup    ORDER BY finishTransferScheduleOrder ), (   SELECT sch_in5.schedule_route_id AS toRouteId, route_num AS toRouteNum, sch_in5.schedule_stop_id AS startToStopId, stop_lng AS startToStopLng, stop_lat AS startToStopLat,        sch_in5.schedule_time AS startToScheduleTime, sch_in5.schedule_order AS startToScheduleOrder    FROM routes, stops,    (       SELECT schedule_order, schedule_route_id, schedule_weekdays        FROM schedules        WHERE schedule_id IN ("
                    + toScheduleIdsText
                    + ")    ) sch_in1    INNER JOIN schedules sch_in5 ON route_id = sch_in5.schedule_route_id AND stop_id = sch_in5.schedule_stop_id    WHERE sch_in5.schedule_order < sch_in1.schedule_order AND sch_in5.schedule_route_id = sch_in1.schedule_route_id AND sch_in5.schedule_weekdays = sch_in1.schedule_weekdays    ORDER BY startToScheduleOrder DESC ) WHERE fromRouteNum != transferRouteNum AND fromRouteNum != toRouteNum AND transferRouteNum != toRouteNum    AND ((startToStopLat - finishTransferStopLat)*(startToStopLat - finishTransferStopLat) + (startToStopLng - finishTransferStopLng)*(startToStopLng - finishTransferStopLng)) <= "
                    + distance
                    + " GROUP BY fromRouteId, transferRouteId, toRouteId, weekdaysGroup"
            )
        )
    }

    /**
     * Finds, for each route and weekday group that passes the route filter, the stop nearest the
     * point within radius. Grouping by route_id and schedule_weekdays with a single MIN of the
     * squared distance makes SQLite return the columns of that nearest row.
     */
    fun getEndTripData(transportWeekdays: Map<String, HashSet<String>>, point: LatLng, radius: Int): List<TripEndData> {
        // runBlocking blocks the calling thread until the DAO returns, unlike the suspend
        // getTwoTransferData.
        return runBlocking<List<TripEndData>> {
            // stop coordinates are stored as degrees scaled by 100000
            val lat: Int = (point.latitude * 100000).roundToInt()
            // Longitude 27.56 becomes 2756000, the same scale as stop_lng. Radius is therefore in
            // hundred-thousandths of a degree, so radius 300 is 0.003 degrees, and latitude and
            // longitude are weighted alike.
            val lng: Int = (point.longitude * 100000).roundToInt()
            // The scaled point is pasted into the query as literal numbers, both inside the MIN
            // and in the WHERE limit.
            database.getTripLinks(
                SimpleSQLiteQuery(
                    ("SELECT route_id AS routeId, stop_id AS stopId, stop_lng AS stopLng, stop_lat AS stopLat, schedule_time AS scheduleTime, route_transport AS routeTransport,    "
                        + "schedule_id AS scheduleId, schedule_order AS scheduleOrder, schedule_weekdays AS scheduleWeekdays, schedule_time, MIN((" + lat + " - stop_lat)*(" + lat + " - stop_lat) + (" + lng + " - stop_lng)*(" + lng + " - stop_lng))"
                        + "FROM routes, stops INNER JOIN schedules ON schedule_route_id = route_id AND schedule_stop_id = stop_id WHERE " + buildRouteFilter(transportWeekdays) + " AND ((" + lat + " - stop_lat)*(" + lat + " - stop_lat) + (" + lng + " - stop_lng)*(" + lng + " - stop_lng))  <= " + radius * radius + " GROUP BY route_id, schedule_weekdays")
                )
            )
        }
    }

    /**
     * Pairs an origin route with a destination route that meet at a nearby transfer point. sch2
     * lists stops after each origin schedule stop on the same route and weekdays, and sch1 lists
     * stops before each destination schedule stop; each list drops its excluded routes. Their
     * cross product is kept where the two stops lie within radius and is grouped per origin and
     * destination route. Unlike the other queries, no transport or weekday filter is applied.
     */
    fun getOneTransferData(
        excludedToRouteIds: Set<Int>, fromScheduleIds: Set<Int>, excludedFromRouteIds: Set<Int>, toScheduleIds: Set<Int>, radius: Int, byDistance: Boolean
    ): List<TripOneTransferData> {
        return runBlocking<List<TripOneTransferData>> {
            // An empty exclusion set yields NOT IN (), which SQLite treats as true, so nothing is
            // excluded.
            val excludedToRouteIdsText: String = excludedToRouteIds.joinToString(" ,")
            val fromScheduleIdsText: String = fromScheduleIds.joinToString(" ,")
            val excludedFromRouteIdsText: String = excludedFromRouteIds.joinToString(" ,")
            val toScheduleIdsText: String = toScheduleIds.joinToString(" ,")
            val distance: Int = radius * radius
            // With byDistance the single MIN picks the closest alighting and boarding stops for
            // each route pair. Otherwise the groups use the first stop after the origin and the
            // last stop before the destination.
            database.getStopLinks(
                SimpleSQLiteQuery(
                    ("SELECT fromRouteId, finishFromStopId, finishFromStopLng, finishFromStopLat, finishFromScheduleTime, startToStopId, startToStopLng, startToStopLat, startToScheduleTime, toRouteId, "
                        + (if (byDistance) "MIN((startToStopLat - finishFromStopLat)*(startToStopLat - finishFromStopLat) + (startToStopLng - finishFromStopLng)*(startToStopLng - finishFromStopLng)) " else "MIN(finishFromScheduleOrder), MAX(startToScheduleOrder) ")
                        + "FROM (   SELECT sch_in2.schedule_route_id AS toRouteId, sch_in2.schedule_stop_id AS startToStopId, stop_lng AS startToStopLng, stop_lat AS startToStopLat,        sch_in2.schedule_time AS startToScheduleTime, sch_in2.schedule_order AS startToScheduleOrder    FROM routes, stops,    (       SELECT schedule_order, schedule_route_id, schedule_weekdays        FROM schedules        WHERE schedule_id IN ("
                        + toScheduleIdsText
                        + ")    ) sch_in1    INNER JOIN schedules sch_in2 ON route_id = sch_in2.schedule_route_id AND stop_id = sch_in2.schedule_stop_id    WHERE sch_in2.schedule_order < sch_in1.schedule_order AND sch_in2.schedule_route_id = sch_in1.schedule_route_id AND sch_in2.schedule_weekdays = sch_in1.schedule_weekdays        AND sch_in2.schedule_route_id NOT IN ("
                        + excludedToRouteIdsText
                        + ")    ORDER BY startToScheduleOrder DESC ) sch1, (   SELECT sch_in4.schedule_route_id AS fromRouteId, sch_in4.schedule_stop_id AS finishFromStopId, stop_lng AS finishFromStopLng, stop_lat AS finishFromStopLat,        sch_in4.schedule_time AS finishFromScheduleTime, sch_in4.schedule_order AS finishFromScheduleOrder    FROM routes, stops,    (       SELECT schedule_order, schedule_route_id, schedule_weekdays        FROM schedules        WHERE schedule_id IN ("
                        + fromScheduleIdsText
                        + ")    ) sch_in3    INNER JOIN schedules sch_in4 ON route_id = sch_in4.schedule_route_id AND stop_id = sch_in4.schedule_stop_id    WHERE sch_in4.schedule_order > sch_in3.schedule_order AND sch_in4.schedule_route_id = sch_in3.schedule_route_id AND sch_in4.schedule_weekdays = sch_in3.schedule_weekdays        AND sch_in4.schedule_route_id NOT IN ("
                        + excludedFromRouteIdsText
                        + ")    ORDER BY finishFromScheduleOrder ) sch2 WHERE (startToStopLat - finishFromStopLat)*(startToStopLat - finishFromStopLat) + (startToStopLng - finishFromStopLng)*(startToStopLng - finishFromStopLng) <= "
                        + distance + " GROUP BY fromRouteId, toRouteId")
                )
            )
        }
    }
}
